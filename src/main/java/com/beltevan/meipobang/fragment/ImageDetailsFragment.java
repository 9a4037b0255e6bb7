/*
 * Shows a single image with loading progress and a retry button. The image address travels through
 * the fragment arguments: newInstance stores it, and onAttach reads it back into url and turns a
 * relative path into a full address. onCreateView then inflates the layout, wires retry and starts
 * the first load. asynLoadImage hands url to Universal Image Loader, whose callbacks switch which
 * of the progress bar, percentage text, image and retry label is visible.
 */
package com.beltevan.meipobang.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.util.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import me.iwf.photopicker.widget.TouchImageView;

public class ImageDetailsFragment extends Fragment {
    private String url;

    /**
     * The URL goes into the arguments Bundle because Android re-creates fragments through the
     * no-argument constructor and restores only their arguments.
     */
    public static Fragment newInstance(String url) {
        ImageDetailsFragment fm = new ImageDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires creation through newInstance. Re-reading the arguments on every attach means
        // the prefix below is applied to the raw value each time and never stacked.
        url = getArguments().getString("url");

        // relative paths are resolved against the image server
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://images.example" + url;
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.details_imageshow_item, container, false);
        final TouchImageView full_image = (TouchImageView) view.findViewById(R.id.full_image);
        final TextView progress_text = (TextView) view.findViewById(R.id.progress_text);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
        final TextView retry = (TextView) view.findViewById(R.id.retry);
        // Retry reruns the same load with the same url and views, and the listener resets
        // visibility from the start state.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asynLoadImage(full_image, progress_text, progress, retry);
            }
        });
        asynLoadImage(full_image, progress_text, progress, retry);
        return view;
    }

    private void asynLoadImage(final TouchImageView full_image, final TextView progress_text, final ProgressBar progress, final TextView retry) {
        // The first listener sets visibility for each load state; the second only refreshes the
        // percentage while data arrives.
        ImageLoader.getInstance().displayImage(url, full_image, BitmapUtils.getNotMemoryOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        L.i("TAG", "onLoadingComplete:" + url);
                        progress.setVisibility(View.GONE);
                        progress_text.setVisibility(View.GONE);
                        full_image.setVisibility(View.VISIBLE);
                        retry.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        L.i("TAG", "onLoadingFailed:" + url);
                        progress.setVisibility(View.GONE);
                        progress_text.setVisibility(View.GONE);
                        full_image.setVisibility(View.GONE);
                        retry.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        L.i("TAG", "onLoadingStarted:" + url);
                        progress.setVisibility(View.VISIBLE);
                        progress_text.setVisibility(View.VISIBLE);
                        full_image.setVisibility(View.GONE);
                        retry.setVisibility(View.GONE);
                    }

                    // A cancelled load is shown the same way as a failure, leaving only the retry
                    // label visible.
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        L.i("TAG", "onLoadingCancelled:" + url);
                        progress.setVisibility(View.GONE);
                        progress_text.setVisibility(View.GONE);
                        full_image.setVisibility(View.GONE);
                        retry.setVisibility(View.VISIBLE);
                    }
                },
                new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Multiplying before dividing keeps integer precision: 512 of 2048 gives
                        // 51200 / 2048 = 25, shown as "25%", whereas 512 / 2048 alone would be 0.
                        progress_text.setText(current * 100 / total + "%");
                        progress_text.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.VISIBLE);
                    }
                });
    }
}

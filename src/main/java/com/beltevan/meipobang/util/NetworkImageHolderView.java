package com.beltevan.meipobang.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.beltevan.meipobang.MyApplication;
import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图的一页：网络图片
 */
public class NetworkImageHolderView implements Holder<String> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // UpdateUI draws into this view, so createView must run before UpdateUI on the same
        // holder.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // The display options come from MyApplication, shared by all pages.
        ImageLoader.getInstance().displayImage(data, imageView, MyApplication.getInstance().options);
    }
}

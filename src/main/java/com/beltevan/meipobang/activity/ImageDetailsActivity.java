/*
 * Shows the images from the "imageUrls" extra as swipeable pages, starting at the "position"
 * extra, with a counter "(n/total)" in the title. Each page is an ImageDetailsFragment built from
 * one URL by a FragmentStatePagerAdapter.
 */
package com.beltevan.meipobang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.fragment.ImageDetailsFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.image_details_activity)
public class ImageDetailsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.image_viewpager)
    ViewPager imagePager;

    private ArrayList<String> imageUrls;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_title.setText("图片预览");
        // Defaults to 0; for example, position 2 with five URLs titles the screen "(3/5)".
        position = getIntent().getIntExtra("position", 0);
        imageUrls = getIntent().getStringArrayListExtra("imageUrls");

        // A null list shows a total of 0, and no adapter is set when the list is null or empty.
        tv_title.setText("图片预览" + "(" + (position + 1) + "/" + (imageUrls == null ? 0 : imageUrls.size()) + ")");
        if (imageUrls != null && !imageUrls.isEmpty()) {
            ImageAdapter adapter = new ImageAdapter(getSupportFragmentManager(), imageUrls);
            imagePager.setAdapter(adapter);
            imagePager.setCurrentItem(position);
        }

        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Uses the position passed to onPageScrolled, which is the page the scroll
                // currently starts from, so the counter follows the drag rather than waiting for
                // selection.
                tv_title.setText("图片预览" + "(" + (position + 1) + "/" + imageUrls.size() + ")");
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    /**
     * The state adapter lets off-screen image fragments be destroyed and rebuilt from their URL,
     * which suits long lists.
     */
    private class ImageAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<String> datas;

        public ImageAdapter(FragmentManager fm, ArrayList<String> datas) {
            super(fm);
            this.datas = datas;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailsFragment.newInstance(datas.get(position));
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }
    }

}

package com.beltevan.meipobang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /** 按下时整个控件半透明，抬起恢复 */
    public static class OnTouchListener_view_transparency implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            // Returning false leaves the event unconsumed, so clicks still fire.
            return false;
        }
    }

    /** 按下时背景图半透明，抬起恢复 */
    public static class OnTouchListener_view_transparency2 implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable background = v.getBackground();
            if (background != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // mutate() gives this view its own drawable state; without it, the alpha
                        // could reach other views sharing the resource. 128 of 255 is about half.
                        background.mutate().setAlpha(128);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        background.mutate().setAlpha(255);
                        break;
                }
            }
            return false;
        }
    }

    /** 大图显示：不做内存缓存，只缓存到磁盘 */
    public static DisplayImageOptions getNotMemoryOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops transparency.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** 把控件当前的样子画成图片 */
    public static Bitmap getBitmapFromView(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getBitmapFromPath(String path) {
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /** 证件照加水印文字 */
    public static Bitmap addMark(Context context, Bitmap src) {
        // A mutable copy is needed because a Canvas only draws on mutable bitmaps. src stays
        // unchanged.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(128, 255, 255, 255));
        // Text size scales with width: a 1200-pixel-wide image gets 100-pixel text.
        paint.setTextSize(bitmap.getWidth() / 12f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Rotates 30 degrees counter-clockwise about the centre. The centred text's baseline
        // passes through that point.
        canvas.rotate(-30, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        canvas.drawText("仅供认证使用", bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, paint);
        return bitmap;
    }
}

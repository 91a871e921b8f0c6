/*
 * Builds its layout in code: a black FrameLayout holding a ViewPager whose pages are
 * IntentImageViews loaded from the URL list, plus an optional save button in the bottom end
 * corner. The adapter creates and removes pages as the user swipes. Each page is tagged with its
 * position so saveCurrentImage can find the visible one. Saving takes the bitmap already shown,
 * writes it on a worker thread through Utils.saveBmp2Gallery, and reports the result with a toast
 * on the UI thread.
 */
package com.privono.eep;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Image viewer. Extras: "imageUrl" (String[]), "index" (String, the first page shown) and
 * "showDownloadBtn" (boolean, default false: a button saving the current image to the gallery).
 * Tapping an image closes the viewer.
 */
public class PicViewerActivity extends Activity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] urls = getIntent().getStringArrayExtra("imageUrl");
        // A missing extra gives an empty pager instead of a crash.
        final String[] imageUrls = urls == null ? new String[0] : urls;
        int index;
        // A missing "index" extra is null, and Integer.parseInt(null) throws
        // NumberFormatException, so that case also falls back to page 0.
        try {
            index = Integer.parseInt(getIntent().getStringExtra("index"));
        } catch (NumberFormatException e) {
            index = 0;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(this);
        // The ViewPager needs an id to save and restore its state.
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                IntentImageView imageView = new IntentImageView(PicViewerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // saveCurrentImage matches this boxed Integer with findViewWithTag, which compares
                // tags by equals.
                imageView.setTag(position);
                imageView.setImageURL(imageUrls[position]);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // An out-of-range index, such as 5 with three URLs, leaves the pager on page 0.
        if (index >= 0 && index < imageUrls.length) {
            viewPager.setCurrentItem(index);
        }
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (getIntent().getBooleanExtra("showDownloadBtn", false)) {
            Button download = new Button(this);
            download.setText("下载");
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCurrentImage();
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END);
            int margin = (int) (16 * getResources().getDisplayMetrics().density);
            lp.setMargins(margin, margin, margin, margin);
            root.addView(download, lp);
        }
        setContentView(root);
    }

    private void saveCurrentImage() {
        // The current page is looked up by its position tag; page is null if no attached view has
        // that tag.
        View page = viewPager.findViewWithTag(viewPager.getCurrentItem());
        Drawable drawable = page == null ? null : ((ImageView) page).getDrawable();
        // A page still loading has no drawable, and instanceof is false for null. That case, and
        // any drawable that is not a BitmapDrawable, only shows a toast.
        if (!(drawable instanceof BitmapDrawable)) {
            Toast.makeText(this, "图片未加载完成", Toast.LENGTH_SHORT).show();
            return;
        }
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // The name is "fsPic" plus the current time in milliseconds, so saves made in
                    // different milliseconds get different names. Any exception counts as a failed
                    // save.
                    ok = Utils.saveBmp2Gallery(PicViewerActivity.this, bitmap, "fsPic" + System.currentTimeMillis());
                } catch (Exception e) {
                    ok = false;
                }
                final boolean saved = ok;
                // A toast has to be shown from the UI thread, so the result is passed back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PicViewerActivity.this, saved ? "保存成功" : "保存失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}

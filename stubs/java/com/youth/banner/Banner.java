// Stand-in for the banner carousel library's view (com.youth.banner.Banner, an obfuscated fork:
// member names as the callers spell them). A ViewPager of images with dots, an optional title,
// a download progress bar, auto-play and a click listener.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.view.BannerProcessView;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    /** Indicator gravity values for b(int). */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final TextView titleView;
    private final BannerProcessView progressBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();
    private com.youth.banner.b.a_2 imageLoader;
    private com.youth.banner.a.b_2 listener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The stub waits 3000 ms per page by default, where youth Banner's default delay is 2000 ms.
     */
    private int delayTime = 3000;
    private boolean autoPlay = true;
    private boolean playing;
    private int bannerStyle = 1;

    private final Runnable autoTask = new Runnable() {
        @Override
        public void run() {
            if (playing && images.size() > 1) {
                // After the last page this stub scrolls back to the first, animating across every
                // page in between. Youth Banner instead pads its pager with an extra copy at each
                // end and jumps back without animation, so auto-play always moves forward.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size(), true);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(Color.argb(0x44, 0, 0, 0));
        titleView.setPadding((int) (8 * d), (int) (4 * d), (int) (8 * d), (int) (4 * d));
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams ip = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ip.bottomMargin = (int) (8 * d);
        addView(indicator, ip);
        progressBar = new BannerProcessView(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /** The image loader. */
    public Banner a(com.youth.banner.b.a_2 loader) {
        this.imageLoader = loader;
        return this;
    }

    /** The time each page stays, in milliseconds. */
    public Banner a(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /** Whether the pages turn by themselves. */
    public Banner a(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner a(com.youth.banner.a.b_2 listener) {
        this.listener = listener;
        return this;
    }

    /** The link of each page (kept for the caller; a tap reports the position). */
    public Banner a(List<String> urls) {
        this.urls.clear();
        if (urls != null) {
            this.urls.addAll(urls);
        }
        return this;
    }

    /** The images (urls or resources the loader understands). */
    public Banner c(List<?> images) {
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        return this;
    }

    /** The titles, one per image; shown under the pages. */
    public Banner b(List<String> titles) {
        this.titles.clear();
        if (titles != null) {
            this.titles.addAll(titles);
        }
        return this;
    }

    /** The distance of the dots from the bottom, in pixels. */
    public Banner c(int marginBottom) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.bottomMargin = marginBottom;
        indicator.setLayoutParams(lp);
        return this;
    }

    /** Where the dots sit: LEFT, CENTER or RIGHT. */
    public Banner b(int gravity) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        int h = gravity == LEFT ? Gravity.START : gravity == RIGHT ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        lp.gravity = Gravity.BOTTOM | h;
        indicator.setLayoutParams(lp);
        return this;
    }

    /** The style: 0 no indicator, anything else dots. */
    public Banner d(int style) {
        this.bannerStyle = style;
        // Every non-zero style gives the same dots here. In youth Banner the styles differ: some
        // show a page number such as 1/5 in place of dots, and some add the title.
        indicator.setVisibility(style == 0 ? GONE : VISIBLE);
        return this;
    }

    /** Builds the pages from the images set and starts turning them. */
    public Banner a() {
        viewPager.setAdapter(new BannerAdapter());
        buildIndicator();
        updateIndicator(0);
        if (autoPlay) {
            b();
        }
        return this;
    }

    /** Starts auto-play. */
    public void b() {
        handler.removeCallbacks(autoTask);
        playing = true;
        handler.postDelayed(autoTask, delayTime);
    }

    /** Stops auto-play. */
    public void c() {
        playing = false;
        handler.removeCallbacks(autoTask);
    }

    public BannerProcessView getProgressBar() {
        return progressBar;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        c();
        super.onDetachedFromWindow();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        if (bannerStyle == 0 || images.size() < 2) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (6 * d), (int) (6 * d));
            lp.leftMargin = lp.rightMargin = (int) (3 * d);
            indicator.addView(dot, lp);
        }
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
            indicator.getChildAt(i).setBackground(dot);
        }
        // A title is shown whenever the page has one, whatever the style; youth Banner shows
        // titles only in its title styles.
        if (position < titles.size() && titles.get(position) != null && !titles.get(position).isEmpty()) {
            titleView.setText(titles.get(position));
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View page;
            ImageView imageView;
            if (imageLoader != null) {
                page = imageLoader.c(getContext());
            } else {
                page = new ImageView(getContext());
            }
            if (page instanceof ImageView) {
                imageView = (ImageView) page;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = null;
            }
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (imageLoader != null && imageView != null) {
                imageLoader.a(getContext(), images.get(position), imageView);
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.a(position);
                    }
                }
            });
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

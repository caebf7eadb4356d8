/*
 * Banner fragment that pages through image views supplied by the caller, with a dot row marking
 * the current advert and optional timed paging. In cycle mode it expects n+2 views laid out as
 * [last, 1..n, first]. When a scroll settles on either end copy, it jumps without animation to the
 * real page, and index() maps pages back to advert positions for dots and clicks. setData needs
 * onCreateView to have run, and setCycle must be called before it.
 */
package com.meldarel.market.views;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldarel.market.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图（由布局里的 &lt;fragment&gt; 声明，属于 Activity 自己的 FragmentManager）：
 * 循环时页面为 [最后一张, 1..n, 第一张]，滑到两端的副本时悄悄跳回真正的那一页；
 * 轮播用 CycleViewPagerHandler 定时翻页；底部一排圆点指示当前页。
 */
public class CycleViewPager extends Fragment {

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<View> dots = new ArrayList<>();
    private List<ImageView> views = new ArrayList<>();
    private List<ADInfo> infos = new ArrayList<>();
    private ImageCycleViewListener listener;
    private CycleViewPagerHandler handler;
    private boolean isCycle;
    private boolean isWheel;
    /**
     * Wheel interval in milliseconds, 5000 by default. A change takes effect from the next flip
     * scheduled after it.
     */
    private int time = 5000;
    private int currentPosition;

    private final Runnable wheelTask = new Runnable() {
        @Override
        public void run() {
            // Advances one page, or wraps to page 0 after the last. With 3 adverts in cycle mode
            // (5 pages) it goes 1, 2, 3, 4, and the settle jump then moves page 4 to page 1. The
            // chain ends at the next run once isWheel is false or there is at most one view.
            if (isWheel && views.size() > 1) {
                viewPager.setCurrentItem(currentPosition + 1 < views.size() ? currentPosition + 1 : 0, true);
                handler.postDelayed(this, time);
            }
        }
    };

    /**
     * 轮播图声明在一个 support Fragment（首页）的布局里，却登记在 Activity 的 FragmentManager 中。
     * 那个 Fragment 的 View 销毁时（切换底部标签），轮播图随之退出，否则布局再次加载时
     * 同一 id 已被占用（Duplicate id）。
     */
    private final FragmentManager.FragmentLifecycleCallbacks hostWatcher = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, android.support.v4.app.Fragment f) {
            View banner = getView();
            // Acts only while the banner has a view, is added and is not already being removed. It
            // also needs the banner to be out of any window, or to sit inside the destroyed
            // fragment's view. A banner still in a window elsewhere is left alone.
            if (banner != null && isAdded() && !isRemoving()
                    && (banner.getWindowToken() == null || isInside(banner, f.getView()))) {
                // getFragmentManager is the framework manager that owns this fragment, not the
                // support manager being watched. Running the pending transaction at once completes
                // the removal before this callback returns, even after state was saved.
                getFragmentManager().beginTransaction().remove(CycleViewPager.this).commitAllowingStateLoss();
                getFragmentManager().executePendingTransactions();
            }
        }
    };

    /**
     * Walks up the parent chain, so a null root never matches.
     */
    private static boolean isInside(View view, View root) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == root) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a FragmentActivity has a support manager to watch; under a plain Activity the
        // banner is never removed automatically.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(hostWatcher, false);
        }
    }

    @Override
    public void onDetach() {
        if (getActivity() instanceof FragmentActivity) {
            ((FragmentActivity) getActivity()).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(hostWatcher);
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(getActivity());
        int margin = dp(8);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        lp.setMargins(margin, margin, margin, margin);
        root.addView(indicatorLayout, lp);
        // The handler is created here, so setData and setWheel rely on onCreateView having run.
        handler = new CycleViewPagerHandler(getActivity());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Dots follow the advert index, not the raw page, so a copy page lights the dot of
                // the advert it repeats.
                currentPosition = position;
                showDot(index(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Jumps only once scrolling has settled, and without animation. With 3 adverts,
                // page 0 becomes page 3 and page 4 becomes page 1. The jump selects a page again,
                // which updates currentPosition.
                if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && views.size() > 2) {
                    if (currentPosition == 0) {
                        viewPager.setCurrentItem(views.size() - 2, false);
                    } else if (currentPosition == views.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(wheelTask);
        super.onDestroyView();
    }

    /** 设置循环，在 setData 之前调用 */
    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        // Cancels any pending flip before the data is replaced, so no flip runs against the old
        // page count.
        handler.removeCallbacks(wheelTask);
        this.views = views;
        this.infos = list;
        this.listener = listener;
        indicatorLayout.removeAllViews();
        dots = new ArrayList<>();
        // One dot per advert, not per page, so the copies add no dots.
        for (int i = 0; i < list.size(); i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.setMargins(dp(3), 0, dp(3), 0);
            indicatorLayout.addView(dot, lp);
            dots.add(dot);
        }
        for (int i = 0; i < views.size(); i++) {
            final int index = index(i);
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CycleViewPager.this.listener != null) {
                        CycleViewPager.this.listener.onImageClick(infos.get(index), index, v);
                    }
                }
            });
        }
        // The adapter adds the caller's own views to the pager. A view that already has another
        // parent makes addView throw.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return CycleViewPager.this.views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = CycleViewPager.this.views.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Cycle mode starts on page 1, the first real advert. With 2 or fewer views cycling is
        // treated as off and the start is page 0.
        currentPosition = isCycle && views.size() > 2 ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        showDot(0);
        if (isWheel) {
            handler.postDelayed(wheelTask, time);
        }
    }

    /** 设置轮播 */
    public void setWheel(boolean wheel) {
        isWheel = wheel;
        handler.removeCallbacks(wheelTask);
        if (wheel) {
            handler.postDelayed(wheelTask, time);
        }
    }

    /** 轮播间隔（毫秒） */
    public void setTime(int time) {
        this.time = time;
    }

    /** 圆点指示居中 */
    public void setIndicatorCenter() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(lp);
    }

    /** 页面对应的广告序号 */
    private int index(int page) {
        // Without cycling, the page is the advert index capped at the last advert; an empty infos
        // gives -1.
        if (!isCycle || views.size() <= 2) {
            return Math.min(page, infos.size() - 1);
        }
        int n = views.size() - 2;
        // With n adverts, page 0 is the copy of the last (n-1), page n+1 is the copy of the first
        // (0), and the others shift down by one. For n=3, pages 0..4 map to 2, 0, 1, 2, 0.
        return page == 0 ? n - 1 : page == n + 1 ? 0 : page - 1;
    }

    private void showDot(int selected) {
        for (int i = 0; i < dots.size(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == selected ? Color.WHITE : Color.argb(120, 0, 0, 0));
            dots.get(i).setBackgroundDrawable(d);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, e.g. 3 dp at density 1.5 is 4.5 px, which becomes 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

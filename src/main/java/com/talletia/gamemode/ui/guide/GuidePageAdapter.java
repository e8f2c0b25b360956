/*
 * Serves a fixed list of prebuilt page views to a ViewPager, using each view itself as the page
 * key. instantiateItem attaches the view at a position and returns it, isViewFromObject matches by
 * identity, and destroyItem detaches the view at the same position, so the list must keep its
 * order while the pager uses it.
 */
package com.talletia.gamemode.ui.guide;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.talletia.mifavor.widget.ActivityZTE;

import java.util.List;

class GuidePageAdapter extends PagerAdapter {
    private List<View> views;
    private ActivityZTE activity;

    GuidePageAdapter(List<View> views, ActivityZTE activity) {
        this.views = views;
        this.activity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // Adding a view that still has a parent throws; the exception is printed and the same
            // view is still returned.
            container.addView(views.get(position), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}

/*
 * Serves a list of ready-made slide layouts to a ViewPager: instantiateItem attaches the slide for
 * a position and returns that view as its key, and destroyItem detaches it again.
 */
package com.eldarex.projectreader.Adapters.HelpAdapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SlidePageAdapter extends PagerAdapter {
    private ArrayList<FrameLayout> mSlides;

    /**
     * Constructor for the SlidePageAdapter
     * @param slides                    The slides shown in the pager
     */
    public SlidePageAdapter(ArrayList<FrameLayout> slides){
        this.mSlides  = slides;
    }

    @Override
    public int getCount() {
        return this.mSlides.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View currentView = this.mSlides.get(position);

        // A view can have only one parent, so the slide must be removed in destroyItem before the
        // pager asks for it again.
        container.addView(currentView);

        return currentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the slide view itself as its key.
        return view == object;
    }
}

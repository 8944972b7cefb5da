package com.eldarex.projectreader.GUI;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * Layout manager of the horizontal step pager. A smooth scroll to a position ends with that step
 * centred in the list, the same place the pager's snap helper puts it, so the idle listener then
 * reads it as the first completely visible step.
 */
public class RecyclerStepLayoutManager extends LinearLayoutManager {

    public RecyclerStepLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Moves the centre of the step onto the centre of the list. For example, a step
                // from 700 to 1250 px in a 1200 px list is moved by 600 - 975 = -375 px.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}

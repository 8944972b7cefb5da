package com.eldarex.projectreader.GUI;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snap helper of the fabric carousel. Several cards are visible at once, so a fling moves one card
 * from the card in the middle, never further, and that card is snapped to the centre.
 */
public class SnapFabricHelperOneByOne extends PagerSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // findSnapView gives the card closest to the middle of the list.
        View centerView = findSnapView(layoutManager);
        if (centerView == null) {
            return RecyclerView.NO_POSITION;
        }

        int currentPosition = layoutManager.getPosition(centerView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        boolean forwardDirection;
        if (layoutManager.canScrollHorizontally()) {
            forwardDirection = velocityX > 0;
        } else {
            forwardDirection = velocityY > 0;
        }

        // One card forward or back, kept inside the list.
        int targetPosition = forwardDirection ? currentPosition + 1 : currentPosition - 1;
        return Math.max(0, Math.min(layoutManager.getItemCount() - 1, targetPosition));
    }
}

/*
 * Runs a horizontal fabric carousel inside one row of an outer list, unless the view type asks for
 * the row to be hidden. Fabrics are wrapped in a FabricInfiniteScrollModel, whose list backs the
 * adapter. Taps and swipes are read by one touch listener and sent either to the item callback or
 * to the next/previous methods. Each path updates the model's selected index and
 * currentFabricNumber, refreshes the adapter and scrolls in steps of the RecyclerView's height. It
 * then reports the chosen fabric's identifier through FabricFilterSelectorCallback.fabricChange.
 * Wrap-around is done by comparing the scroll offset with 0 and with three times the visible
 * extent, then jumping to index 8 or index 3.
 */
package com.eldarex.projectreader.Adapters.FabricViewHolders;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.eldarex.projectreader.Adapters.FabricsFilterSelectorAdapter;
import com.eldarex.projectreader.Fabric.FabricInfiniteScrollModel;
import com.eldarex.projectreader.Fabric.FabricModel;
import com.eldarex.projectreader.GUI.SnapFabricHelperOneByOne;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricFilterSelectorCallback;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricItemViewHolderCallBack;
import com.eldarex.projectreader.R;

import java.util.ArrayList;

public class FabricRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Index into the model's fabric list of the fabric last chosen by a tap or swipe. onClick
     * reads it when it reports, and it starts at 0.
     */
    private int currentFabricNumber;
    /**
     * View type that hides the carousel. In that case the constructor sets up nothing else, so
     * every other field stays null and no touch listener is installed.
     */
    private final int TYPE_FABRIC_FILTER_SELECTOR_HIDE = 4;
    private Context context;
    private FabricFilterSelectorCallback callback;
    public RecyclerView fabricRecyclerView;
    private PagerSnapHelper pagerSnapHelper;
    private ArrayList<FabricModel> fabrics;
    private LinearLayoutManager layoutManager;
    private FabricInfiniteScrollModel fabricInfiniteScrollModel;
    private FabricsFilterSelectorAdapter fabricsFilterSelectorAdapter;

    public FabricRecyclerViewHolder(View itemView, final Context context, FabricFilterSelectorCallback callback, ArrayList<FabricModel> fabrics, int viewType) {
        super(itemView);

        if (viewType == TYPE_FABRIC_FILTER_SELECTOR_HIDE) {
            LinearLayout fabricSelectorRecyclerViewContainer = itemView.findViewById(R.id.fabric_selector_recyclerview_container);
            fabricSelectorRecyclerViewContainer.setVisibility(View.GONE);
        } else {
            this.context = context;
            this.callback = callback;
            this.fabrics = fabrics;
            // Snaps the carousel to one item after a fling or drag, on top of the manual steps
            // below.
            this.pagerSnapHelper = new SnapFabricHelperOneByOne();
            this.fabricRecyclerView = itemView.findViewById(R.id.fabric_recycler_view);
            this.pagerSnapHelper.attachToRecyclerView(this.fabricRecyclerView);
            this.layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            this.fabricRecyclerView.setLayoutManager(this.layoutManager);
            // Adds 1 dp on every side of each item, so neighbouring cards are 2 dp apart.
            this.fabricRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(GlobalMethods.convertDpToPixel(FabricRecyclerViewHolder.this.context, 1).intValue(),
                            GlobalMethods.convertDpToPixel(FabricRecyclerViewHolder.this.context, 1).intValue(),
                            GlobalMethods.convertDpToPixel(FabricRecyclerViewHolder.this.context, 1).intValue(),
                            GlobalMethods.convertDpToPixel(FabricRecyclerViewHolder.this.context, 1).intValue());
                }
            });

            // The adapter is given the model's list rather than the raw fabrics, so adapter
            // positions index the same list that every handler reads identifiers from. The item
            // callback passed next is a field initializer, which Java runs before this constructor
            // body, so it is already non-null here.
            this.fabricInfiniteScrollModel = new FabricInfiniteScrollModel(this.fabrics, 3);

            // Sets the item callbacks in this holder of the recyclerview rather than in the holder for each item
            this.fabricsFilterSelectorAdapter = new FabricsFilterSelectorAdapter(context, this.fabricInfiniteScrollModel.getFabrics(), this.fabricItemViewHolderCallBack, this.fabricInfiniteScrollModel, null);
            this.fabricRecyclerView.setAdapter(this.fabricsFilterSelectorAdapter);

            // Deferred with post so it runs after layout, when getHeight is no longer 0. It
            // selects index 4 and scrolls by (4 − 1) × height; with a height of 120 px that is 360
            // px.
            this.fabricRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    FabricRecyclerViewHolder.this.fabricInfiniteScrollModel.setSelectedFabricIndex(4);
                    FabricRecyclerViewHolder.this.fabricsFilterSelectorAdapter.notifyDataSetChanged();
                    FabricRecyclerViewHolder.this.fabricRecyclerView.scrollBy(((FabricRecyclerViewHolder.this.fabricInfiniteScrollModel.getSelectedFabricIndex() - 1) * FabricRecyclerViewHolder.this.fabricRecyclerView.getHeight()), 0);
                }
            });

            setupRecyclerViewOnScrollListener();
        }
    }

    // Callback that fires when a fabric card is clicked or is at the middle of the default fabric selector
    private FabricItemViewHolderCallBack fabricItemViewHolderCallBack = new FabricItemViewHolderCallBack() {
        // Handles a tap on a card by its adapter position, comparing that position with the first
        // and last visible positions.
        @Override
        public void onClick(int fabricIndex) {
            int firstFabricNumber = FabricRecyclerViewHolder.this.layoutManager.findFirstVisibleItemPosition();
            int lastFabricNumber = FabricRecyclerViewHolder.this.layoutManager.findLastVisibleItemPosition();
            // The far end of scrolling is taken as three times the visible extent. For example, an
            // extent of 600 px gives an end offset of 1800.
            int maximumScroll = FabricRecyclerViewHolder.this.fabricRecyclerView.computeHorizontalScrollExtent() * 3;
            int currentScroll = FabricRecyclerViewHolder.this.fabricRecyclerView.computeHorizontalScrollOffset();

            // When the last visible fabric card is clicked, scroll forward to put it in the middle;
            // at the end of the list, jump back so that index 3 is in the middle
            if (fabricIndex == lastFabricNumber) {
                FabricRecyclerViewHolder.this.fabricInfiniteScrollModel.setSelectedFabricIndex(fabricIndex);
                FabricRecyclerViewHolder.this.currentFabricNumber = fabricIndex;
                FabricRecyclerViewHolder.this.fabricsFilterSelectorAdapter.notifyDataSetChanged();
                FabricRecyclerViewHolder.this.fabricRecyclerView.scrollBy((FabricRecyclerViewHolder.this.fabricRecyclerView.getHeight()), 0);
                // Tests currentScroll, which was captured before the scrollBy above, so this
                // checks the offset at the moment of the tap.
                if (currentScroll == maximumScroll) {
                    FabricRecyclerViewHolder.this.fabricInfiniteScrollModel.setSelectedFabricIndex(3);
                    FabricRecyclerViewHolder.this.currentFabricNumber = FabricRecyclerViewHolder.this.fabricInfiniteScrollModel.getSelectedFabricIndex();
                    FabricRecyclerViewHolder.this.fabricsFilterSelectorAdapter.notifyDataSetChanged();
                    // First returns to offset 0, then moves forward (3 − 1) × height, which is 240
                    // px for a height of 120.
                    FabricRecyclerViewHolder.this.fabricRecyclerView.scrollBy((currentScroll * -1), 0);
                    FabricRecyclerViewHolder.this.fabricRecyclerView.scrollBy(((FabricRecyclerViewHolder.this.fabricInfiniteScrollModel.getSelectedFabricIndex() - 1) * FabricRecyclerViewHolder.this.fabricRecyclerView.getHeight()), 0);
                }
            }

            // When the first visible fabric card is clicked, scroll back to put it in the middle;
            // at the start of the list, jump ahead so that index 8 is in the middle
            if (fabricIndex == firstFabricNumber) {
                FabricRecyclerViewHolder.this.fabricInfiniteScrollModel.setSelectedFabricIndex(fabricIndex);
                FabricRecyclerViewHolder.this.currentFabricNumber = fabricIndex;
                FabricRecyclerViewHolder.this.fabricsFilterSelectorAdapter.notifyDataSetChanged();
                FabricRecyclerViewHolder.this.fabricRecyclerView.scrollBy((FabricRecyclerViewHolder.this.fabricRecyclerView.getHeight() * -1), 0);
                if (fabricIndex == 0) {
                    FabricRecyclerViewHolder.this.fabricInfiniteScrollModel.setSelectedFabricIndex(8);
                    FabricRecyclerViewHolder.this.currentFabricNumber = FabricRecyclerViewHolder.this.fabricInfiniteScrollModel.getSelectedFabricIndex();
                    FabricRecyclerViewHolder.this.fabricsFilterSelectorAdapter.notifyDataSetChanged();
                    // Jumps forward (8 − 1) × height, which is 840 px for a height of 120.
                    FabricRecyclerViewHolder.this.fabricRecyclerView.scrollBy(((FabricRecyclerViewHolder.this.fabricInfiniteScrollModel.getSelectedFabricIndex() - 1) * FabricRecyclerViewHolder.this.fabricRecyclerView.getHeight()), 0);
                }
            }

            // Regardless of the fabric card that is clicked, report the currently selected fabric from 'FabricInfiniteScrollModel'
            String fabricNumber = FabricRecyclerViewHolder.this.fabricInfiniteScrollModel.getFabrics().get(FabricRecyclerViewHolder.this.currentFabricNumber).getFabricIdentifier();
            // If the tapped card is neither first nor last visible, nothing scrolls and
            // currentFabricNumber is unchanged, so the same fabric is reported again.
            FabricRecyclerViewHolder.this.callback.fabricChange(fabricNumber);
        }
    };

    // Checks what way the user is swiping on the carousel when there is an action up. A right swipe goes to the previous fabric,
    // a left swipe to the next one, and a short touch is handled as a click on the fabric card under the finger.
    private void setupRecyclerViewOnScrollListener() {
        // Setup carousel touch listener to determine the middle fabric when the user removes the finger from it.
        this.fabricRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            // These fields belong to the listener object, so the down position lasts until the
            // matching up event.
            float _xSwipe1;
            float _xSwipe2;

            @Override
            public boolean onTouch(View restrictedView, MotionEvent ev) {
                // getAction is not masked, so only plain down and up events are handled. Because
                // every event is consumed, move and other events do nothing and the RecyclerView
                // does not drag.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        _xSwipe1 = ev.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        _xSwipe2 = ev.getX();
                        float scrollingDistance = (_xSwipe2 - _xSwipe1);
                        // The threshold is 50 raw pixels, not dp. A finger moving from x = 300 to
                        // x = 220 gives −80, which goes to the next fabric; a move of +30 counts
                        // as a tap.
                        if ((scrollingDistance) < -50) {
                            goToNextFabric();
                        } else if ((scrollingDistance) > 50) {
                            goToPreviousFabric();
                        } else {
                            // If the tap lands in a gap between cards, no child is found and
                            // nothing happens.
                            View child = FabricRecyclerViewHolder.this.fabricRecyclerView.findChildViewUnder(ev.getX(), ev.getY());
                            if (child != null) {
                                int adapterPosition = FabricRecyclerViewHolder.this.fabricRecyclerView.getChildAdapterPosition(child);
                                FabricRecyclerViewHolder.this.fabricItemViewHolderCallBack.onClick(adapterPosition);
                            }
                        }
                        break;
                }

                // Consumes the event so the RecyclerView does not scroll on its own
                return true;
            }
        });
    }

    /**
     * Treats the card under the horizontal centre, 1 dp below the RecyclerView's top, as the
     * current one. It moves forward one step, or wraps to index 3 at the end offset.
     */
    private void goToNextFabric() {
        int centerI = this.fabricRecyclerView.getLayoutManager().getWidth() / 2;
        int centerJ = this.fabricRecyclerView.getTop() + GlobalMethods.convertDpToPixel(this.context, 1).intValue();
        View child = this.fabricRecyclerView.findChildViewUnder(centerI, centerJ);
        int adapterPosition = this.fabricRecyclerView.getChildAdapterPosition(child);

        // Uses the same end test as onClick. An extent of 600 gives an end offset of 1800.
        int maximumScroll = this.fabricRecyclerView.computeHorizontalScrollExtent() * 3;
        int currentScroll = this.fabricRecyclerView.computeHorizontalScrollOffset();
        // At the end offset, wraps to index 3, records it as currentFabricNumber and reports
        // index 3 directly.
        if (currentScroll == maximumScroll) {
            this.fabricInfiniteScrollModel.setSelectedFabricIndex(3);
            this.currentFabricNumber = this.fabricInfiniteScrollModel.getSelectedFabricIndex();
            this.fabricsFilterSelectorAdapter.notifyDataSetChanged();
            this.fabricRecyclerView.scrollBy((currentScroll * -1), 0);
            // Scrolling back to 0 and then forward by (3 − 1) × height puts the carousel at 240 px
            // for a height of 120.
            this.fabricRecyclerView.scrollBy(((this.fabricInfiniteScrollModel.getSelectedFabricIndex() - 1) * this.fabricRecyclerView.getHeight()), 0);

            String fabricNumber = this.fabricInfiniteScrollModel.getFabrics().get(3).getFabricIdentifier();
            this.callback.fabricChange(fabricNumber);
        } else {
            // The card after the centred one becomes selected. If the centre card is at position
            // 5, position 6 is selected and reported.
            adapterPosition++;
            this.fabricInfiniteScrollModel.setSelectedFabricIndex(adapterPosition);
            this.fabricRecyclerView.scrollBy(this.fabricRecyclerView.getHeight(), 0);
            this.currentFabricNumber = adapterPosition;
            this.fabricsFilterSelectorAdapter.notifyDataSetChanged();
            String fabricNumber = this.fabricInfiniteScrollModel.getFabrics().get(this.currentFabricNumber).getFabricIdentifier();
            this.callback.fabricChange(fabricNumber);
        }
    }

    /**
     * Mirrors goToNextFabric. It moves back one step from the centred card, or wraps to index 8
     * when the offset is at the start.
     */
    private void goToPreviousFabric() {
        int centerI = this.fabricRecyclerView.getLayoutManager().getWidth() / 2;
        int centerJ = this.fabricRecyclerView.getTop() + GlobalMethods.convertDpToPixel(this.context, 1).intValue();
        View child = this.fabricRecyclerView.findChildViewUnder(centerI, centerJ);
        int adapterPosition = this.fabricRecyclerView.getChildAdapterPosition(child);

        int maximumScroll = 0;
        int currentScroll = this.fabricRecyclerView.computeHorizontalScrollOffset();
        // The start is recognised only at offset exactly 0. No scroll back to 0 is needed before
        // the jump, because the offset is already there.
        if (currentScroll == maximumScroll) {
            this.fabricInfiniteScrollModel.setSelectedFabricIndex(8);
            this.currentFabricNumber = this.fabricInfiniteScrollModel.getSelectedFabricIndex();
            this.fabricsFilterSelectorAdapter.notifyDataSetChanged();
            // Scrolls forward (8 − 1) × height, which is 840 px for a height of 120.
            this.fabricRecyclerView.scrollBy(((this.fabricInfiniteScrollModel.getSelectedFabricIndex() - 1) * this.fabricRecyclerView.getHeight()), 0);

            String fabricNumber = this.fabricInfiniteScrollModel.getFabrics().get(8).getFabricIdentifier();
            callback.fabricChange(fabricNumber);
        } else {
            // The card before the centred one becomes selected, and the list scrolls back by one
            // height.
            adapterPosition--;
            this.fabricInfiniteScrollModel.setSelectedFabricIndex(adapterPosition);
            this.fabricRecyclerView.scrollBy((this.fabricRecyclerView.getHeight() * -1), 0);
            this.currentFabricNumber = adapterPosition;
            this.fabricsFilterSelectorAdapter.notifyDataSetChanged();
            String fabricNumber = this.fabricInfiniteScrollModel.getFabrics().get(this.currentFabricNumber).getFabricIdentifier();
            callback.fabricChange(fabricNumber);
        }
    }
}

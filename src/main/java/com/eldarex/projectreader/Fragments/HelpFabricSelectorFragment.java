/*
 * Shows a horizontal fabric picker on the help screen and keeps the selected fabric in a
 * FabricInfiniteScrollModel that its adapter also holds. onCreate takes the fabric list from the
 * hosting HelpActivity. onViewCreated then builds the model, the RecyclerView with its adapter and
 * the swipe handler, in that order, and posts a first jump to index 6. Swipes and taps follow the
 * same steps: set the model's selected index, refresh the adapter, and scroll by multiples of the
 * RecyclerView's height; at fixed boundary indices they jump to a fixed index nearer the middle.
 * After a swipe that does not wrap, and after every tap, a SelectorProjectFragment shown as
 * MainActivity's tablet detail fragment is told to filter its projects by the chosen fabric's
 * identifier.
 */
package com.eldarex.projectreader.Fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.eldarex.projectreader.Adapters.HelpAdapters.HelpFabricsFilterSelectorAdapter;
import com.eldarex.projectreader.Adapters.HelpAdapters.HelpSelectorFilterAdapter;
import com.eldarex.projectreader.Fabric.FabricInfiniteScrollModel;
import com.eldarex.projectreader.Fabric.FabricModel;
import com.eldarex.projectreader.HelpActivity;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricItemViewHolderCallBack;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.R;

import java.util.ArrayList;

public class HelpFabricSelectorFragment extends Fragment
{
	private RecyclerView fabricFilterSelectorRecyclerView;
	private HelpSelectorFilterAdapter selectorFilterAdapter;
	private HelpFabricsFilterSelectorAdapter fabricsFilterSelectorAdapter;
	/**
	 * List handed to the model and, through it, to the adapter; it stays an empty list when the
	 * host activity is not a HelpActivity.
	 */
	private ArrayList<FabricModel> fabrics;
	/**
	 * The adapter gets this same instance, so calling setSelectedFabricIndex and then
	 * notifyDataSetChanged is how a selection change reaches the rows.
	 */
	private FabricInfiniteScrollModel fabricInfiniteScrollModel;
	/**
	 * Index into the model's fabric list that picks the identifier sent to the detail fragment; it
	 * starts at 0 and is set by swipes and taps.
	 */
	private int currentFabricNumber;
	private LinearLayoutManager layoutManager;
	private PagerSnapHelper pagerSnapHelper;
	/**
	 * Written only by the layout listeners in getMasterDetailContainerWidth and stays 0 until one
	 * of them has fired.
	 */
	private int masterDetailContainerWidth;
	
	public static HelpFabricSelectorFragment newInstance()
	{
		return new HelpFabricSelectorFragment();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The empty list is the fallback if the cast below fails; the ClassCastException is
		// swallowed so the fragment still opens under another activity.
		fabrics = new ArrayList<>();

		try
		{
			fabrics = ((HelpActivity) getActivity()).getFabrics();
		}
		catch(ClassCastException cce)
		{

		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return onTabletCreateView(inflater, container, savedInstanceState);
	}

	private View onTabletCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fabric_filter_selector, container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);


		setupFabricInfiniteScrollModel();
		setupFabricSelectorRecyclerView(view);
		setupRecyclerViewOnScrollListener();
		fabricFilterSelectorRecyclerView.post(new Runnable()
		{
			@Override
			public void run()
			{
				fabricInfiniteScrollModel.setSelectedFabricIndex(6);
				fabricsFilterSelectorAdapter.notifyDataSetChanged();
				fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex()-2) * fabricFilterSelectorRecyclerView.getHeight() , 0);
			}
		});
	}

	/**
	 * fabrics can be null here only if the host's getFabrics returned null during onCreate, so the
	 * lookup is tried once more before the model is built.
	 */
	private void setupFabricInfiniteScrollModel()
	{
		if(fabrics == null)
		{
			fabrics = new ArrayList<>();
			try
			{
				fabrics = ((HelpActivity) getActivity()).getFabrics();
			}
			catch(ClassCastException cce)
			{

			}
		}
		fabricInfiniteScrollModel = new FabricInfiniteScrollModel(fabrics, 5);
	}

	/**
	 * Must run after setupFabricInfiniteScrollModel, because the adapter is built from the model
	 * and its list; the click callback is a field initializer, so it already exists at this point.
	 */
	private void setupFabricSelectorRecyclerView(final View view)
	{
		pagerSnapHelper = new PagerSnapHelper();
		fabricFilterSelectorRecyclerView = (RecyclerView) view.findViewById(R.id.fabric_recycler_view);
		// setupTabletFabricRecyclerView below sets this back to true, so true is what takes
		// effect.
		fabricFilterSelectorRecyclerView.setHasFixedSize(false);
		fabricsFilterSelectorAdapter = new HelpFabricsFilterSelectorAdapter(getActivity(), fabricInfiniteScrollModel.getFabrics(), fabricItemViewHolderCallBack, fabricInfiniteScrollModel, this);
		fabricFilterSelectorRecyclerView.setAdapter(fabricsFilterSelectorAdapter);
		// PagerSnapHelper settles the list on one item at a time after a scroll.
		pagerSnapHelper.attachToRecyclerView(fabricFilterSelectorRecyclerView);

		setupTabletFabricRecyclerView();
	}

	private void setupTabletFabricRecyclerView()
	{
		// Orientation 0 is LinearLayoutManager.HORIZONTAL, and the layout is not reversed.
		layoutManager = new LinearLayoutManager(getActivity(), 0 , false);

		fabricFilterSelectorRecyclerView.setLayoutManager(layoutManager);

		fabricFilterSelectorRecyclerView.setHasFixedSize(true);

		fabricFilterSelectorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
		{
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
			{
				// Puts 1 dp, converted to pixels on every call, on all four sides of each item.
				outRect.set(GlobalMethods.convertDpToPixel(getActivity(), 1).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 1).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 1).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 1).intValue());
			}
		});
	}

	private void setupRecyclerViewOnScrollListener()
	{
		// Returning true consumes every touch, so the RecyclerView never drags or flings by
		// itself; all movement comes from the scrollBy calls in goToNextFabric and
		// goToPreviousFabric.
		fabricFilterSelectorRecyclerView.setOnTouchListener(new View.OnTouchListener()
		{
			float _xSwipe1, _xSwipe2;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						_xSwipe1 = event.getX();
						break;

					case MotionEvent.ACTION_UP:
						_xSwipe2 = event.getX();
						float deltaX = _xSwipe2 - _xSwipe1;
						// Only the horizontal distance between down and up matters, and a move of
						// 50 pixels or less does nothing; for example, down at 300 and up at 230
						// gives -70, which moves to the next fabric.
						if (deltaX < -50)
						{
							//swipe to the left: next fabric
							goToNextFabric();
						}
						else if (deltaX > 50)
						{
							//swipe to the right: previous fabric
							goToPreviousFabric();
						}
						break;
				}
				return true;
			}
		});
	}

	private void goToNextFabric()
	{
		// The item under the horizontal middle, 1 dp below the list's top, counts as the current
		// one, and its adapter position is the base for the new index.
		int midX = fabricFilterSelectorRecyclerView.getLayoutManager().getWidth() / 2;
		int midY = fabricFilterSelectorRecyclerView.getTop() + GlobalMethods.convertDpToPixel(getActivity(), 1).intValue();

		View midItemView = fabricFilterSelectorRecyclerView.findChildViewUnder(midX, midY);
		int itemMidPos = fabricFilterSelectorRecyclerView.getChildAdapterPosition(midItemView);

		int horizontalExtent = fabricFilterSelectorRecyclerView.computeHorizontalScrollExtent();

		// Twice the visible extent is treated as the end offset; with a 400 px extent, the wrap
		// fires only when the offset is exactly 800.
		horizontalExtent *= 2;

		int offset = fabricFilterSelectorRecyclerView.computeHorizontalScrollOffset();

		// at the end of the list: jump back to the same fabric in the middle copy
		if (offset == horizontalExtent)
		{
			// The wrap scrolls back by the whole offset to reach 0, then forward (5 - 2) heights,
			// which is 360 px for a 120 px tall list. No filter is sent on this path.
			fabricInfiniteScrollModel.setSelectedFabricIndex(5);
			fabricsFilterSelectorAdapter.notifyDataSetChanged();
			fabricFilterSelectorRecyclerView.scrollBy(offset * -1,0);
			fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex()-2) * fabricFilterSelectorRecyclerView.getHeight() , 0);
			return;
		}

		// A normal step moves one height forward and selects the item after the middle one, so a
		// middle position of 7 selects 8.
		int position = itemMidPos + 1;

		fabricInfiniteScrollModel.setSelectedFabricIndex(position);
		fabricFilterSelectorRecyclerView.scrollBy(fabricFilterSelectorRecyclerView.getHeight(), 0);

		currentFabricNumber = position;

		fabricsFilterSelectorAdapter.notifyDataSetChanged();

		// The host is cast to MainActivity here; if its detail fragment is not a
		// SelectorProjectFragment, the selection changes without any filtering.
		Fragment tabletDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

		if(!(tabletDetailFragment instanceof SelectorProjectFragment))
		{
			return;
		}

		// Reads from the same list the adapter shows, so the identifier matches the highlighted
		// row.
		String fabricModel = fabricInfiniteScrollModel.getFabrics().get(currentFabricNumber).getFabricIdentifier();

		((SelectorProjectFragment)tabletDetailFragment).filterProjectsOnFabric(fabricModel);
	}

	/**
	 * Works like goToNextFabric in reverse. Offset 0 counts as the start, where it selects 9 and
	 * scrolls forward (9 - 2) heights; no reset is needed first because the offset is already 0.
	 */
	private void goToPreviousFabric()
	{
		int midX = fabricFilterSelectorRecyclerView.getLayoutManager().getWidth() / 2;
		int midY = fabricFilterSelectorRecyclerView.getTop() + GlobalMethods.convertDpToPixel(getActivity(), 1).intValue();

		View midItemView = fabricFilterSelectorRecyclerView.findChildViewUnder(midX, midY);
		int itemMidPos = fabricFilterSelectorRecyclerView.getChildAdapterPosition(midItemView);

		int offset = fabricFilterSelectorRecyclerView.computeHorizontalScrollOffset();

		// at the start of the list: jump forward to the same fabric in the middle copy
		if (offset == 0)
		{
			fabricInfiniteScrollModel.setSelectedFabricIndex(9);
			fabricsFilterSelectorAdapter.notifyDataSetChanged();
			fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex()-2) * fabricFilterSelectorRecyclerView.getHeight() , 0);
			return;
		}

		// A middle position of 7 selects 6 and scrolls back one height.
		int position = itemMidPos - 1;
		fabricInfiniteScrollModel.setSelectedFabricIndex(position);
		fabricFilterSelectorRecyclerView.scrollBy((fabricFilterSelectorRecyclerView.getHeight() * -1), 0);
		currentFabricNumber = position;

		fabricsFilterSelectorAdapter.notifyDataSetChanged();


		Fragment tabletDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

		if(!(tabletDetailFragment instanceof SelectorProjectFragment))
		{
			return;
		}

		String fabricModel = fabricInfiniteScrollModel.getFabrics().get(currentFabricNumber).getFabricIdentifier();

		((SelectorProjectFragment)tabletDetailFragment).filterProjectsOnFabric(fabricModel);
	}

	/**
	 * Handles a tap by where the tapped item sits among the visible ones: the last scrolls two
	 * heights forward, the one before it one height forward, the first two heights back and the
	 * second one height back. A tap on any other item changes nothing but still re-sends the
	 * current fabric to the detail fragment.
	 */
	private FabricItemViewHolderCallBack fabricItemViewHolderCallBack = new FabricItemViewHolderCallBack()
	{
		@Override
		public void onClick(int position)
		{
			int firstIndex = layoutManager.findFirstVisibleItemPosition();

			int secondIndex = firstIndex + 1;

			int totalScrollLenght = fabricFilterSelectorRecyclerView.computeHorizontalScrollExtent();

			int currentPosition = fabricFilterSelectorRecyclerView.computeHorizontalScrollOffset();


			int last = layoutManager.findLastVisibleItemPosition();

			int beforeLast = last - 1;

			// The end checks and the start checks are separate if chains, so a position that is
			// both the last and the first visible item runs both.
			if(position == last)
			{
				fabricInfiniteScrollModel.setSelectedFabricIndex(position);
				currentFabricNumber = position;

				fabricsFilterSelectorAdapter.notifyDataSetChanged();
				fabricFilterSelectorRecyclerView.scrollBy(fabricFilterSelectorRecyclerView.getHeight() * 2, 0);

				// near the end of the list: wrap around to the same fabric in the middle copy
				if(position == 14)
				{
					// End wraps subtract 8: 14 becomes 6 and 13 becomes 5. Each scrolls back to
					// offset 0 and then forward (index - 2) heights, which is 4 heights for index
					// 6.
					fabricInfiniteScrollModel.setSelectedFabricIndex(6);
					currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();

					fabricsFilterSelectorAdapter.notifyDataSetChanged();

					fabricFilterSelectorRecyclerView.scrollBy(fabricFilterSelectorRecyclerView.computeHorizontalScrollOffset() * -1,0);

					fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex()-2) * fabricFilterSelectorRecyclerView.getHeight() , 0);
				}
				else if(position == 13)
				{
					fabricInfiniteScrollModel.setSelectedFabricIndex(5);
					currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();

					fabricsFilterSelectorAdapter.notifyDataSetChanged();
					fabricFilterSelectorRecyclerView.scrollBy(fabricFilterSelectorRecyclerView.computeHorizontalScrollOffset() * -1,0);

					fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex()-2) * fabricFilterSelectorRecyclerView.getHeight() , 0);
				}
			}
			else if(position == beforeLast)
			{
				fabricInfiniteScrollModel.setSelectedFabricIndex(position);
				currentFabricNumber = position;

				fabricsFilterSelectorAdapter.notifyDataSetChanged();
				fabricFilterSelectorRecyclerView.scrollBy(fabricFilterSelectorRecyclerView.getHeight(), 0);

				// Applies the same 13 to 5 jump as the last-item case.
				if(position == 13)
				{
					fabricInfiniteScrollModel.setSelectedFabricIndex(5);
					currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();

					fabricsFilterSelectorAdapter.notifyDataSetChanged();
					fabricFilterSelectorRecyclerView.scrollBy(fabricFilterSelectorRecyclerView.computeHorizontalScrollOffset() * -1,0);

					fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex()-2) * fabricFilterSelectorRecyclerView.getHeight() , 0);
				}
			}

			if(position == firstIndex)
			{
				fabricInfiniteScrollModel.setSelectedFabricIndex(position);
				currentFabricNumber = position;

				fabricsFilterSelectorAdapter.notifyDataSetChanged();
				// Moves back two heights so the tapped first item moves toward the middle.
				fabricFilterSelectorRecyclerView.scrollBy((fabricFilterSelectorRecyclerView.getHeight() * -1) * 2 , 0);

				// near the start of the list: wrap around to the same fabric in the middle copy
				if(position == 1)
				{
					// Start wraps add 8: 1 becomes 9 and 0 becomes 8. They scroll forward (index -
					// 2) heights from wherever the list now sits, without first returning to
					// offset 0.
					fabricInfiniteScrollModel.setSelectedFabricIndex(9);
					currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();

					fabricsFilterSelectorAdapter.notifyDataSetChanged();
					fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex()-2) * fabricFilterSelectorRecyclerView.getHeight() , 0);
				}
				else if(position == 0)
				{
					fabricInfiniteScrollModel.setSelectedFabricIndex(8);
					currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();

					fabricsFilterSelectorAdapter.notifyDataSetChanged();
					fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex()-2) * fabricFilterSelectorRecyclerView.getHeight() , 0);
				}

			}
			else if(position == secondIndex)
			{
				fabricInfiniteScrollModel.setSelectedFabricIndex(position);
				currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();

				fabricsFilterSelectorAdapter.notifyDataSetChanged();
				fabricFilterSelectorRecyclerView.scrollBy(fabricFilterSelectorRecyclerView.getHeight() * -1, 0);

				if(position == 1)
				{
					fabricInfiniteScrollModel.setSelectedFabricIndex(9);
					currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();

					fabricsFilterSelectorAdapter.notifyDataSetChanged();
					fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex()-2) * fabricFilterSelectorRecyclerView.getHeight() , 0);
				}

			}


			// Reached on every tap, so a tap on a middle item re-applies the filter with the
			// unchanged currentFabricNumber.
			Fragment tabletDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

			if(!(tabletDetailFragment instanceof SelectorProjectFragment))
			{
				return;
			}

			String fabricModel = fabricInfiniteScrollModel.getFabrics().get(currentFabricNumber).getFabricIdentifier();

			((SelectorProjectFragment)tabletDetailFragment).filterProjectsOnFabric(fabricModel);
		}
	};

	/**
	 * Returns the width a listener stored earlier, not the current width. A listener added here
	 * fires only on a later layout pass, so the first call returns 0 and later calls return the
	 * last stored width. The help container is checked first; if MainActivity has neither detail
	 * fragment, the method returns 0 without touching the field.
	 */
	public int getMasterDetailContainerWidth()
	{
		int width = 0;

		Fragment tabletDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

		Fragment helpTabletFragment = ((MainActivity) getActivity()).getHelpTabletDetailFragment();

		if(helpTabletFragment instanceof HelpFragmentTablet)
		{
			// Each call registers a one-shot layout listener that records
			// masterDetailContainerWidth on the next layout pass.
			final FrameLayout help_main_detail_container = (FrameLayout) getActivity().findViewById(R.id.help_fabric_filter_selector);

			help_main_detail_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					masterDetailContainerWidth = help_main_detail_container.getWidth();
					help_main_detail_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});


			return masterDetailContainerWidth;
		}
		else if(tabletDetailFragment instanceof SelectorProjectFragment)
		{
			// Uses the same deferred measuring as the help branch, but on the project selector
			// container.
			final ConstraintLayout selector_project_container = (ConstraintLayout) getActivity().findViewById(R.id.selector_project_container);

			selector_project_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					masterDetailContainerWidth = selector_project_container.getWidth();
					selector_project_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});

			return masterDetailContainerWidth;
		}


		return width;
	}
}

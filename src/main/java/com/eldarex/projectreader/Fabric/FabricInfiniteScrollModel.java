package com.eldarex.projectreader.Fabric;

import java.util.ArrayList;

/**
 * Builds a padded copy of the fabric list so a scroller can wrap around. The tail of the list is
 * repeated before the start and the head after the end. Example with fabrics A, B, C and 2 visible
 * items: [B, C, A, B, C, A].
 */
public class FabricInfiniteScrollModel {

    private ArrayList<FabricModel> fabrics = new ArrayList<>(); // The models that should initially be used as fabrics data set.

    private ArrayList<FabricModel> originalFabricsSet;
    int numberOfVisibleItems;

    int selectedFabricIndex;

    public FabricInfiniteScrollModel(ArrayList<FabricModel> fabrics, int numberOfVisibleItems) {
        // Held by reference, not copied, and only read while the constructor runs.
        this.originalFabricsSet = fabrics;
        this.numberOfVisibleItems = numberOfVisibleItems;
        this.selectedFabricIndex = 0;
        // Must be empty before init runs, because the setup steps build on whatever is already in
        // it.
        this.fabrics = new ArrayList<>();
        initInfiniteFabrics();
    }

    /**
     * Initialize the infinite scroll logic by setup all the needed data.
     */
    private void initInfiniteFabrics() {
        // Order matters. The base appends, the leading step inserts at index 0, and the trailing
        // step appends after the base; reordering shifts every item.
        setupInfiniteFabricsBaseData();

        setupInfiniteFabricsLeadingData();

        setupInfiniteFabricsTrailingData();
    }

    /**
     * Setup the base data set, all the original data set plus enough to fill a complete scrolls visible items.
     */
    private void setupInfiniteFabricsBaseData() {
        fabrics.addAll(originalFabricsSet); // Adding all the original data.

        // Runs only when there are fewer fabrics than visible items, and repeats them cyclically
        // until one full screen exists. An empty list with a positive visible count divides by
        // zero here and throws ArithmeticException.
        for (int i = originalFabricsSet.size(); i < numberOfVisibleItems; i++) {
            fabrics.add(originalFabricsSet.get(i % originalFabricsSet.size()));
        }
    }

    /**
     * Setup so the fabrics data is filling visible items of fake data to initialize the start of the scroll data.
     */
    private void setupInfiniteFabricsLeadingData() {
        int index = originalFabricsSet.size() - 1;

        // Each pass inserts at the front, so taking the last item first and earlier ones after
        // keeps them in their original order. With A, B, C and 2 visible items it prepends C, then
        // B, so the list starts B, C.
        for (int i = numberOfVisibleItems; i > 0; i--) {
            int extra = (numberOfVisibleItems - i) % originalFabricsSet.size();
            FabricModel fabric = originalFabricsSet.get(index - extra);
            fabrics.add(0, fabric);
        }
    }

    /**
     * Setup so the fabrics data is filling the last complete scroll of items, initializing the data at the end of the scroll data.
     */
    private void setupInfiniteFabricsTrailingData() {
        int index = 0;
        // Example: 3 fabrics and 2 visible items give |2 - max(0, 1)| = 1 appended item. 1 fabric
        // and 3 visible items give |3 - 0| = 3.
        int extra = Math.abs(numberOfVisibleItems - Math.max(0, originalFabricsSet.size() - numberOfVisibleItems));

        for (int i = 0; i < extra; i++) {
            FabricModel fabric = originalFabricsSet.get(index % originalFabricsSet.size());
            fabrics.add(fabric);
            index++;
        }
    }

    /**
     * Set the selected fabric index for later use.
     */
    public void setSelectedFabricIndex(int index) {
        // Kept as given, with no range check against the padded list.
        this.selectedFabricIndex = index;
    }

    /**
     * Return the fabrics data.
     */
    public ArrayList<FabricModel> getFabrics() {
        // Returns the live list, so changes made by a caller alter this model's data.
        return fabrics;
    }

    /**
     * Return the current index of the currently selected fabric.
     */
    public int getSelectedFabricIndex() {
        return selectedFabricIndex;
    }

    /**
     * Return the number of visible fabrics being shown. In other words (for this implementation) number of visible items in the recycler view.
     */
    public int getNumberOfVisibleItems() {
        return numberOfVisibleItems;
    }
}

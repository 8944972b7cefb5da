/*
 * Declares click hooks for steps and sewables by position, material items by id, and images or
 * videos by holder position.
 */
package com.eldarex.projectreader.Interfaces.ViewerCallbacks;

public interface StepCallback {
    void onClickStep(int atIndexPath);
    void onClickSewable(int atViewHolderPosition);
    void onClickMaterialListItem(String materialId);
    void onClickPresentableImage(int atViewHolderPosition);
    void onClickPresentableVideo(int atViewHolderPosition);
}

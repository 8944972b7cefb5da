/*
 * Shows the image named by the "presentableFile" argument in a zoomable dialog and reports
 * analytics for it. Each zoom is reported with the zoom level and with the project, step, fabric
 * and identifier read from the arguments. onResume stores a start time in whole seconds and
 * reports the view as entered. onPause reports the exit with the seconds elapsed and the screen
 * name that the close button or Back press set. Arguments must be set before onCreateView runs,
 * because it reads them there.
 */
package com.eldarex.projectreader.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.squareup.picasso.Picasso;
import com.eldarex.projectreader.GUI.CustomImageZoomer;
import com.eldarex.projectreader.Interfaces.ImageViewerCallbacks.ImageViewerCallback;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

import java.util.Locale;

public class ImageDialogFragment extends DialogFragment{

    private CustomImageZoomer enlargedImage;
    private ImageButton closeButton;
    private long startTime;
    /**
     * Screen name sent as the next view on exit. It stays empty unless the user closed the dialog
     * with the close button or Back. It is cleared on every resume, so a pause without closing
     * reports an empty name.
     */
    private String lastScreenNameForAnalytics = "";
    private int stepNumber;
    private String fabric;
    private String projectId;
    private String presentableIdentifier;
    private ImageViewerCallback imageViewerCallback;

    private View.OnClickListener buttonListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            setScreenNameOnBackPressed();
            // The dialog is found by the tag "ImagePopUp", so it only closes if it was shown under
            // that tag. The screen name is set before dismissal so the pause that follows reports
            // it.
            Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("ImagePopUp");
            if(f != null){
                DialogFragment df = (DialogFragment)f;
                df.dismiss();
            }
        }
    };

    public ImageDialogFragment(){
    }

    public static ImageDialogFragment newInstance(){
        return new ImageDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.image_dialogfragment, container, false);

        imageViewerCallback = new ImageViewerCallback() {
            @Override
            public void imageZoomed(Float zoomLevel) {
                // Formats to one decimal place in the device locale. For example, 2.25 becomes
                // "2.3", and in a locale that uses a decimal comma it becomes "2,3".
                String imageZoomDelta = String.format(Locale.getDefault(), "%.1f", zoomLevel);
                APIAnalyticsMethods.enlargeImageZoomed(getContext(), imageZoomDelta, projectId, stepNumber, fabric, presentableIdentifier);
            }
        };

        enlargedImage = (CustomImageZoomer)view.findViewById(R.id.enlargedImage);
        enlargedImage.setEventListener(imageViewerCallback);
        closeButton = (ImageButton)view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(buttonListener);

        // getArguments() must not be null here, and all five keys are read on every view creation.
        String image = getArguments().getString("presentableFile");
        stepNumber = getArguments().getInt("stepNumber");
        fabric = getArguments().getString("fabric");
        projectId = getArguments().getString("projectId");
        presentableIdentifier = getArguments().getString("presentableIdentifier");

        // Picasso loads the image in the background and fills the zoom view when it is ready.
        Picasso.with(getActivity()).load(image).into(enlargedImage);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom Dialog records the screen name before the default Back handling closes the
        // dialog.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                setScreenNameOnBackPressed();
                super.onBackPressed();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        lastScreenNameForAnalytics = "";
        setStartTime();
        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_image_viewer));
    }

    @Override
    public void onPause(){
        super.onPause();
        // Elapsed whole seconds, cast down to int for the analytics call.
        APIAnalyticsMethods.viewExited(getContext(), getString(R.string.tracked_view_image_viewer), lastScreenNameForAnalytics, (int)getTimeSpend(startTime));
    }

    /**
     * Takes a start time in seconds and returns the seconds since then. For example, a start of
     * 1000 with the clock at 1075 gives 75. Both values are truncated, so a 1.5 s stay can report
     * 1 or 2.
     */
    public long getTimeSpend(long timeSpent){
        long endTime = System.currentTimeMillis() /1000;
        long timeSpend = (endTime - timeSpent);
        return timeSpend;
    }

    /**
     * Stores the current time in whole seconds, which getTimeSpend later subtracts from.
     */
    public void setStartTime(){
        startTime = 0;
        startTime = System.currentTimeMillis() /1000;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // When the dialog leaves, the project viewer is reported as entered again.
        APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_project_viewer));
    }

    private void setScreenNameOnBackPressed(){
        lastScreenNameForAnalytics = getString(R.string.tracked_view_project_viewer);
    }
}

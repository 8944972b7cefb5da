/*
 * Shows the third-party license notices as an HTML page in a WebView, using the flavor's font and
 * colours, and hides the header on tablets. The page is built and loaded in setupView once the
 * view exists. For analytics, onResume stores a start time in whole seconds and reports the
 * license view as entered. onPause reports the exit with the elapsed seconds and
 * lastScreenNameForAnalytics. onBackPressed sets that name to the settings screen, and onDetach
 * clears it.
 */
package com.eldarex.projectreader.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

public class LicenseFragment extends Fragment {
    private WebView webView;
    private TextView headerTextView;
    private ConstraintLayout headerContainer;
    /**
     * Next-screen name reported on pause. It is empty unless onBackPressed ran first.
     */
    private String lastScreenNameForAnalytics = "";
    private long startTime;

    public LicenseFragment(){}

    public static Fragment newInstance(){
        return new LicenseFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_licenses, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
    }

    /**
     * Tablets hide the header container. Phones show it.
     */
    private void setupTabletView(){
        headerContainer.setVisibility(View.GONE);
    }

    private void setupPhoneView(){
        headerContainer.setVisibility(View.VISIBLE);
    }

    private void setupView(View view){
        headerContainer = (ConstraintLayout)view.findViewById(R.id.license_header_container);
        headerTextView = (TextView)view.findViewById(R.id.license_header_text_view);
        // The header uses the flavor's regular font to match the font-family given to the HTML
        // body.
        headerTextView.setTypeface(FlavorUtils.getRegularFont(getActivity()));

        // The page's font family and the paragraph and link colours are taken from FlavorUtils as
        // CSS values. The body has 30px top padding and 40px side padding.
        String html = "<!DOCTYPE html><html><body style=\"font-family:" + FlavorUtils.getFontName() +";padding-top:30px;padding-left:40px;padding-right:40px;\">" +
                "<p>Calligraphy, Copyright 2013 Jordan Sample. " +
                "Licensed under the <a href=\"http://www.apache.org/licenses/LICENSE-2.0\">Apache License, " +
                "Version 2.0</a>.</p>" +
                "<p>ExoPlayer, Copyright (C) 2017 The Android Open Source Project. " +
                "Licensed under the <a href=\"http://www.apache.org/licenses/LICENSE-2.0\">Apache License, " +
                "Version 2.0</a>.</p>" +
                "<p>Picasso, Copyright 2013 Square, Inc. " +
                "Licensed under the <a href=\"http://www.apache.org/licenses/LICENSE-2.0\">Apache License, " +
                "Version 2.0</a>.</p>" +
                "<style>" +
                "p{color:" + FlavorUtils.getLicenseForegroundColorHex(getActivity()) + ";text-align:center;}" +
                "a{color:" + FlavorUtils.getLicenseLinkColorHex(getActivity()) +"}" +
                "<style/></body></html>";

        webView = (WebView)view.findViewById(R.id.license_web_view);
        // The WebView background comes from a colour resource id, so the area around the page
        // matches the flavor.
        webView.setBackgroundColor(getActivity().getResources().getColor(FlavorUtils.getLicenseBackgroundColorId()));
        // The charset is declared both in the MIME type and in the encoding, so non-ASCII
        // characters render correctly.
        webView.loadData(html, "text/html; charset=utf-8", "utf-8");

        if(GlobalMethods.isTablet(getActivity())){
            setupTabletView();
        }else{
            setupPhoneView();
        }
    }

    /**
     * Returns the whole seconds elapsed since a start time in seconds. For example, a start of 500
     * with the clock at 530 gives 30.
     */
    public long getTimeSpend(long timeSpent){
        long endTime = System.currentTimeMillis() /1000;
        return (endTime - timeSpent);
    }

    /**
     * Records the current time in whole seconds for the next getTimeSpend call.
     */
    public void setStartTime(){
        startTime = 0;
        startTime = System.currentTimeMillis() /1000;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStartTime();
        APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_license));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The next-screen name is cleared when the fragment leaves its activity.
        lastScreenNameForAnalytics = "";
    }

    @Override
    public void onPause(){
        super.onPause();
        // Reports the time spent and the next screen, if one was recorded, each time the fragment
        // pauses.
        APIAnalyticsMethods.viewExited(getContext(), getContext().getString(R.string.tracked_view_license), lastScreenNameForAnalytics, (int)getTimeSpend(startTime));
    }

    /**
     * The fragment receives no back press from the system itself, so this only takes effect if the
     * host calls it before the pause.
     */
    public void onBackPressed(){
        lastScreenNameForAnalytics = getContext().getString(R.string.tracked_view_settings);
    }
}

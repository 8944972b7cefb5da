/*
 * Shows the machine models loaded by ParseMachines as a list of radio buttons and saves the one
 * the user confirms as the selected machine in SharedPreferencesContext. onViewCreated runs
 * initObjects before initViews and drawRadioButtonsOnLayout, because both read the saved machine
 * id and the machine list that initObjects loads. The OK button reads the MachineModel stored as
 * the checked button's tag. If the choice differs from the saved one, it sends an analytics event
 * and saves the new name. It then either notifies a tablet settings callback or closes with
 * RESULT_OK through the back action. onResume and onPause report view entry and exit, with the
 * time spent in seconds.
 */
package com.eldarex.projectreader.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarex.projectreader.DataModels.MachineFilter.MachineModel;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Interfaces.SettingsCallbacks.SettingsAdapterCallback;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Utilities.ParseMachines;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

import java.util.ArrayList;

public class MachineSelectionFragment extends Fragment {
    private ParseMachines parseMachines;
    /**
     * Filled by initObjects; each entry becomes one radio button, in list order.
     */
    private ArrayList<MachineModel> allMachines = new ArrayList<MachineModel>();

    private RadioGroup radioGroup;
    private Button btnOk;
    private TextView tvSelectMachineHeader;
    private TextView tvSelectMachineDescription;
    private TextView tvAvailableMachineHeader;

    /**
     * Saved machine id as read in initObjects. An empty string means none has been chosen yet,
     * which changes the description text and leaves every radio button unchecked.
     */
    private String selectedMachineId = "";
    /**
     * Set only through setListenerToUpdateUiOnTablet. While null, a valid OK press always closes
     * the screen, and analytics are told no tablet callback is present.
     */
    private SettingsAdapterCallback settingsAdapterCallback;
    /**
     * Reported as the destination screen in onPause; stays empty unless
     * setNextScreenNameForAnalytics is called.
     */
    private String nextScreenNameForAnalytics = "";
    /**
     * Whole seconds since the epoch, set in onResume and subtracted in getTimeSpend when onPause
     * reports.
     */
    private long startTime;


    public static Fragment newInstance() {
        return new MachineSelectionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_machine_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initObjects();
        initViews(view);
        drawRadioButtonsOnLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        setStartTime();
        APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_machine_selector));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The elapsed seconds are cast to int for the analytics call; startTime comes from the
        // onResume that preceded this pause.
        APIAnalyticsMethods.viewExited(getContext(), getContext().getString(R.string.tracked_view_machine_selector), nextScreenNameForAnalytics, (int) getTimeSpend(startTime));
    }

    public void setListenerToUpdateUiOnTablet(SettingsAdapterCallback adapterListener){
        this.settingsAdapterCallback = adapterListener;
    }

    private void initObjects(){
        selectedMachineId = SharedPreferencesContext.getSelectedMachineId(getActivity());
        parseMachines = new ParseMachines(getActivity());
        allMachines = parseMachines.getAllMachines();
    }

    private void initViews(View v){

        radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        btnOk = (Button) v.findViewById(R.id.btnOk);
        tvSelectMachineHeader = (TextView) v.findViewById(R.id.tvSelectMachineHeader);
        tvSelectMachineDescription = (TextView) v.findViewById(R.id.tvSelectMachineDescription);
        tvAvailableMachineHeader = (TextView) v.findViewById(R.id.tvAvailableMachineHeader);

        //Set fonts
        tvSelectMachineHeader.setTypeface(FlavorUtils.getRegularFont(getActivity()));
        tvSelectMachineDescription.setTypeface(FlavorUtils.getItalicFont(getActivity()));
        tvAvailableMachineHeader.setTypeface(FlavorUtils.getRegularFont(getActivity()));
        btnOk.setTypeface(FlavorUtils.getRegularFont(getActivity()));

        setOnOkButtonClickListener(v);

        // An empty saved id means no machine was chosen before, so the initial-launch text is
        // appended to the settings text.
        if(selectedMachineId.equalsIgnoreCase("")){
            tvSelectMachineDescription.setText(getString(R.string.select_machine_desc_settings) + " " + getString(R.string.select_machine_desc_initial_launch));
        }else{
            tvSelectMachineDescription.setText(getString(R.string.select_machine_desc_settings));
        }
    }

    public void setOnOkButtonClickListener(final View view){

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int checkedButtonId = radioGroup.getCheckedRadioButtonId();

                // -1 is the RadioGroup value for no checked button, which happens when no saved id
                // matched any model and the user picked nothing.
                if(checkedButtonId == -1){
                    // No item was selected
                    Toast.makeText(getActivity(), getString(R.string.select_machine_alert), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The checked id is looked up in the fragment's root view; it is the id the
                // RadioGroup generated for a button added in drawRadioButtonsOnLayout.
                RadioButton rb = (RadioButton) (view.findViewById(checkedButtonId));

                if(rb != null && rb.getTag() != null && rb.getTag() instanceof MachineModel){
                    MachineModel machine = (MachineModel) rb.getTag();
                    // This comparison is case-sensitive, unlike the pre-check in
                    // drawRadioButtonsOnLayout. On a change, analytics receive the new name, the
                    // previous id and whether a tablet callback is set, before the new name is
                    // saved.
                    if(!SharedPreferencesContext.getSelectedMachineId(getActivity()).equals(machine.getName())){
                        APIAnalyticsMethods.machineModelSelected(getActivity(), machine.getName(), SharedPreferencesContext.getSelectedMachineId(getActivity()), settingsAdapterCallback != null);
                        SharedPreferencesContext.setSelectedMachine(getActivity(), machine.getName());
                        // On a tablet with a callback, a changed selection keeps this screen open,
                        // notifies the settings screen and shows a toast. Otherwise, and whenever
                        // the choice is unchanged, execution falls through and the screen closes.
                        if(GlobalMethods.isTablet(getActivity()) && settingsAdapterCallback != null){
                            settingsAdapterCallback.onMachineSelectedInSettingsForTablet();
                            Toast.makeText(getActivity(), getString(R.string.machine_selection_changed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The result is set on the host activity before the back action, so a caller
                    // waiting for a result sees success.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private void drawRadioButtonsOnLayout(){

        // Buttons are created fresh on each call and appended to whatever the group already holds.
        for (MachineModel model : allMachines){
            RadioButton radioButton = new RadioButton(getActivity());
            ViewGroup.LayoutParams layoutParams =  new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) layoutParams).setMargins(GlobalMethods.convertDpToPixel(getActivity(), 15).intValue(),
                    GlobalMethods.convertDpToPixel(getActivity(), 10).intValue(), 0, 0);
            radioButton.setLayoutParams(layoutParams);
            radioButton.setGravity(Gravity.CENTER_VERTICAL);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            radioButton.setPadding(GlobalMethods.convertDpToPixel(getActivity(), 10).intValue(), 0, 0, 0);
            radioButton.setTextColor(getResources().getColor(R.color.machine_radio_text));
            radioButton.setButtonDrawable(R.drawable.selector_radio_button);
            // Each literal <tm> marker is replaced by the trademark string, then the public name
            // is rendered as HTML.
            radioButton.setText(Html.fromHtml(model.getPublicName().replaceAll("<tm>", getString(R.string.trademark))));
            radioButton.setTypeface(FlavorUtils.getRegularFont(getActivity()));
            radioButton.setTag(model);
            radioGroup.addView(radioButton);
            // A button is checked only when the saved id is non-empty and equals the model name
            // ignoring case. Checking after addView lets the group record the checked id.
            if(selectedMachineId != null && !selectedMachineId.isEmpty() && selectedMachineId.equalsIgnoreCase(model.getName()))
                radioButton.setChecked(true);
            else
                radioButton.setChecked(false);
        }
    }

    /**Analytics**/
    public long getTimeSpend(long startTime) {
        // Integer division truncates to whole seconds. With a start of 1000 and a current time of
        // 1065999 ms, this gives 1065 - 1000 = 65.
        long endTime = System.currentTimeMillis()/1000;
        return endTime - startTime;
    }

    public void setStartTime(){
        this.startTime = 0;
        this.startTime = System.currentTimeMillis()/1000;
    }

    public void setNextScreenNameForAnalytics(String name){
        this.nextScreenNameForAnalytics = name;
    }

}

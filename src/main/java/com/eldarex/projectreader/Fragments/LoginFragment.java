/*
 * Runs the login screen. A RecyclerView driven by LoginAdapter holds the email and password inputs
 * and reports clicks and focus changes through loginAdapterCallback. A login click validates the
 * input, disables the adapter and sends the request. On success it stores the session and asks
 * LoginActivity to open the main screen. On failure it maps the first error code to a dialog and
 * enables the adapter again. While the fragment is resumed, a layout listener on the window's
 * decor view tracks the soft keyboard height. The list is shifted up so the focused field stays
 * above the keyboard. onResume and onPause bracket an analytics visit whose next screen is held in
 * enteredView.
 */
package com.eldarex.projectreader.Fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.eldarex.projectreader.Adapters.LoginAdapter;
import com.eldarex.projectreader.DataModels.LoginModel;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Interfaces.LoginCallbacks.LoginAdapterCallback;
import com.eldarex.projectreader.LoginActivity;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;
import com.eldarex.projectreader.Web.APIMethods;
import com.eldarex.projectreader.Web.MySewnetAccount;
import com.eldarex.projectreader.Web.UserManager;
import com.eldarex.projectreader.Web.WebCallbacks.LoginCallback;

import java.util.ArrayList;
import java.util.Date;

public class LoginFragment extends Fragment {

    private RecyclerView loginRecyclerView;
    private LoginAdapter loginAdapter;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private View decorView;
    /**
     * Height in pixels of the soft keyboard, or 0 when it is hidden. The layout listener sets it,
     * and updateContentOffsetForVisibleKeyboard uses it to position the list.
     */
    private int keyboardHeight;
    private long startTime;

    /**
     * Screen the user is moving to, reported by onPause as the next view. It is cleared on resume
     * and set when the user registers or after a successful login.
     */
    public String enteredView = "";

    private LoginAdapterCallback loginAdapterCallback = new LoginAdapterCallback() {
        @Override
        public void onLoginButtonClick() {
            // Checks run in order, email and then password. The first failure shows a dialog and
            // stops before any request is sent.
            GlobalMethods.hideKeyboard(getView(), getActivity());
            final LoginModel tempLoginModel = loginAdapter.getLoginModel();

            if(!tempLoginModel.isEmailAddressValid()){
                GlobalMethods.createAlertDialog(getActivity(),
                        null, getString(R.string.invalid_email_address)).show();
                return;
            }

            if(!tempLoginModel.isPasswordValid()){
                GlobalMethods.createAlertDialog(getActivity(),
                        null, getString(R.string.missing_required_information)).show();
                return;
            }

            // Disabling the adapter blocks repeat submissions until the response handler enables
            // it again on failure.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginAdapter.setDisabled(true);
                    sendLoginRequest(tempLoginModel.getEmailAddress(), tempLoginModel.getPassword());
                }
            });
        }

        @Override
        public void onRegisterButtonClick() {
            enteredView = getString(R.string.tracked_view_register);
            ((LoginActivity)getActivity()).loadRegisterFragment();
        }

        @Override
        public void onEditTextHasFocus(int focusIndex) {
            // A focus change runs the offset calculation again, so the newly focused field is
            // moved above the keyboard.
            updateContentOffsetForVisibleKeyboard();
        }

        @Override
        public void onEditTextLostFocus(int focusIndex) {
            updateContentOffsetForVisibleKeyboard();
        }
    };

    public LoginFragment(){
    }

    public static Fragment newInstance(){
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Starting from 0 keeps the list unshifted until the keyboard listener measures a real
        // keyboard.
        keyboardHeight = 0;

        setupRecyclerView(view);
    }

    @Override
    public void onResume(){
        super.onResume();
        enteredView = "";
        ((LoginActivity)getActivity()).setCurrentView(getString(R.string.tracked_view_login));
        setStartTime();
        // The listener is added on every resume and removed in onPause, so only one is active at a
        // time.
        setupKeyboardListener();
        APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_login));
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onPause(){
        super.onPause();
        // decorView is null if the fragment was never resumed, so removal is skipped.
        if(decorView != null){
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        APIAnalyticsMethods.viewExited(getContext(), ((LoginActivity)getActivity()).getCurrentView(), enteredView, (int)getTimeSpend(startTime));
    }

    private void setupRecyclerView(View view){
        loginAdapter = new LoginAdapter(getActivity(), loginAdapterCallback);
        loginRecyclerView = (RecyclerView)view.findViewById(R.id.login_recycler_view);
        loginRecyclerView.setAdapter(loginAdapter);
        loginRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        loginRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
        loginRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard. Returning false still lets the
                // RecyclerView scroll and deliver the touch.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    GlobalMethods.hideKeyboard(getView(), getActivity());
                }
                return false;
            }
        });
    }

    private void setupKeyboardListener(){
        decorView = getActivity().getWindow().getDecorView();

        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
            // Zero until the first callback, so the first layout pass only records a baseline
            // height.
            private int lastVisisbleDecorViewHeight;
            private final Rect windowVisibleDisplayFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                // A visible height change of more than 150dp is taken as the keyboard showing or hiding
                if(lastVisisbleDecorViewHeight != 0){
                    // 150dp is converted to pixels; at density 2 that is 300. If the visible
                    // height drops from 1800 to 1400, the 400 px change exceeds 300, so the
                    // keyboard counts as shown. Its height is the decor view height minus the
                    // bottom of the visible frame. A rise of more than 300 px sets the height back
                    // to 0, and smaller changes leave it unchanged.
                    if(lastVisisbleDecorViewHeight > GlobalMethods.convertDpToPixel(getActivity(), 150).intValue() + visibleDecorViewHeight){
                        keyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;
                    }else if(lastVisisbleDecorViewHeight + GlobalMethods.convertDpToPixel(getActivity(), 150).intValue() < visibleDecorViewHeight){
                        keyboardHeight = 0;
                    }
                }
                lastVisisbleDecorViewHeight = visibleDecorViewHeight;
                // Runs after every layout pass, not only when the keyboard state changes.
                updateContentOffsetForVisibleKeyboard();
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void updateContentOffsetForVisibleKeyboard(){
        // With no keyboard, the list returns to its normal position.
        if(keyboardHeight == 0){
            loginRecyclerView.setY(0);
            return;
        }else if(getView() == null){
            return;
        }

        // Height of the fragment's view that stays above the keyboard.
        int recyclerVisibleHeight = getView().getHeight() - keyboardHeight;
        View focusedEditText = getActivity().getCurrentFocus();

        // Only a focused EditText moves the list. Any other focused view, or none, leaves the
        // offset as it is.
        if(!(focusedEditText instanceof EditText)){
            return;
        }else{
            Rect viewRect = GlobalMethods.getRectOfViewRelativeToView(getActivity(), focusedEditText, getView());
            // The space left below the field after adding a 30dp margin. For example, a view 1600
            // px tall with a 700 px keyboard leaves 900 px. A field with top 800 and height 100
            // plus a 60 px margin (density 2) gives 900 − 960 = −60, so the list moves up 60 px. A
            // positive result means the field fits, and the list stays at 0.
            int transitionDistance = recyclerVisibleHeight - (viewRect.top + viewRect.height() + GlobalMethods.convertDpToPixel(getActivity(), 30).intValue());
            if(transitionDistance > 0){
                loginRecyclerView.setY(0);
            }else{
                loginRecyclerView.setY(-Math.abs(transitionDistance));
            }
        }
    }

    /**
     * Returns the whole seconds elapsed since a start time in seconds.
     */
    public long getTimeSpend(long timeSpent){
        long endTime = System.currentTimeMillis() /1000;
        return (endTime - timeSpent);
    }

    /**
     * Records the current time in whole seconds for the exit report in onPause.
     */
    public void setStartTime(){
        startTime = 0;
        startTime = System.currentTimeMillis() /1000;
    }

    private void sendLoginRequest(final String email, String password){
        APIMethods.loginToMySewnet(getActivity(), email, password, new LoginCallback() {
            @Override
            public void response(final boolean success, final String sessionId, final long validTime, final ArrayList<String> errors) {
                // The response can arrive after the fragment has left its activity. In that case
                // the adapter is enabled again and nothing else happens.
                if(getActivity() == null){
                    loginAdapter.setDisabled(false);
                    return;
                }
                // Dialogs and view changes are posted to the UI thread, because the callback
                // thread is not specified here.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!success){
                            // Only the first error is shown. Codes match enum names
                            // case-insensitively, and an unknown code falls back to the
                            // unspecified-error message. Only internal errors get a title. An
                            // empty error list shows no dialog, but the adapter is still enabled
                            // again.
                            if(errors.size() > 0){
                                String errorTitle = "";
                                String errorMessage = "";
                                String error = errors.get(0);
                                if(error.equalsIgnoreCase(Constants.IAMError.EmailMissing.toString())){
                                    errorMessage = getString(R.string.iam_error_login_email_missing);
                                }else if(error.equalsIgnoreCase(Constants.IAMError.PasswordMissing.toString())){
                                    errorMessage = getString(R.string.iam_error_login_password_missing);
                                }else if(error.equalsIgnoreCase(Constants.IAMError.PaswordNotSet.toString())){
                                    errorMessage = getString(R.string.iam_error_password_notset);
                                }else if(error.equalsIgnoreCase(Constants.IAMError.InvalidEmail.toString())){
                                    errorMessage = getString(R.string.iam_error_email_invalid);
                                }else if(error.equalsIgnoreCase(Constants.IAMError.CredentialsInvalid.toString())){
                                    errorMessage = getString(R.string.iam_error_credentials_invalid);
                                }else if(error.equalsIgnoreCase(Constants.NetworkManagerError.NoInternetError.toString())){
                                    errorMessage = getString(R.string.error_networkmanager_no_internet_connection);
                                }else if(error.equalsIgnoreCase(Constants.NetworkManagerError.ParseError.toString())){
                                    errorMessage = getString(R.string.error_networkmanager_parse);
                                }else if(error.equalsIgnoreCase(Constants.NetworkManagerError.InternalError.toString())){
                                    errorTitle = getString(R.string.error_internal_title);
                                    errorMessage = getString(R.string.error_internal_message);
                                }else{
                                    errorMessage = getString(R.string.unspecified_error);
                                }

                                GlobalMethods.createAlertDialog(getActivity(), errorTitle, errorMessage).show();
                            }
                            loginAdapter.setDisabled(false);
                            return;
                        }

                        // The next screen depends on whether a machine was already chosen: no
                        // stored machine id leads to the machine selector, otherwise the project
                        // selector. It is set before loadMain so the pause that follows reports
                        // it.
                        if (SharedPreferencesContext.getSelectedMachineId(getActivity()).isEmpty()) {
                            enteredView = getString(R.string.tracked_view_machine_selector);
                        } else {
                            enteredView = getString(R.string.tracked_view_project_selector);
                        }

                        // The account holds the email, the session id and its valid time from the
                        // response, plus the current date. The UserManager built from it is not
                        // kept in a field.
                        MySewnetAccount mySewnetAccount = new MySewnetAccount(email, sessionId, validTime, new Date());
                        new UserManager(getActivity(), mySewnetAccount);
                        ((LoginActivity) getActivity()).loadMain();
                    }
                });
            }
        });
    }
}

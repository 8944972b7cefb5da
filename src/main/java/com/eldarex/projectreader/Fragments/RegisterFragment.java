/*
 * Shows the registration form in a RecyclerView backed by RegisterAdapter and checks it locally.
 * It then registers the account and, on success, logs in with the same email and password and
 * hands over to LoginActivity's main screen. Adapter events reach the fragment through
 * registerAdapterCallback. The adapter is disabled while a request runs and re-enabled on every
 * failure result. A global layout listener on the window's decor view estimates the soft keyboard
 * height. updateContentOffsetForVisibleKeyboard uses that height to shift the list up so the
 * focused EditText stays above the keyboard. onResume and onPause report view entry and exit, with
 * the time spent and the next screen name set by the login and back paths.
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

import com.eldarex.projectreader.Adapters.RegisterAdapter;
import com.eldarex.projectreader.DataModels.RegisterModel;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.RegisterCallbacks.RegisterAdapterCallback;
import com.eldarex.projectreader.LoginActivity;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;
import com.eldarex.projectreader.Web.APIMethods;
import com.eldarex.projectreader.Web.MySewnetAccount;
import com.eldarex.projectreader.Web.UserManager;
import com.eldarex.projectreader.Web.WebCallbacks.LoginCallback;
import com.eldarex.projectreader.Web.WebCallbacks.RegisterCallBack;

import java.util.ArrayList;
import java.util.Date;

public class RegisterFragment extends Fragment {
    private RegisterAdapter registerAdapter;
    private RecyclerView registerRecyclerView;
    /**
     * Keyboard height in pixels, as last estimated by the layout listener; 0 means hidden, which
     * resets the list offset to 0.
     */
    private int keyboardHeight;

    /**
     * Cleared in onResume, then set to the project selector on successful login or to the login
     * view by onBackPressed, and reported by onPause.
     */
    private String lastScreenNameForAnalytics = "";
    private long startTime;

    //Keyboard listener
    private View decorView;
    /**
     * Kept so onDestroyView can detach it. It is registered on the activity window's decor view,
     * not on this fragment's own view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Starts at 0 so the list sits at its normal position until the listener sees the keyboard
        // open.
        keyboardHeight = 0;
        setupRecyclerView(view);
        setupKeyboardListener();
    }

    private void setupRecyclerView(View view) {
        registerAdapter = new RegisterAdapter(getActivity(), registerAdapterCallback);
        registerRecyclerView = (RecyclerView) view.findViewById(R.id.register_recycler_view);
        registerRecyclerView.setAdapter(registerAdapter);
        registerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        registerRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // A touch that starts on the list hides the keyboard. Returning false leaves the event to
        // the RecyclerView, so scrolling and taps still work.
        registerRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    GlobalMethods.hideKeyboard(getView(), getActivity());
                }
                return false;
            }
        });
    }

    private void setupKeyboardListener() {
        // The decor view covers the whole window, so its visible display frame shrinks when the
        // soft keyboard takes space.
        decorView = getActivity().getWindow().getDecorView();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            final Rect windowVisibleDisplayFrame = new Rect();
            // Zero until the first layout pass, so that pass only records a baseline height.
            private int lastVisisbleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                // Retrieve visible rectangle inset of application view.
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                //Height of the currently visible display frame
                int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                //If this is the first spawn, do nothing
                if (lastVisisbleDecorViewHeight != 0 && isVisible()) {
                    //Check if the visible height shrank by more than the threshold
                    if (lastVisisbleDecorViewHeight > visibleDecorViewHeight + GlobalMethods.convertDpToPixel(getActivity(), 150).intValue()) {
                        //Now we know the keyboard is up
                        keyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;
                    } else if (lastVisisbleDecorViewHeight + GlobalMethods.convertDpToPixel(getActivity(), 150).intValue() < visibleDecorViewHeight) {
                        //Now we know the keyboard is down
                        keyboardHeight = 0;
                    }
                }
                //Remember the current visible height for the next layout pass
                lastVisisbleDecorViewHeight = visibleDecorViewHeight;

                // Runs on every layout pass, so the offset also follows focus and size changes.
                // Example, assuming 150dp converts to 450px: a drop from 1920 to 1100 exceeds 1100
                // + 450. keyboardHeight then becomes the decor height minus the visible bottom. A
                // rise of more than 450 resets it to 0, and smaller changes keep the old value.
                updateContentOffsetForVisibleKeyboard();
            }
        };
        // Registered once per onViewCreated and removed in onDestroyView.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * A field initialiser, so it exists before setupRecyclerView passes it to the adapter.
     */
    private RegisterAdapterCallback registerAdapterCallback = new RegisterAdapterCallback() {
        @Override
        public void onEditTextHasFocus(int inputType) {
            // A focus change re-runs the offset so the newly focused field is measured against the
            // current keyboard height.
            updateContentOffsetForVisibleKeyboard();
        }

        @Override
        public void onEditTextLostFocus(int inputType) {
            updateContentOffsetForVisibleKeyboard();
        }

        @Override
        public void onLoginButtonClick() {
            // Records the login view as the analytics destination before the pop removes this
            // fragment, so the onPause that follows reports it.
            onBackPressed();
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }

        @Override
        public void onRegisterButtonClick() {
            // The keyboard is hidden first so an alert or the disabled form is not covered by it.
            GlobalMethods.hideKeyboard(getView(), getActivity());
            final RegisterModel tempRegisterModel = registerAdapter.getRegisterModel();

            // Checks run in form order and stop at the first failure, so only one alert appears.
            // For example, a missing first name is reported before a bad email.
            if (!tempRegisterModel.isNameValid()) {
                GlobalMethods.createAlertDialog(getActivity(), null, getString(R.string.register_missing_firstname)).show();
                return;
            }

            if (!tempRegisterModel.isLastNameValid()) {
                GlobalMethods.createAlertDialog(getActivity(), null, getString(R.string.register_missing_lastname)).show();
                return;
            }

            if (!tempRegisterModel.isEmailAddressValid()) {
                GlobalMethods.createAlertDialog(getActivity(), null, getString(R.string.register_invalid_email)).show();
                return;
            }

            if (!tempRegisterModel.isPasswordValid()) {
                GlobalMethods.createAlertDialog(getActivity(), null, getString(R.string.register_invalid_password)).show();
                return;
            }

            // Disabling the adapter blocks repeat submissions until a failure result re-enables
            // it. runOnUiThread runs this at once when already on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    registerAdapter.setDisabled(true);
                    sendRegistrationRequest(tempRegisterModel.getName(), tempRegisterModel.getLastName(), tempRegisterModel.getEmailAddress(), tempRegisterModel.getPassword(), tempRegisterModel.getConfirmPassword());
                }
            });
        }
    };

    /**
     * Moves the whole RecyclerView up by how far the focused EditText, plus a 30dp margin, reaches
     * below the area above the keyboard. Keyboard height 0 resets Y to 0. A missing view or focus
     * outside an EditText leaves Y unchanged.
     */
    private void updateContentOffsetForVisibleKeyboard() {
        if(keyboardHeight == 0) {
            registerRecyclerView.setY(0);
            return;
        }
        if(getView() == null) return;
        // Example: a view height of 1800 and a keyboard of 800 leave 1000px. A field with top 900
        // and height 120, plus a 90px margin, ends at 1110. The overlap is -110, so the list moves
        // up 110px.
        int visibleScreenHeight = getView().getHeight() - keyboardHeight;
        View currentlyActiveEditText = getActivity().getCurrentFocus();

        //Check if a valid edittext is selected
        if (!(currentlyActiveEditText instanceof EditText)) return;

        // Retrieve the edittext's rect relative to the fragment view
        Rect tempRect = GlobalMethods.getRectOfViewRelativeToView(getActivity(), currentlyActiveEditText, getView());

        // Check how much the edittext overlaps
        int overlap = visibleScreenHeight - (tempRect.top + tempRect.height() + GlobalMethods.convertDpToPixel(getActivity(), 30).intValue());
        // A positive overlap means the field already clears the keyboard. Zero falls through and
        // also gives Y 0, since -abs(0) is 0.
        if (overlap > 0) {
            registerRecyclerView.setY(0);
            return;
        }
        int contentOffSet = -Math.abs(overlap);
        // Shift view content up
        registerRecyclerView.setY(contentOffSet);
    }

    /** Analytics */
    public long getTimeSpend(long startTime) {
        // Whole seconds by integer division, matching the seconds stored by setStartTime.
        long endTime = System.currentTimeMillis() / 1000;
        return endTime - startTime;
    }

    public void setStartTime() {
        this.startTime = 0;
        this.startTime = System.currentTimeMillis() / 1000;
    }

    /** Registration */
    private void sendRegistrationRequest(final String name, final String lastName, final String emailAddress, String password, String confirmPassword) {

        // The result is handled on the UI thread through runOnUiThread. A null activity means the
        // fragment is detached, and the result is dropped.
        APIMethods.registerToMySewnet(getActivity(), name, lastName, emailAddress, password, confirmPassword, new RegisterCallBack() {
            @Override
            public void response(final boolean success, final ArrayList<String> errors) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            String errorTitle = "";
                            String errorMessage = "";
                            // Only the first error code is mapped, compared ignoring case with
                            // each constant's toString. An empty error list shows no dialog but
                            // still re-enables the form.
                            if (errors.size() > 0) {
                                String errorCode = errors.get(0);
                                if (errorCode.equalsIgnoreCase(Constants.IAMError.EmailMissing.toString())) {
                                    errorMessage = getString(R.string.iam_error_register_email_missing);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.PasswordMissing.toString())) {
                                    errorMessage = getString(R.string.iam_error_register_password_missing);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.PaswordNotSet.toString())) {
                                    errorMessage = getString(R.string.iam_error_password_notset);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.InvalidEmail.toString())) {
                                    errorMessage = getString(R.string.iam_error_email_invalid);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.CredentialsInvalid.toString())) {
                                    errorMessage = getString(R.string.iam_error_credentials_invalid);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.EmailAlreadyInUse.toString())) {
                                    errorMessage = getString(R.string.iam_error_email_already_in_use);
                                    // Email-in-use is the only register error that also sends an
                                    // analytics event.
                                    APIAnalyticsMethods.accountAlreadyExists(getContext());
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.PasswordInvalidLength.toString())) {
                                    errorMessage = getString(R.string.iam_error_password_invalid_length);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.PasswordMissMatch.toString())) {
                                    errorMessage = getString(R.string.iam_error_password_missmatch);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.FirstNameMissing.toString())) {
                                    errorMessage = getString(R.string.iam_error_firstname_missing);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.LastNameMissing.toString())) {
                                    errorMessage = getString(R.string.iam_error_lastname_missing);
                                } else if (errorCode.equalsIgnoreCase(Constants.NetworkManagerError.NoInternetError.toString())) {
                                    errorMessage = getString(R.string.error_networkmanager_no_internet_connection);
                                } else if (errorCode.equalsIgnoreCase(Constants.NetworkManagerError.ParseError.toString())) {
                                    errorMessage = getString(R.string.error_networkmanager_parse);
                                } else if (errorCode.equalsIgnoreCase(Constants.NetworkManagerError.InternalError.toString())) {
                                    // Internal errors are the only ones given a title; all others
                                    // pass an empty title.
                                    errorTitle = getString(R.string.error_internal_title);
                                    errorMessage = getString(R.string.error_internal_message);
                                } else {
                                    errorMessage = getString(R.string.unspecified_error);
                                }
                                // Create and display the AlertDialog
                                GlobalMethods.createAlertDialog(getActivity(), errorTitle, errorMessage).show();
                            }
                            // Re-enabled on every failure, with or without a dialog, so the user
                            // can correct and resend.
                            registerAdapter.setDisabled(false);
                        } else {
                            // After registering, it logs in with the same email and password. The
                            // form stays disabled until the login result arrives.
                            APIAnalyticsMethods.userRegistered(getContext());
                            sendLoginRequest(emailAddress, password);
                        }
                    }
                });
            }
        });
    }

    /**
     * Logging in
     **/
    private void sendLoginRequest(final String emailAddress, final String password) {

        // Like registration, the response is handed to the UI thread and ignored once the fragment
        // has no activity.
        APIMethods.loginToMySewnet(getActivity(), emailAddress, password, new LoginCallback() {
            @Override
            public void response(final boolean success, final String sessionToken, final long session_expire, final ArrayList<String> errors) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!success) {
                            String errorTitle = "";
                            String errorMessage = "";

                            // Same first-error mapping as registration, but with login-specific
                            // texts for missing fields and without the register-only codes.
                            if (errors.size() > 0) {
                                String errorCode = errors.get(0);
                                if (errorCode.equalsIgnoreCase(Constants.IAMError.EmailMissing.toString())) {
                                    errorMessage = getString(R.string.iam_error_login_email_missing);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.PasswordMissing.toString())) {
                                    errorMessage = getString(R.string.iam_error_login_password_missing);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.PaswordNotSet.toString())) {
                                    errorMessage = getString(R.string.iam_error_password_notset);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.InvalidEmail.toString())) {
                                    errorMessage = getString(R.string.iam_error_email_invalid);
                                } else if (errorCode.equalsIgnoreCase(Constants.IAMError.CredentialsInvalid.toString())) {
                                    errorMessage = getString(R.string.iam_error_credentials_invalid);
                                } else if (errorCode.equalsIgnoreCase(Constants.NetworkManagerError.NoInternetError.toString())) {
                                    errorMessage = getString(R.string.error_networkmanager_no_internet_connection);
                                } else if (errorCode.equalsIgnoreCase(Constants.NetworkManagerError.ParseError.toString())) {
                                    errorMessage = getString(R.string.error_networkmanager_parse);
                                } else if (errorCode.equalsIgnoreCase(Constants.NetworkManagerError.InternalError.toString())) {
                                    errorTitle = getString(R.string.error_internal_title);
                                    errorMessage = getString(R.string.error_internal_message);
                                } else {
                                    errorMessage = getString(R.string.unspecified_error);
                                }
                                // Create and display the AlertDialog
                                GlobalMethods.createAlertDialog(getActivity(), errorTitle, errorMessage).show();
                            }
                            registerAdapter.setDisabled(false);
                        } else {
                            // Set before loadMain, so the onPause caused by leaving reports the
                            // project selector as the next screen.
                            lastScreenNameForAnalytics = getString(R.string.tracked_view_project_selector);
                            //Login was succesfull
                            Date date = new Date();
                            // The session token and expiry from the response are stored with the
                            // current time in an account object, which is passed to UserManager.
                            MySewnetAccount myAccount = new MySewnetAccount(emailAddress, sessionToken, session_expire, date);
                            new UserManager(getActivity(), myAccount);
                            ((LoginActivity) getActivity()).loadMain();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume so a destination from an earlier pause is not reported again.
        lastScreenNameForAnalytics = "";
        ((LoginActivity) getActivity()).setCurrentView(getString(R.string.tracked_view_register));
        setStartTime();
        APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_register));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The time spent is measured from the setStartTime call in onResume and cast to int for
        // the report.
        APIAnalyticsMethods.viewExited(getContext(), getContext().getString(R.string.tracked_view_register), lastScreenNameForAnalytics, (int) getTimeSpend(startTime));
    }

    @Override
    public void onDestroyView() {
        // The listener lives on the activity's decor view and calls into this fragment's views, so
        // it is removed with them. Setting it to null makes any later call skip the removal.
        if (decorView != null && onGlobalLayoutListener != null) {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
            onGlobalLayoutListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Does not navigate; it only records the login view as the analytics destination for the next
     * onPause.
     */
    public void onBackPressed() {
        lastScreenNameForAnalytics = getContext().getString(R.string.tracked_view_login);
    }
}

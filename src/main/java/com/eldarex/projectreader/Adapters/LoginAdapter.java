/*
 * Drives a fixed five-row login form in a RecyclerView: a header, an email field, a password
 * field, a login button and a register link. getItemViewType maps each row position to a view
 * type, and onCreateViewHolder inflates one layout per type. onBindViewHolder then fills each
 * holder from the shared LoginModel and the viewDisabled flag. Text typed into the two fields
 * flows back through the edit-text callback into that same LoginModel, which the host reads with
 * getLoginModel. Clicks and focus changes go to the optional LoginAdapterCallback, and setDisabled
 * rebinds every row to lock the button and register link while the progress bar shows.
 */
package com.eldarex.projectreader.Adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldarex.projectreader.Adapters.LoginViewHolders.LoginButtonViewHolder;
import com.eldarex.projectreader.Adapters.LoginViewHolders.LoginEditTextViewHolder;
import com.eldarex.projectreader.Adapters.LoginViewHolders.LoginHeaderViewHolder;
import com.eldarex.projectreader.Adapters.LoginViewHolders.LoginRegisterViewHolder;
import com.eldarex.projectreader.DataModels.LoginModel;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.LoginCallbacks.LoginAdapterCallback;
import com.eldarex.projectreader.Interfaces.LoginCallbacks.LoginButtonViewHolderCallback;
import com.eldarex.projectreader.Interfaces.LoginCallbacks.LoginEditTextViewHolderCallback;
import com.eldarex.projectreader.R;

/**
 * This recycler view adapter inflates custom views that display/edit a users login information
 */
public class LoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for strings, colors, fonts and keyboard helpers during binding and in the callbacks,
     * and also handed to the button holder.
     */
    private Context context;
    /**
     * Holds the entered credentials and starts as two empty strings. Every text change updates it,
     * and every bind writes it back into the fields, so a recycled or refreshed row keeps what the
     * user typed.
     */
    private LoginModel loginModel;
    /**
     * May be null, and every forward to it is null-checked. With null, login, register and focus
     * events are simply dropped.
     */
    @Nullable
    private LoginAdapterCallback loginAdapterCallback;
    /**
     * When true, the next bind disables the login button, shows its progress bar and makes the
     * register link unclickable. Only setDisabled changes it.
     */
    private boolean viewDisabled;
    /**
     * These view-type ids are returned by getItemViewType and switched on in onCreateViewHolder,
     * so both methods must stay in agreement.
     */
    private final int TYPE_LOGIN_HEADER = 0;
    private final int TYPE_LOGIN_EDIT_TEXT = 1;
    private final int TYPE_LOGIN_BUTTON = 2;
    private final int TYPE_LOGIN_REGISTER_TEXT_VIEW = 3;

    /**
     * The model starts empty and the view starts enabled; the callback may be null.
     */
    public LoginAdapter(Context context, @Nullable LoginAdapterCallback callback) {
        this.context = context;
        this.loginAdapterCallback = callback;
        viewDisabled = false;
        loginModel = new LoginModel("", "");
    }

    @Override
    public int getItemCount() {
        // This count matches positions 0 to 4 in getItemViewType. Adding a row means changing
        // this, that switch, and the position switches in onBindViewHolder and onTextChanged.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Positions 1 and 2 share the edit-text type; binding decides which field each one is. For
        // example, position 2 gets the password hint and the masked input type.
        switch(position){
            case 0:
                viewType = TYPE_LOGIN_HEADER;
                break;
            case 1:
                viewType = TYPE_LOGIN_EDIT_TEXT;
                break;
            case 2:
                viewType = TYPE_LOGIN_EDIT_TEXT;
                break;
            case 3:
                viewType = TYPE_LOGIN_BUTTON;
                break;
            case 4:
                viewType = TYPE_LOGIN_REGISTER_TEXT_VIEW;
                break;
            default:
                // Not reached while getItemCount returns 5; it falls back to the header type.
                viewType=TYPE_LOGIN_HEADER;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This stays null only for a view type outside the four handled cases.
        RecyclerView.ViewHolder viewHolder = null;
        View inflateLayout;
        switch(viewType){
            case TYPE_LOGIN_HEADER:
                inflateLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.login_header_view_holder, parent, false);
                viewHolder = new LoginHeaderViewHolder(inflateLayout);
                break;
            case TYPE_LOGIN_EDIT_TEXT:
                inflateLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.login_edit_text_view_holder, parent, false);
                // One callback object serves both edit-text rows and receives the row position to
                // tell email from password.
                viewHolder = new LoginEditTextViewHolder(inflateLayout, loginEditTextViewHolderCallback);
                break;
            case TYPE_LOGIN_BUTTON:
                inflateLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.login_button_view_holder, parent, false);
                // The button holder reports clicks through loginButtonViewHolderCallback, which
                // turns them into onLoginButtonClick on the host.
                viewHolder = new LoginButtonViewHolder(inflateLayout, context, loginButtonViewHolderCallback);
                break;
            case TYPE_LOGIN_REGISTER_TEXT_VIEW:
                inflateLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.login_register_view_holder, parent, false);
                viewHolder = new LoginRegisterViewHolder(inflateLayout);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof LoginHeaderViewHolder) {
            LoginHeaderViewHolder headerViewHolder = ((LoginHeaderViewHolder)holder);
            headerViewHolder.mySewnetLogoImageView.setImageResource(R.mipmap.mysewnet_logo);
            headerViewHolder.mySewnetLogoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The info string resource is a format pattern, and its placeholder is filled with the
            // app name.
            String infoText = String.format(context.getResources().getString(R.string.login_mysewnet_info_text), context.getResources().getString(R.string.app_name));
            headerViewHolder.loginInfoTextView.setText(infoText);
            headerViewHolder.loginInfoTextView.setTypeface(FlavorUtils.getRegularFont(context));

            // The flavor check in GlobalMethods picks white text for one flavor and black for the
            // other.
            if(GlobalMethods.inPfaff()) {
                headerViewHolder.loginInfoTextView.setTextColor(context.getResources().getColor(R.color.white));
            }
            else {
                headerViewHolder.loginInfoTextView.setTextColor(context.getResources().getColor(R.color.black));
            }
        } else if(holder instanceof LoginEditTextViewHolder) {
            LoginEditTextViewHolder loginEditTextViewHolder = ((LoginEditTextViewHolder)holder);
            loginEditTextViewHolder.loginInfoEditText.setTypeface(FlavorUtils.getRegularFont(context));
            // Text is reset from the model on every bind, so a recycled holder never shows the
            // other field's content.
            switch(position) {
                case 1:
                    loginEditTextViewHolder.loginInfoEditText.setText(loginModel.getEmailAddress());
                    loginEditTextViewHolder.loginInfoEditText.setHint(context.getResources().getString(R.string.email_address));
                    loginEditTextViewHolder.loginInfoEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    // This shows an email keyboard with a Next action that moves focus on to the
                    // password row.
                    loginEditTextViewHolder.loginInfoEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case 2:
                    loginEditTextViewHolder.loginInfoEditText.setText(loginModel.getPassword());
                    loginEditTextViewHolder.loginInfoEditText.setHint(context.getResources().getString(R.string.password));
                    loginEditTextViewHolder.loginInfoEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    // The password variation masks the characters, and Done ends input on the last
                    // field.
                    loginEditTextViewHolder.loginInfoEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                default:
                    break;
            }
        } else if(holder instanceof LoginButtonViewHolder) {
            LoginButtonViewHolder loginButtonViewHolder = ((LoginButtonViewHolder)holder);
            loginButtonViewHolder.loginButton.setText(context.getResources().getString(R.string.login));
            loginButtonViewHolder.loginButton.setTypeface(FlavorUtils.getRegularFont(context));
            // In the disabled state the button can't be clicked and the progress bar is visible;
            // the enabled branch reverses both. In the other flavor the text color stays black in
            // both states.
            if(viewDisabled) {
                loginButtonViewHolder.loginButton.setEnabled(false);

                if(GlobalMethods.inPfaff()) {
                    loginButtonViewHolder.loginButton.setTextColor(context.getResources().getColor(R.color.pfaffblue_highlighted));
                }
                else {
                    loginButtonViewHolder.loginButton.setTextColor(context.getResources().getColor(R.color.black));
                }

                loginButtonViewHolder.loginProgressBar.setVisibility(View.VISIBLE);
            } else {
                loginButtonViewHolder.loginButton.setEnabled(true);

                if(GlobalMethods.inPfaff()) {
                    loginButtonViewHolder.loginButton.setTextColor(context.getResources().getColor(R.color.pfaffblue));
                }
                else {
                    loginButtonViewHolder.loginButton.setTextColor(context.getResources().getColor(R.color.black));
                }

                loginButtonViewHolder.loginProgressBar.setVisibility(View.GONE);
            }
        } else if (holder instanceof LoginRegisterViewHolder) {
            LoginRegisterViewHolder loginRegisterViewHolder = ((LoginRegisterViewHolder)holder);
            loginRegisterViewHolder.registerTextView.setTypeface(FlavorUtils.getRegularFont(context));

            // The highlighted phrase is searched for inside the full register sentence, so only
            // that part becomes the clickable link.
            String registerMessage = context.getResources().getString(R.string.login_register_highlighted);

            String baseText = context.getResources().getString(R.string.login_register);

            Spannable textWithHighlight = new SpannableString(baseText);
            // A tap on the span calls onRegisterButtonClick when a host callback exists.
            // updateDrawState keeps the link color but turns the underline off.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (loginAdapterCallback != null) {
                        loginAdapterCallback.onRegisterButtonClick();
                    }
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            // set up the start/end in case the string doesn't contain the extra text
            int start = baseText.indexOf(registerMessage);
            // For example, a 20-character base text holding an 8-character phrase at index 12
            // gives start 12 and end 20. If the phrase is missing, indexOf returns -1 and end
            // becomes the phrase length minus one, which the check below replaces.
            int end = baseText.indexOf(registerMessage) + registerMessage.length();
            // if the base text doesn't contain the register message, then highlight the entire
            // string as the clickable span
            if(start < 0) {
                start = 0;
                end = baseText.length();
            }

            // set the clickable span
            textWithHighlight.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span is built anew on every bind, so the click handler always reads the current
            // loginAdapterCallback field.
            loginRegisterViewHolder.registerTextView.setText(textWithHighlight);

            if(viewDisabled) {
                // With no movement method the TextView doesn't pass taps to the ClickableSpan, so
                // the link does nothing while disabled. Its color also switches to a dimmed shade.
                loginRegisterViewHolder.registerTextView.setMovementMethod(null);

                if(GlobalMethods.inPfaff()) {
                    loginRegisterViewHolder.registerTextView.setLinkTextColor(context.getResources().getColor(R.color.pfaffblue_highlighted));
                }
                else {
                    loginRegisterViewHolder.registerTextView.setLinkTextColor(context.getResources().getColor(R.color.husqvarna_viking_red_disabled));
                }
            }
            else {
                // LinkMovementMethod routes taps to the ClickableSpan. It has to be set again on
                // every enabled bind, because a disabled bind of the same holder cleared it.
                loginRegisterViewHolder.registerTextView.setMovementMethod(LinkMovementMethod.getInstance());

                if(GlobalMethods.inPfaff()) {
                    loginRegisterViewHolder.registerTextView.setLinkTextColor(context.getResources().getColor(R.color.pfaffblue));
                }
                else {
                    loginRegisterViewHolder.registerTextView.setLinkTextColor(context.getResources().getColor(R.color.red_text_color_husqvarna));
                }
            }
        }
    }

    /**
     * Stores the flag and rebinds all five rows, so the button, progress bar and register link all
     * reflect the new state together.
     */
    public void setDisabled(boolean disabled) {
        this.viewDisabled = disabled;
        notifyDataSetChanged();
    }

    /**
     * Returns the current login model stored in the adapter, which holds the login credentials
     * entered in the login fields.
     */
    public LoginModel getLoginModel() {
        // Returns the adapter's own instance, so the caller's reference keeps changing as the user
        // goes on typing.
        return this.loginModel;
    }

    /**
     * Turns the button holder's click into onLoginButtonClick on the host; the click is ignored
     * when no host callback was given.
     */
    private LoginButtonViewHolderCallback loginButtonViewHolderCallback = new LoginButtonViewHolderCallback() {
        @Override
        public void onClick() {
            if (loginAdapterCallback != null) {
                loginAdapterCallback.onLoginButtonClick();
            }
        }
    };

    /**
     * Both edit-text rows share this object, and each method receives the row position: 1 is email
     * and 2 is password.
     */
    private LoginEditTextViewHolderCallback loginEditTextViewHolderCallback = new LoginEditTextViewHolderCallback() {
        @Override
        public void onHasFocus(View view, int position) {
            // The keyboard is shown before the host hears about the focus, and onLostFocus
            // likewise hides it before notifying the host.
            GlobalMethods.showKeyboard(view, context);

            if (loginAdapterCallback != null) {
                loginAdapterCallback.onEditTextHasFocus(position);
            }
        }

        @Override
        public void onLostFocus(View view, int position) {
            GlobalMethods.hideKeyboard(view, context);

            if (loginAdapterCallback != null) {
                loginAdapterCallback.onEditTextLostFocus(position);
            }
        }

        @Override
        public void onTextChanged(EditText editText, int position, String newText) {
            // Positions other than 1 and 2 are ignored, so only the two edit-text rows write to
            // the model.
            switch(position) {
                case 1:
                    loginModel.setEmailAddress(newText);

                    // The model is updated whatever the text is. The color only flags a bad
                    // address: red when the text is non-empty and fails
                    // GlobalMethods.isValidEmail, black otherwise. That way an empty field shows
                    // no error.
                    if(newText.isEmpty()) {
                        editText.setTextColor(context.getResources().getColor(R.color.black));
                    } else if(!GlobalMethods.isValidEmail(newText)) {
                        editText.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        editText.setTextColor(context.getResources().getColor(R.color.black));
                    }
                    break;
                case 2:
                    // The password is stored as typed, with no checks and no color feedback.
                    loginModel.setPassword(newText);
                    break;
                default:
                    break;
            }
        }
    };
}

/*
 * Builds an eight-row registration form in a RecyclerView: a header, five text fields, a register
 * button and a login link, each row chosen by its fixed adapter position. Text the user types
 * reaches the edit-text callback built in the constructor, which stores it in one shared
 * RegisterModel by position. onBindViewHolder reads the model back, so a recycled field shows what
 * was typed. Button clicks, focus changes and login-link taps are forwarded to the optional
 * RegisterAdapterCallback. setDisabled flips one flag and rebinds every row, which greys the
 * button, shows its progress bar and makes the login link unclickable until it is called again
 * with false.
 */
package com.eldarex.projectreader.Adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldarex.projectreader.Adapters.RegisterViewHolders.RegisterButtonViewHolder;
import com.eldarex.projectreader.Adapters.RegisterViewHolders.RegisterEditTextViewHolder;
import com.eldarex.projectreader.Adapters.RegisterViewHolders.RegisterHeaderViewHolder;
import com.eldarex.projectreader.Adapters.RegisterViewHolders.RegisterLoginViewHolder;
import com.eldarex.projectreader.DataModels.RegisterModel;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.RegisterCallbacks.RegisterAdapterCallback;
import com.eldarex.projectreader.Interfaces.RegisterCallbacks.RegisterButtonViewHolderCallback;
import com.eldarex.projectreader.Interfaces.RegisterCallbacks.RegisterEditTextViewHolderCallback;
import com.eldarex.projectreader.R;

public class RegisterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder, so the
     * two methods must agree on these four values.
     */
    private final int TYPE_REGISTER_HEADER = 0;
    private final int TYPE_REGISTER_EDIT_TEXT = 1;
    private final int TYPE_REGISTER_BUTTON = 2;
    private final int TYPE_REGISTER_LOGIN_TEXT_VIEW = 3;

    private Context context;
    /**
     * May be null, so every forward to it below is guarded and a missing callback just drops the
     * event.
     */
    @Nullable
    private RegisterAdapterCallback registerAdapterCallback;
    /**
     * Holds the current text of all five fields; starts as five empty strings so binding before
     * any typing shows blank fields instead of null.
     */
    private RegisterModel registerModel;

    /**
     * Built once in the constructor and handed to every holder of its type, so all holders share
     * the same handler instances.
     */
    private RegisterButtonViewHolderCallback registerButtonViewHolderCallback;
    private RegisterEditTextViewHolderCallback registerEditTextViewHolderCallback;

    /**
     * Read only while binding, so a change takes effect only after a rebind, which setDisabled
     * triggers.
     */
    private boolean viewDisabled;

    public RegisterAdapter(Context context, @Nullable RegisterAdapterCallback registerAdapterCallback){
        this.context = context;
        this.registerAdapterCallback = registerAdapterCallback;

        this.viewDisabled = false;
        this.registerModel = new RegisterModel("", "", "", "", "");

        // Button taps go straight to the outer callback; the adapter itself does no validation
        // before forwarding.
        registerButtonViewHolderCallback = new RegisterButtonViewHolderCallback() {
            @Override
            public void onClick() {
                if (registerAdapterCallback != null) {
                   registerAdapterCallback.onRegisterButtonClick();
                }
            }
        };

        // Focus gain shows the soft keyboard and focus loss hides it before the outer callback is
        // told, passing the field's position as its id.
        registerEditTextViewHolderCallback = new RegisterEditTextViewHolderCallback() {
            @Override
            public void onHasFocus(View v, int editTextId) {
                GlobalMethods.showKeyboard(v, context);
                if (registerAdapterCallback != null)
                    registerAdapterCallback.onEditTextHasFocus(editTextId);
            }

            @Override
            public void onLostFocus(View v, int editTextId) {
                GlobalMethods.hideKeyboard(v, context);
                if (registerAdapterCallback != null)
                    registerAdapterCallback.onEditTextLostFocus(editTextId);
            }

            @Override
            public void onTextChanged(EditText editText, int editTextId, String s) {

                // editTextId is the adapter position of the field
                switch (editTextId){
                    // Positions 1 to 5 map to name, last name, email, password and confirm
                    // password, the same order onBindViewHolder uses; any other id changes
                    // nothing.
                    case 1:
                        registerModel.setName(s);
                        break;
                    case 2:
                        registerModel.setLastName(s);
                        break;
                    case 3:
                            registerModel.setEmail(s);

                        // Email text is recoloured on each change: empty and valid input stay
                        // black, and only a non-empty value that fails the email check turns red.
                        if (s.isEmpty()){
                            editText.setTextColor(context.getResources().getColor(R.color.black));
                        }else if (!GlobalMethods.isValidEmail(s)){
                            editText.setTextColor(context.getResources().getColor(R.color.red));
                        }else
                            editText.setTextColor(context.getResources().getColor(R.color.black));
                        break;
                    case 4:
                        registerModel.setPassword(s);
                        break;
                    case 5:
                        registerModel.setConfirmPassword(s);
                        break;
                }
            }
        };
    }

    /**
     * Row layout is fixed by position: 0 is the header, 1 to 5 are text fields, 6 is the button
     * and 7 is the login text; any other position falls back to the header type.
     */
    @Override
    public int getItemViewType(int position) {

        switch (position){
            case 0:
                return TYPE_REGISTER_HEADER;
            case 1:
                return TYPE_REGISTER_EDIT_TEXT;
            case 2:
                return TYPE_REGISTER_EDIT_TEXT;
            case 3:
                return TYPE_REGISTER_EDIT_TEXT;
            case 4:
                return TYPE_REGISTER_EDIT_TEXT;
            case 5:
                return TYPE_REGISTER_EDIT_TEXT;
            case 6:
                return TYPE_REGISTER_BUTTON;
            case 7:
                return TYPE_REGISTER_LOGIN_TEXT_VIEW;
            default:
                return TYPE_REGISTER_HEADER;
        }

    }

    /**
     * Inflates the layout for the requested type and injects the shared callback into edit-text
     * and button holders; header and login holders get none because their wiring happens in
     * onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType){
            case TYPE_REGISTER_HEADER:

                View registerHeaderLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_header_view_holder, parent, false);
                return new RegisterHeaderViewHolder(registerHeaderLayout);

            case TYPE_REGISTER_EDIT_TEXT:

                View registerEditTextLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_edit_text_view_holder, parent, false);
                RegisterEditTextViewHolder registerEditTextViewHolder = new RegisterEditTextViewHolder(registerEditTextLayout, registerEditTextViewHolderCallback);

                return registerEditTextViewHolder;

            case TYPE_REGISTER_BUTTON:

                View registerButtonLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_button_view_holder, parent, false);
                return new RegisterButtonViewHolder(registerButtonLayout, context, registerButtonViewHolderCallback);

            case TYPE_REGISTER_LOGIN_TEXT_VIEW:

                View registerTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_login_view_holder, parent, false);
                return new RegisterLoginViewHolder(registerTextView);
        }

        // Reached only for a type code outside the four declared above.
        return null;
    }

    /**
     * Dispatches on the holder's class, not on position, then uses position only inside the
     * edit-text branch to decide which field is shown.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RegisterHeaderViewHolder){

            RegisterHeaderViewHolder headerViewHolder = (RegisterHeaderViewHolder) holder;
            headerViewHolder.mySewnetLogoImageView.setImageResource(R.mipmap.mysewnet_logo);
            headerViewHolder.mySewnetLogoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            headerViewHolder.registerInfoTextView.setText(context.getResources().getString(R.string.register_info));
            headerViewHolder.registerInfoTextView.setTypeface(FlavorUtils.getRegularFont(context));

            // Text colour depends on the app flavor check: white in one flavor, black otherwise,
            // for both header texts.
            if (GlobalMethods.inPfaff())
                headerViewHolder.registerInfoTextView.setTextColor(context.getResources().getColor(R.color.white));
            else
                headerViewHolder.registerInfoTextView.setTextColor(context.getResources().getColor(R.color.black));

            // The asterisk prefix matches the asterisk appended to each field hint, marking all
            // five fields as required.
            headerViewHolder.requiredFieldsTextView.setText("*" + context.getResources().getString(R.string.register_required_fields));
            headerViewHolder.requiredFieldsTextView.setTypeface(FlavorUtils.getRegularFont(context));

            if (GlobalMethods.inPfaff())
                headerViewHolder.requiredFieldsTextView.setTextColor(context.getResources().getColor(R.color.white));
            else
                headerViewHolder.requiredFieldsTextView.setTextColor(context.getResources().getColor(R.color.black));

        }else if (holder instanceof RegisterEditTextViewHolder){

            RegisterEditTextViewHolder registerEditTextViewHolder = (RegisterEditTextViewHolder) holder;

            registerEditTextViewHolder.registerInfoEditText.setTypeface(FlavorUtils.getRegularFont(context));
            registerEditTextViewHolder.registerInfoEditText.setTextColor(context.getResources().getColor(R.color.black));

            // Every field first gets a 26 dp top margin; the first field then overrides it to 0 so
            // it sits right under the header.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) registerEditTextViewHolder.registerInfoEditText.getLayoutParams();
            layoutParams.topMargin = GlobalMethods.convertDpToPixel(context, 26).intValue();

            switch (position) {
                case 1:

                    layoutParams.topMargin = 0;

                    // Text is restored from the model on every bind, which keeps values when a
                    // scrolled-off field's holder is reused for another position.
                    registerEditTextViewHolder.registerInfoEditText.setText(registerModel.getName());

                    registerEditTextViewHolder.registerInfoEditText.setHint((context.getResources().getString(R.string.register_firstname_placeholder) + "*"));

                    // NEXT on the first four fields and DONE on the last sets the keyboard action
                    // key for each field.
                    registerEditTextViewHolder.registerInfoEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    registerEditTextViewHolder.registerInfoEditText.setInputType(InputType.TYPE_CLASS_TEXT);

                    break;

                case 2:

                    registerEditTextViewHolder.registerInfoEditText.setText(registerModel.getLastName());

                    registerEditTextViewHolder.registerInfoEditText.setHint((context.getResources().getString(R.string.register_lastname_placeholder) + "*"));

                    registerEditTextViewHolder.registerInfoEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    registerEditTextViewHolder.registerInfoEditText.setInputType(InputType.TYPE_CLASS_TEXT);

                   break;

                case 3:

                    registerEditTextViewHolder.registerInfoEditText.setText(registerModel.getEmailAddress());

                    registerEditTextViewHolder.registerInfoEditText.setHint((context.getResources().getString(R.string.register_email_placeholder) + "*"));

                    registerEditTextViewHolder.registerInfoEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    // The email variation lets the keyboard offer an email layout; it does not
                    // validate anything, validation happens in onTextChanged.
                    registerEditTextViewHolder.registerInfoEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                    break;

                case 4:

                    registerEditTextViewHolder.registerInfoEditText.setText(registerModel.getPassword());

                    registerEditTextViewHolder.registerInfoEditText.setHint((context.getResources().getString(R.string.register_password_placeholder) + "*"));

                    registerEditTextViewHolder.registerInfoEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    // Password variation masks both the password and confirm fields.
                    registerEditTextViewHolder.registerInfoEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    break;

                case 5:

                    registerEditTextViewHolder.registerInfoEditText.setText(registerModel.getConfirmPassword());

                    registerEditTextViewHolder.registerInfoEditText.setHint((context.getResources().getString(R.string.register_confirm_password_placeholder) + "*"));

                    registerEditTextViewHolder.registerInfoEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    registerEditTextViewHolder.registerInfoEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    break;
            }

        }else if (holder instanceof RegisterButtonViewHolder){

            RegisterButtonViewHolder registerButtonViewHolder = (RegisterButtonViewHolder) holder;

            registerButtonViewHolder.registerButton.setText(context.getResources().getString(R.string.register_button));
            registerButtonViewHolder.registerButton.setTypeface(FlavorUtils.getRegularFont(context));

            // While disabled the button cannot be pressed, uses a highlighted or black text colour
            // depending on flavor, and its progress bar is shown; the else branch reverses all
            // three.
            if (viewDisabled){
                registerButtonViewHolder.registerButton.setEnabled(false);

                if (GlobalMethods.inPfaff())
                    registerButtonViewHolder.registerButton.setTextColor(context.getResources().getColor(R.color.pfaffblue_highlighted));
                else
                    registerButtonViewHolder.registerButton.setTextColor(context.getResources().getColor(R.color.black));

                registerButtonViewHolder.registerProgressBar.setVisibility(View.VISIBLE);

            }else {
                registerButtonViewHolder.registerButton.setEnabled(true);

                if (GlobalMethods.inPfaff())
                    registerButtonViewHolder.registerButton.setTextColor(context.getResources().getColor(R.color.pfaffblue));
                else
                    registerButtonViewHolder.registerButton.setTextColor(context.getResources().getColor(R.color.black));

                registerButtonViewHolder.registerProgressBar.setVisibility(View.GONE);
            }

        }else if (holder instanceof RegisterLoginViewHolder){

            RegisterLoginViewHolder registerLoginViewHolder = (RegisterLoginViewHolder) holder;

            registerLoginViewHolder.loginTextView.setTypeface(FlavorUtils.getRegularFont(context));

            String registerLoginHighlightedText = context.getResources().getString(R.string.register_log_in_highlighted);
            String registerLoginText = context.getResources().getString(R.string.register_back_to_login);

            // The login text is rebuilt as a new spannable on each bind, so the click span is
            // never added twice to the same text.
            Spannable spanloginable = new SpannableString(registerLoginText);

            // Taps on the span go to the outer callback's login handler; underlining is turned off
            // in updateDrawState so the link shows only through its colour.
            ClickableSpan loginClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    if (registerAdapterCallback != null)
                        registerAdapterCallback.onLoginButtonClick();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            int registerLogInHighlightedStartIndex = 0;
            int registerLogInHighlightedEndIndex = 0;

            // The clickable range is the first occurrence of the highlighted string inside the
            // full text: for example, full text "Back to Log in" and highlighted "Log in" give
            // start 8 and end 8 + 6 = 14.
            registerLogInHighlightedStartIndex = registerLoginText.indexOf(registerLoginHighlightedText);
            registerLogInHighlightedEndIndex = registerLoginText.indexOf(registerLoginHighlightedText) + registerLoginHighlightedText.length();

            // Highlighted part not found: make the whole text clickable
            if (registerLogInHighlightedStartIndex < 0) {
                registerLogInHighlightedStartIndex = 0;
                registerLogInHighlightedEndIndex = registerLoginText.length();
            }

            // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text were inserted at its edges.
            spanloginable.setSpan(loginClickableSpan, registerLogInHighlightedStartIndex, registerLogInHighlightedEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            registerLoginViewHolder.loginTextView.setText(spanloginable);

            if (viewDisabled) {
                // Removing the movement method stops the span from receiving taps while the form
                // is disabled; the span itself stays, so only the link colour changes visually.
                registerLoginViewHolder.loginTextView.setMovementMethod(null);

                if (GlobalMethods.inPfaff())
                    registerLoginViewHolder.loginTextView.setLinkTextColor(context.getResources().getColor(R.color.pfaffblue_highlighted));
                else
                    registerLoginViewHolder.loginTextView.setLinkTextColor(context.getResources().getColor(R.color.husqvarna_viking_red_disabled));

            }else {
                // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the
                // link would render but do nothing.
                registerLoginViewHolder.loginTextView.setMovementMethod(LinkMovementMethod.getInstance());

                if (GlobalMethods.inPfaff())
                    registerLoginViewHolder.loginTextView.setLinkTextColor(context.getResources().getColor(R.color.pfaffblue));
                else
                    registerLoginViewHolder.loginTextView.setLinkTextColor(context.getResources().getColor(R.color.red_text_color_husqvarna));
            }
        }
    }

    /**
     * Fixed at 8 to match the positions handled in getItemViewType and onBindViewHolder; changing
     * it requires updating both.
     */
    @Override
    public int getItemCount() {
        return 8;
    }

    /**
     * Rebinds all rows because the disabled state affects both the button row and the login row.
     */
    public void setDisabled(boolean disable){
        this.viewDisabled = disable;
        notifyDataSetChanged();
    }

    /**
     * Returns the live model the fields write into, not a snapshot, so a caller reading it at
     * submit time sees the latest typed values.
     */
    public RegisterModel getRegisterModel() {
        return registerModel;
    }
}

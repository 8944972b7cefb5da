/*
 * Holds one text field row of the login list. It reports the field's focus changes and each text
 * edit to a callback, tagged with the row's adapter position, so one callback can tell the fields
 * apart.
 */
package com.eldarex.projectreader.Adapters.LoginViewHolders;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.eldarex.projectreader.Interfaces.LoginCallbacks.LoginEditTextViewHolderCallback;
import com.eldarex.projectreader.R;

public class LoginEditTextViewHolder extends RecyclerView.ViewHolder {

    private LoginEditTextViewHolderCallback loginEditTextViewHolderCallback;

    public EditText loginInfoEditText;

    /**
     * The callback must not be null, because both listeners call it unchecked. The listeners
     * capture this final parameter, not the field, so reassigning the field later does not affect
     * them.
     */
    public LoginEditTextViewHolder(View itemView, final LoginEditTextViewHolderCallback loginEditTextViewHolderCallback) {

        super(itemView);

        this.loginEditTextViewHolderCallback = loginEditTextViewHolderCallback;

        loginInfoEditText = (EditText) itemView.findViewById(R.id.login_info_edit_text);

        loginInfoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    // getAdapterPosition() returns RecyclerView.NO_POSITION while the holder is
                    // unbound or an update is pending, so receivers should check the value before
                    // indexing.
                    loginEditTextViewHolderCallback.onLostFocus(v, getAdapterPosition());
                } else {
                    loginEditTextViewHolderCallback.onHasFocus(v, getAdapterPosition());
                }
            }
        });

        loginInfoEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, including text the adapter sets while binding, so
                // binding a value also reports it back.
                loginEditTextViewHolderCallback.onTextChanged(loginInfoEditText, getAdapterPosition(), s.toString());
            }
        });
    }
}

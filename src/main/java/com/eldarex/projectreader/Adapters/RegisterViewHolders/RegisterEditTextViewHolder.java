/*
 * Holds one text field row of the registration list. It passes the field's focus changes and edits
 * to an optional callback, along with the row's adapter position. When no callback is given, focus
 * changes and edits are ignored silently.
 */
package com.eldarex.projectreader.Adapters.RegisterViewHolders;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.eldarex.projectreader.Interfaces.RegisterCallbacks.RegisterEditTextViewHolderCallback;
import com.eldarex.projectreader.R;

public class RegisterEditTextViewHolder extends RecyclerView.ViewHolder {

    private RegisterEditTextViewHolderCallback registerEditTextViewHolderCallback;

    public EditText registerInfoEditText;

    /**
     * The listeners capture this final parameter rather than the field, so reassigning the field
     * later does not change what they call.
     */
    public RegisterEditTextViewHolder(View itemView, final @Nullable RegisterEditTextViewHolderCallback registerEditTextViewHolderCallback) {

        super(itemView);

        this.registerEditTextViewHolderCallback = registerEditTextViewHolderCallback;

        registerInfoEditText = (EditText) itemView.findViewById(R.id.register_info_edit_text);

        registerInfoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // With no callback, the focus change is dropped before any position is read.
                if (registerEditTextViewHolderCallback == null) {
                    return;
                }

                if (!hasFocus) {
                    // getAdapterPosition() can be RecyclerView.NO_POSITION while the holder is
                    // unbound or an update is pending. Callers should check it before using it as
                    // an index.
                    registerEditTextViewHolderCallback.onLostFocus(v, getAdapterPosition());
                } else {
                    registerEditTextViewHolderCallback.onHasFocus(v, getAdapterPosition());
                }
            }
        });

        registerInfoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires for programmatic setText during binding as well as for typing, so
                // binding a value also sends it to the callback.
                if (registerEditTextViewHolderCallback != null) {
                    registerEditTextViewHolderCallback.onTextChanged(registerInfoEditText, getAdapterPosition(), s.toString());
                }
            }
        });
    }
}

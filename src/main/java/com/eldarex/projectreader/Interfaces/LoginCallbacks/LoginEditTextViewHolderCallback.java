/*
 * Declares hooks that pass an EditText's new string value, or a view's focus gain or loss,
 * together with its list position.
 */
package com.eldarex.projectreader.Interfaces.LoginCallbacks;

import android.view.View;
import android.widget.EditText;

public interface LoginEditTextViewHolderCallback {
    void onTextChanged(EditText editText, int position, String value);
    void onHasFocus(View caller, int position);
    void onLostFocus(View caller, int position);
}

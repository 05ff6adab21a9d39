/*
 * After every edit, copies whether the field is empty into the page's initialized flag: any
 * character sets it and clearing the field resets it. RegistrationLengthWatcher reads this flag
 * when deciding on the zip lookup.
 */
package com.telbero.android.view.tablet;

import android.text.Editable;
import android.text.TextWatcher;

final class RegistrationFlagWatcher implements TextWatcher {

    private TabletRegistrationPage$RegistrationView view;

    RegistrationFlagWatcher(TabletRegistrationPage$RegistrationView view, TabletRegistrationPage page) {
        this.view = view;
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable s) {

        if (s.toString().length() > 0) {
            // a non-empty entry sets the page's flag
            view.page.initialized = true;
        } else {
            view.page.initialized = false;
        }
    }
}

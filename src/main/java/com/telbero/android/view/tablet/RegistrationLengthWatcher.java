/*
 * After each edit, asks the registration view to fill the city from the zip once the field holds
 * at least four characters and the page's initialized flag is still false.
 */
package com.telbero.android.view.tablet;

import android.text.Editable;
import android.text.TextWatcher;

final class RegistrationLengthWatcher implements TextWatcher {

    private TabletRegistrationPage$RegistrationView view;
    private int lastLength;

    RegistrationLengthWatcher(TabletRegistrationPage$RegistrationView view, TabletRegistrationPage page) {
        this.view = view;
        lastLength = 0;
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable s) {

        lastLength = s.toString().length();

        // Example: typing 1, 2, 3, 4 triggers the lookup on the fourth edit, and again on each
        // later edit while the flag stays false.
        if (lastLength >= 4 && !view.page.initialized) {
            //check, if city gets auto-filled
            view.fillCityFromZip();
            return;
        }
    }
}

package com.telbero.android.view.tablet;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Class to handle keyboard events for inputting a verification code into a text field.
 * 
 * @see View.OnKeyListener
 */
final class VerificationKeyListener implements View.OnKeyListener {
    
    private TabletCashpointCheckout checkout;
    private EditText codeField;
    private Dialog dialog;

    /**
     * Constructor for the class.
     * 
     * @param inView the checkout that receives the code
     * @param inputCode the field holding the code
     * @param dl the dialog to dismiss
     */
    VerificationKeyListener(TabletCashpointCheckout inView, EditText inputCode, Dialog dl) {
        checkout = inView;
        codeField = inputCode;
        dialog = dl;
    }

    /**
     * When the Enter key is released, stores the entered verification code, dismisses the dialog
     * and places the order.
     * 
     * @param view - the View dispatching the key stroke event.
     * @param code - the key code.
     * @param event - the KeyEvent object containing full information about the event.
     * 
     * @see View.OnKeyListener#onKey(View, int, KeyEvent)
     */
    public final boolean onKey(View view, int code, KeyEvent event) {
        boolean filled = false;

        // Only the release is handled; the press returns false and passes through.
        if (code == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            Object codeEntry = codeField.getText();
            // A null text is stored as an empty string.
            if (codeEntry == null) {
                codeEntry = "";
            }
            // Stored before the order is placed, and replaces any earlier code.
            checkout.attributes.put("verification_code", codeEntry.toString());
            dialog.dismiss();
            checkout.placeOrder();
            filled = true;
        }
        return filled;
    }
}

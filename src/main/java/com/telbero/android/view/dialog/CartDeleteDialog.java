package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.clicks.ItemActionClickListener;
import com.telbero.android.controller.clicks.ItemRemoveClickListener;
import com.telbero.android.controller.callback.MessageCallback;
import com.telbero.android.view.TelberoActivity;

/**
 * Dialog asking to confirm the deletion of a cart item, coupon or favorite.
 *
 */
public final class CartDeleteDialog extends Dialog implements View.OnClickListener {

    /**
     * the id of the dialog.
     * 
     */
    public int dialogId = 0;

    /**
     * activity.
     */
    public TelberoActivity activity;

    /**
     * view.
     */
    private View view;

    /**
     * listener with callback methods.
     */
    private MessageCallback listener;

    /**
     * 
     * @param view
     *            view
     * @param activity
     *            telbero activity
     * @param listener
     *            callback listener
     * @param cellsflger
     *            animator
     * @param message
     *            dialog message
     * @param dialogId
     *            id of the dialog
     * @param isFavorite
     *            favorite deletion flag
     */
    private CartDeleteDialog(final View view, final TelberoActivity activity,
            final MessageCallback listener,
            final Animation cellsflger, final CharSequence message,
            final int dialogId, final boolean isFavorite) {
        // The constructor is private, so dialogs are made only through the factory methods, each
        // with its own message and id.
        super(activity, R.style.DialogNoTitleTheme);

        this.view = view;
        this.activity = activity;
        this.listener = listener;
        this.dialogId = dialogId;

        this.setContentView(R.layout.cart_delete_item_dialog);

        Button buttonCancel = (Button) this
                .findViewById(R.id.button_cancel);
        Button buttonOK = (Button) this
                .findViewById(R.id.button_ok);

        TextView textView = (TextView) this
                .findViewById(R.id.text_view_question);
        textView.setText(message);

        buttonCancel.setOnClickListener(this);

        // The OK button closes the dialog but leaves the action to the listener: favorites go
        // through the item action listener, other entries through the remove listener.
        if (isFavorite) {
            buttonOK.setOnClickListener(
                    new ItemActionClickListener(view, cellsflger,
                            listener, this));
        } else {
            buttonOK.setOnClickListener(
                    new ItemRemoveClickListener(view, cellsflger,
                            listener, this));
        }

    }

    /**
     * factory method for favorite delete dialog.
     * 
     * @param view
     *            view
     * @param activity
     *            telbero activity
     * @param listener
     *            callback listener
     * @param cellsflger
     *            animator
     * @param isFavorite
     *            favorite deletion flag
     * @return favorite delete dialog
     */
    public static CartDeleteDialog createFavoriteDeleteDialog(
            final View view, final TelberoActivity activity,
            final MessageCallback listener,
            final Animation cellsflger, final boolean isFavorite) {
        // Favorite deletion always uses id 83 and the favorite path, whatever isFavorite is
        // passed.
        return new CartDeleteDialog(view, activity, listener,
                cellsflger, activity
                        .getString(R.string.favorite_delete),
                83, true);
    }

    /**
     * Create a dialog to delete the coupon from the cart.
     * 
     * @param view
     *            view
     * @param activity
     *            telbero activity
     * @param listener
     *            callback listener
     * @param cellsflger
     *            animator
     * @param isFavorite
     *            favorite deletion flag
     * @return coupon dialog
     */
    public static CartDeleteDialog createCouponDeleteDialog(
            final View view, final TelberoActivity activity,
            final MessageCallback listener,
            final Animation cellsflger, final boolean isFavorite) {
        // Coupon deletion always uses id 40 and the remove path; the isFavorite argument is not
        // used.
        return new CartDeleteDialog(view, activity, listener,
                cellsflger, activity
                        .getString(R.string.cart_deleteCouponFromCart)
                        + "?",
                40, false);
    }

    /**
     * Create a dialog to delete the item from the cart.
     * 
     * @param view
     *            view
     * @param activity
     *            telbero activity
     * @param listener
     *            callback listener
     * @param cellsflger
     *            animator
     * @param isFavorite
     *            favorite deletion flag
     * @return item dialog
     */
    public static CartDeleteDialog createProductDeleteDialog(
            final View view, final TelberoActivity activity,
            final MessageCallback listener,
            final Animation cellsflger, final boolean isFavorite) {
        // Only the product dialog passes isFavorite through, choosing between action and remove
        // for the OK button.
        return new CartDeleteDialog(view, activity, listener,
                cellsflger, activity
                        .getString(R.string.cart_deleteProductFromCart)
                        + "?",
                39, isFavorite);
    }

    /**
     * callback method.
     * 
     * @param v
     *            view which was clicked
     */
    @Override
    public void onClick(final View v) {
        // The OK click here only dismisses; the delete itself is done by the listener set on
        // button_ok.
        switch (v.getId()) {
        case R.id.button_ok:
            this.dismiss();
            break;

        default:
            // A dialog id of 0 means the dialog is not managed by the activity, so it is dismissed
            // directly.
            if (dialogId != 0) {
                activity.removeDialog(dialogId);
            } else {
                this.dismiss();
            }
            break;
        }

    }
}

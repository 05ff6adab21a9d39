/*
 * Turns numeric message codes into changes on a product attributes dialog, holding the dialog only
 * through a weak reference so a queued message does not keep it alive. Code 0 closes the dialog
 * and asks the activity to show its dialog 0. Code 15 shows the loaded attribute root and puts its
 * name in the title. Code 19 closes the dialog and then either forwards the result or shows a
 * toast naming the chosen quantity.
 */
package com.telbero.android.view.dialog;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.telbero.android.app12535.R;

import java.lang.ref.WeakReference;

/**
 * handles the messages sent to the product attributes dialog
 */
final class DialogHandler extends Handler {

	private WeakReference viewRef;

	public DialogHandler(ProductAttributesDialog wrappedView) {

		viewRef = new WeakReference(wrappedView);
	}

	@Override
	public final void handleMessage(Message msg) {

		ProductAttributesDialog wrappedView = (ProductAttributesDialog) viewRef.get();
		if(wrappedView != null && !wrappedView.activity.isFinishing()) {
			switch(msg.what) {
				case 0:
					wrappedView.dismiss();
					if(!wrappedView.activity.isFinishing()) {
						wrappedView.activity.showDialog(0);
					}
					break;

				case 15:
					wrappedView.showAttributes(wrappedView.attributeRoot);
					String name = wrappedView.attributeRoot
					    .getString("name");
					TextView title = (TextView) wrappedView.findViewById(R.id.dialogTitle);
					title.setText(name);
					break;
				case 19:
					wrappedView.dismiss();
					// A new Message is built because msg belongs to the current dispatch and is
					// recycled once handleMessage returns; resending it as is would make the
					// framework reject it as already in use.
					if(wrappedView.resultHandler != null && msg.obj != null) {
						// forward the message to the result handler
						Message forwardedMessage = new Message();
						forwardedMessage.obj = msg.obj;
						forwardedMessage.what = 19;
						wrappedView.resultHandler.sendMessage(forwardedMessage);
					} else {
						// Example: with quantity text 3 the toast reads part1, a space, 3, a
						// space, part2.
						String text = wrappedView.activity.getString(R.string.put_product_into_cart_part1)
						    + " "
						    + wrappedView.quantityText.getText().toString()
						    + " "
						    + wrappedView.activity.getString(R.string.put_product_into_cart_part2);
						Toast.makeText(wrappedView.activity, text, Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
			}
		}
	}
}

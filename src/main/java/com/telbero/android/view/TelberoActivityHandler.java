/*
 * Shows coupon and server-error feedback for a TelberoActivity held weakly, skipping messages once
 * it is collected or finishing. Message 99 shows a couponAccepted toast and opens the cart.
 * Message 100 puts the same text in dialogMessage and shows dialog 101. Message 4711 builds an
 * alert from the JSONObject in obj.
 */
package com.telbero.android.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import com.telbero.android.app12535.R;

final class TelberoActivityHandler extends Handler {
	private WeakReference<TelberoActivity> activityRef;
	
	TelberoActivityHandler(final TelberoActivity activity) {
		activityRef = new WeakReference<TelberoActivity>(activity);
	}
	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(final Message message) {
		TelberoActivity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		switch (message.what) {
		case 99:
			activity.handler
					.sendEmptyMessage(4);
			Toast.makeText(activity.getBaseContext(),
					activity.getString(R.string.couponAccepted), Toast.LENGTH_SHORT).show();
			// jumpToCart takes a View, so a new one built on baseContext is passed.
			activity.jumpToCart(new View(activity.baseContext));
			break;
		case 100:
			activity.handler
					.sendEmptyMessage(4);
			// dialogMessage is set before showDialog(101), so the text is in place when the dialog
			// is built.
			activity.dialogMessage = activity
					.getString(R.string.couponAccepted);
			if (!activity.isFinishing()) {
				activity.showDialog(101);
			}
			break;
		case 4711:
			try {
				// obj must be a JSONObject with "error" and "error_message"; a missing key throws
				// JSONException, which is only printed, and no dialog appears.
				JSONObject theError = (JSONObject) message.obj;
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle("Server Error " + theError.getString("error"));
				dialog.setMessage(theError.getString("error_message"));
				dialog.setNegativeButton("OK", null);
				dialog.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

}

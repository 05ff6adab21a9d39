/*
 * Refreshes a legal text dialog when code 15 arrives, holding it weakly so a pending message does
 * not keep it alive; other codes, and messages for a collected dialog, are ignored.
 */
package com.telbero.android.view.dialog;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ProgressHandler extends Handler {

	private final WeakReference ref;

	ProgressHandler(LegalTextDialog dialog) {

		this.ref = new WeakReference(dialog);
	}

	@Override
	public final void handleMessage(Message msg) {

		LegalTextDialog dialog = (LegalTextDialog) ref.get();
		if(dialog != null) {
			switch(msg.what) {
				case 15:
					dialog.refresh();
					break;
				default:
					break;
			}
		}
	}
}

/*
 * Runs UI work sent from other threads on a TelberoActivity that it holds only weakly, so the
 * handler itself does not keep a closed activity alive. Each message code picks one action:
 * forward to the activity's own handler, show an email-confirmation or password-saved alert, show
 * dialog 54, or dismiss a dialog carried in the message.
 */
package com.telbero.android.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.view.TelberoActivity;

import java.lang.ref.WeakReference;

/**
 * Handler to execute UI relevant tasks from threads.
 * 
 */
public final class ActivityHandler extends Handler implements Cacheable {
	/**
	 * get() returns null once the activity has been collected.
	 */
	private WeakReference activityRef;

	public ActivityHandler(TelberoActivity activity) {
		activityRef = new WeakReference(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		TelberoActivity activity = (TelberoActivity) activityRef.get();
		
		// Messages that arrive after the activity is gone are dropped without effect.
		if (activity != null) {

            switch (msg.what) {

            case 37: {
                    // Forwards to the activity's own handler, which acts on message 4.
                    activity.handler.sendEmptyMessage(4);
            }
                
                break;
                
            case 51: {
            	// For code 51, msg.obj must be a CharSequence, or this cast throws
            	// ClassCastException.
            	CharSequence email = (CharSequence) msg.obj;
            	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            	builder.setMessage(activity.getString(R.string.confirm_email_address)+" "+email+"\n\n"+activity.getString(R.string.use_link));
            	builder.setCancelable(false);
            	builder.setPositiveButton("OK", new OkDialogCallback(this));
            	builder.create().show();
            }
                
                break;
                
            case 52: {
                AlertDialog.Builder d = new AlertDialog.Builder(activity);
                d.setMessage(R.string.password_saved);
                d.setCancelable(false);
                d.setPositiveButton("OK", new ConfirmDialogCallback(this));
                d.create().show();
            }
                break;
           
            // The message code 54 is passed on unchanged as the activity's dialog id.
            case 54: {
            	activity.showDialog(54);
            }
            	
            	break;
            	
            // For code 53, msg.obj must be the Dialog to dismiss.
            case 53: {
            	((Dialog)msg.obj).dismiss();
            }
            	
            	break;
            }
		}
	}
}

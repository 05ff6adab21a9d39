/*
 * Calls logout2 on a background thread and maps the reply onto the activity's handler messages. A
 * reply without an error value sends 1. Error 301 or error 0 marks the user logged out and sends
 * 3. Any other error stores its message and sends 0 then 4. A null reply sends nothing.
 */
package com.telbero.android.view;

import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wird gestartet, um zu überprüfen, ob der aktuelle session_key noch übereinstimmt
 * und man noch eingeloggt ist.
 */
final class StatusCheckThread extends Thread{
	
	private TelberoActivity activity;
	
	StatusCheckThread(TelberoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run(){
		try {
			this.setPriority(this.getPriority() + 1);
			
			JSONObject status = activity.connectionService.logout2();
			if (status != null){			
				if( status.isNull("error")){
					this.activity.handler.sendEmptyMessage(1);
					return;
				} else {
					if(status.getInt("error") != 0){
						// errorCode is stored on the activity for every nonzero error, including
						// 301.
						activity.errorCode = status.getInt("error");
						if(activity.errorCode == 301){
							TelberoActivity.setLoggedIn(false);
							activity.handler.sendEmptyMessage(3);
						} else {
							activity.errorMessage = status.getString("error_message");
							this.activity.handler.sendEmptyMessage(0);
							this.activity.handler.sendEmptyMessage(4);	
						}
						return;
					}
				}
				TelberoActivity.setLoggedIn(false);
				activity.handler.sendEmptyMessage(3);
			}
			return;
		} catch (RemoteException e1) {
			e1.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}	
	}	
}

/*
 * Runnable that passes the target session's email to that same session's callback showText method.
 */
package com.telbero.android.view.dialog;

final class CallbackRunnable implements Runnable {
	private SessionThread target;

	CallbackRunnable(SessionThread target){
		this.target=target;
	}
	@Override
	public final void run() {
		target.session.callback.showText(target.session.email);
	}		

}

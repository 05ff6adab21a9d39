package com.telbero.android.view.dialog;

// -------- send login request to backend ------------
final class LoginThread extends Thread {
	private LoginDialog request;
	
	LoginThread(LoginDialog _request) {
		request = _request;
	}
	
	public void run() {
        setPriority(getPriority()+1);
        
        // login with entered credentials
        request.loginWithCredentials(request.emailText.toString(), request.passwordText.toString());
	}
}

/*
 * Login dialog for a TelberoActivity. The constructor sets the layout, and initViews must then
 * wire the views, animations and listeners that later calls rely on. On a CartPage it first shows
 * a login-or-register choice panel and fades to the login fields; elsewhere the fields show at
 * once. Send captures the entered text and starts a LoginThread with this dialog.
 * loginWithCredentials makes the connection-service calls, stores the login data and reports each
 * outcome to messageHandler as an integer code rather than by return value.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.ViewHandler;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.ShoppingCart;
import com.telbero.android.model.UserContact;
import com.telbero.android.model.UserInfo;
import com.telbero.android.view.CartPage;
import com.telbero.android.view.TelberoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog, welcher die Felder zum Login eines Users enthält.
 */
public final class LoginDialog extends Dialog implements View.OnClickListener, Cacheable {

	private TextView registeredAlreadyButton = null;
	private TextView registrationLink = null;
	/**
	 * When true, the email field shows the activity's connect label as its hint.
	 */
	private boolean hintEnabled = false;
	/**
	 * If set, the registration link calls this instead of opening the registration screen.
	 */
	private ViewHandler registrationListener = null;

	/**
	 * Activity, zu welcher der Dialog gehoert.
	 */
	protected TelberoActivity activity;
	private ImageView closeButton;
	private TextView titleView;
	protected UserContact helper = new UserContact();
	
	protected LinearLayout loginFieldsWrapper = null;
	protected Animation fadeInFieldsAnimation = null;
	private Animation fadeOutFieldsAnimation = null;
	private Animation fadeOutWrapperAnimation = null;
	protected Animation fadeInWrapperAnimation = null;
	/**
	 * Filled from the input fields on the send click, before the login thread starts.
	 */
	CharSequence emailText = "";
	CharSequence passwordText = "";
	protected ViewGroup loginOrRegistrationWrapper = null;
	
	/**
	 * Set by loginWithCredentials whenever the service returns a non-null response.
	 */
	protected JSONObject loginResponse;
	private CharSequence responseText;

	private Button forgotPasswordButton;

	private EditText emailField;
	
	private Animation.AnimationListener fieldsFadeOutListener = new HideAndChainListener(this);
	private Animation.AnimationListener fieldsFadeInListener = new ShowOnStartListener(this);
	private Animation.AnimationListener wrapperFadeInListener = new ShowSecondaryOnStartListener(this);
	/**
	 * Each animation listener keeps a reference to this dialog.
	 */
	private Animation.AnimationListener wrapperFadeOutListener = new WrapperFadeOutListener(this);

	/**
	 * Gets 202 for a null response, 201 for a rejected login or a JSON or remote failure, 205 when
	 * user_data is an object, and 200 after a saved login.
	 */
	protected LoginResultHandler messageHandler = new LoginResultHandler(this);

	ProgressDialog progressDialog;


	/**
	 * Erzeugt den Dialog und weist ihm die Activity und das Layout zu.
	 * 
	 * @param context Parent-Activity zu diesem Dialog
	 */
	public LoginDialog(Context context) {
		super(context, R.style.DialogNoTitleTheme);
		activity = (TelberoActivity) context;
		// Setting the layout here lets initViews find its views by id.
		setContentView(R.layout.login_layout);
	}
	
	/**
	 * Initialisiert alle Views für den ersten Login-Screen
	 */
	public final void initViews(boolean p_hintEnabled) {

		hintEnabled  = p_hintEnabled;
		findViewById(R.id.scrollView);
		
		loginFieldsWrapper = (LinearLayout) findViewById(R.id.loginFieldsWrapper);
		fadeInFieldsAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in_500);
		fadeOutFieldsAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_500);
		fadeInWrapperAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in_500);
		fadeOutWrapperAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_500);
		fadeInFieldsAnimation.setAnimationListener(fieldsFadeInListener);
		fadeOutFieldsAnimation.setAnimationListener(fieldsFadeOutListener);
		fadeInWrapperAnimation.setAnimationListener(wrapperFadeInListener);
		fadeOutWrapperAnimation.setAnimationListener(wrapperFadeOutListener);
		loginOrRegistrationWrapper = (ViewGroup) findViewById(R.id.loginOrRegistrationWrapper);
		
		// Outside CartPage the choice panel is skipped, which matches onBackPressed closing
		// directly there.
		if (!(activity instanceof CartPage)) {
			loginOrRegistrationWrapper.setVisibility(View.GONE);
			loginFieldsWrapper.setVisibility(View.VISIBLE);
		}
		
		fadeInFieldsAnimation.setAnimationListener(fieldsFadeInListener);
		
		registeredAlreadyButton = (TextView) findViewById(R.id.button_registeredAlready);
		registrationLink = (TextView) findViewById(R.id.telberoRegistrationTextView);
		registeredAlreadyButton.setOnClickListener(this);
		registrationLink.setOnClickListener(this);

		AnimationUtils.loadAnimation(activity, R.anim.fade_in_500);
		AnimationUtils.loadAnimation(activity, R.anim.fade_out_500);
		AnimationUtils.loadAnimation(activity, R.anim.fade_out_500);


        closeButton = (ImageView) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.dialogTitle);
        titleView.setText(activity.getString(R.string.login_title));
		
		// Lade der gespeicherte Username aus SharedPreferences
		String username = activity.getSharedPreferences("telbero", 0).getString("username", null);
		
		emailField = (EditText) findViewById(R.id.LoginEmail);
		
		forgotPasswordButton = (Button) findViewById(R.id.login_forgot_password);
		forgotPasswordButton.setOnClickListener(this);
		forgotPasswordButton.setVisibility(View.GONE);
		
		// Keeps the soft keyboard hidden when the dialog window opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		if(hintEnabled) {
			emailField.setHint(activity.getTelberoConnectLabel());
		}

        // A stored username prefills the email field and moves focus to the password.
        if(username != null) {
        	String msg = "Found old username " + username;
            emailField.setText(username);
        	EditText passwordField = (EditText) findViewById(R.id.LoginPassword);
        	passwordField.requestFocus();
        }
        
		Button sendButton = (Button) findViewById(R.id.LoginSend);
		sendButton.setOnClickListener(this);
	}
	
	/**
	 * Loggt einen User mit den übergebenen Werten für Nutzername und Passwort ein.
	 * 
	 * @param username Kundenname
	 * @param password Kundenpasswort
	 */
	protected final void loginWithCredentials(final String username, final String password) {
		// Only JSONException and RemoteException are caught, and both become code 201.
		try {
			responseText = activity.connectionService.login2(username, password);
			
			if (responseText == null) {
				messageHandler.sendEmptyMessage(202);
			} 
			else {	// keine exception und no errors
				loginResponse = new JSONObject(responseText.toString());
				// An error value of 0 means accepted; a missing "error" key throws JSONException
				// and also ends in 201.
				if (loginResponse.getInt("error") == 0) {
					
					activity.clearCacheData(false, false);

					String cartId = activity.getCurrencyId().toString();
					ShoppingCart cart;
					cart = activity.connectionService.getCart(null, cartId);
								
					// The badge is only updated when the cart loads with error 0; otherwise it
					// keeps its old value.
					if((cart != null) && (cart.getInt("error") == 0)) {
						activity.updateCartBadge(cart.getCartItemsById(), cart.getString("amount_items"));
					}

					// user_data als JSONObject erhalten
					if (loginResponse.has("user_data") && ((loginResponse.get("user_data")) instanceof JSONObject))  {
						messageHandler.sendEmptyMessage(205);
					} else {				
						UserInfo userInfo;
						// Benutzerdaten holen
						userInfo = activity.connectionService.getUserData2();

						if (userInfo != null) {
							activity.saveCustomerData(userInfo);
						}
						// Extrahiere den autologin_key und Speichere ihn
						String autologinKey = loginResponse.getString("autologin_key");
						activity.saveLogin(username, autologinKey.toString());
						messageHandler.sendEmptyMessage(200);
					}
				} 
				else {
					messageHandler.sendEmptyMessage(201);
				}
			}
		}
		catch (JSONException e) {
			Log.w("JSONException caught",""+e.toString());
			messageHandler.sendEmptyMessage(201);
		} catch (RemoteException e) {
			e.printStackTrace();
			messageHandler.sendEmptyMessage(201);
		}
	}
	
	/**
	 * Reagiert auf Klicks auf Buttons.
	 */
	@Override
	public final void onClick(View view) {
        switch (view.getId()) {

			case R.id.closeButton:
				closeDialog();
				break;
			case R.id.button_registeredAlready:
				// Fades out the choice panel; its listener reacts when the fade ends.
				loginOrRegistrationWrapper.startAnimation(fadeOutWrapperAnimation);
				break;

			case R.id.telberoRegistrationTextView:
				if (registrationListener != null) {
					registrationListener.onViewHandled(null);
				} else {
					activity.jumpToRegister(view);
					activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
				// Both registration paths close this dialog with dismiss() directly rather than
				// through closeDialog.
				dismiss();
				break;

			case R.id.LoginSend:
				// Text is read on the UI thread and the progress dialog shown before the
				// background thread starts.
				emailText = emailField.getText();
				passwordText = ((EditText) findViewById(R.id.LoginPassword)).getText();
				progressDialog = ProgressDialog.show(activity,
						getContext().getString(R.string.pleaseWait),
						getContext().getString(R.string.login_InformationSending));
				new LoginThread(this).start();
				break;
		}
	}
	
	@Override
	public final void onBackPressed() {
		// On a CartPage with the fields showing, Back fades them out instead of closing.
		if (loginFieldsWrapper.getVisibility() == View.VISIBLE && activity instanceof CartPage) {
			loginFieldsWrapper.startAnimation(fadeOutFieldsAnimation);
		}
		else {
			closeDialog();
		}
	}
	
	/**
	 * Schließt den Dialog.
	 */
	public final void closeDialog() {
		// Removes the dialog through the activity's managed-dialog id 2.
		activity.removeDialog(2);
	}
	
	/**
	 * Setzt den Listener, welcher beim Klick auf den Registrierungslink aufgerufen wird.
	 */
	public final void setRegistrationListener(ViewHandler registrationListener) {
		this.registrationListener = registrationListener;
	}

	/**
	 * Zeigt den Fortschritt an und startet das Senden der Registrierungsdaten.
	 */
	public final void sendRegistration() {
		// Shows the activity's loading dialog, then starts a RegisterThread with this dialog.
		activity.showLoadingDialog(activity.getString(R.string.sendingData));
		new RegisterThread(this).start();
	}

}

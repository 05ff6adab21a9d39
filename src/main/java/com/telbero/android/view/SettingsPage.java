/*
 * Builds the settings screen and routes its taps to other pages. onCreate sets the layout, wires
 * the buttons and boxes to onClick, embeds two address views and a payment view, and shows the
 * logged-in or the logged-out scroller. onClick starts AddressPage or PaymentPage with a request
 * code, and onActivityResult reads that code back to chain to the next page or call refresh.
 * refresh updates the marketplace label and, when logged in, starts a SettingsLoadThread behind a
 * loading message. The push flag comes from shared preferences and is mirrored on both push
 * toggles.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.model.UserAddressBundle;

/**
 * The Activity to display the settings page.
 */
public class SettingsPage extends TelberoActivity implements View.OnClickListener, RefreshCallback {

    // UI Elements
    private Button loginButton, logoutButton, marketplaceButton, accountButton;
    /**
     * onCreate hides one of the two push wrappers by login state, so only one toggle is seen, but
     * setPushServiceChecked always sets both to the same state.
     */
    private ToggleButton pushServiceButton, logoutPushServiceButton;
    
    /**
     * A display-only indicator: onCreate makes it unclickable, so onClick never receives it.
     */
    private ToggleButton queueButton;
    /**
     * Whether the queue row is shown; nothing turns it on, so the row stays hidden.
     */
    private boolean queueEnabled = false;
    /**
     * Exactly one of these is visible after onCreate; loggedIn chooses which.
     */
    private ScrollView loginScroller, logoutScroller;
    
    /**
     * Opened in onCreate from the "telbero" preferences file; only the "usePush" flag is read
     * here.
     */
    private SharedPreferences preferences;

    // Sync Objects
    UserAddressBundle dataHolder;
    

    // Views
    RelativeLayout invoiceBox, paymentBox;
    /**
     * Each container receives one of the three views below as an added child in onCreate.
     */
    private ViewGroup paymentContainer, invoiceAddressContainer, shippingAddressContainer;
    
    /**
     * Created once in onCreate with this activity as context and added to
     * shippingAddressContainer; it is not filled with data in this class.
     */
    AddressView shippingAddressView;
    PaymentView paymentView;
    AddressView invoiceAddressView;


    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; ids not listed fall to default and nothing
        // happens.
        switch (v.getId()) {
            case R.id.settingsBoxZahlungsarten:
                jumpToPaymentView(v);
                break;
            case R.id.settingsBoxLieferadresse:
                jumpToAddressView(v);
                break;
            case R.id.settingsBoxRechnungsadresse:
                jumpToInvoiceAddressView(v);
                break;
            case R.id.settingsAccountButton:
                this.openChangeAccountSettings();
                break;
            case R.id.settingsLogoutButton:
                jumpToLogout(v);
                break;
            case R.id.settingsLoginButton:
                jumpToLogin(v);
                break;
            case R.id.settingsMarketplaceButton:
                jumpToMarketplaces(v);
                break;
            // 56 switches push on and 55 off; the activity's handler stores the flag and sets
            // both toggles.
            case R.id.settingsPushServiceButton:
            case R.id.logoutSettingsPushServiceButton:
                // A ToggleButton flips its checked state before the click listener runs, so
                // isChecked already holds the new value: a tap that turns push on sends 56.
                handler.sendEmptyMessage(((ToggleButton) v).isChecked() ? 56 : 55);
                break;
            case R.id.cashpoint_terms_linkbox:
            case R.id.cashpoint_terms_linkbox1:
                this.showTermsDialog(v);
                break;
            default:
                break;
        }
    }
    
    
    /**
     * Each toggle is null-checked, so this does nothing harmful if called before onCreate has
     * looked them up.
     */
    public final void setPushServiceChecked(boolean state) {
        final String method = "setPushServiceButtonTo: "+ state;
        if( pushServiceButton != null ) {
            pushServiceButton.setChecked(state);
        }
        if(logoutPushServiceButton != null) {
            logoutPushServiceButton.setChecked(state);
        }
    }


    Handler messageHandler = new SettingsPageHandler(this);

    /**
     * pushActivity and setRefreshEnabled run before super.onCreate so the base activity sees
     * them while it builds the window.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pushActivity(this);
        this.setRefreshEnabled(true);
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below; until then those lookups return
        // null.
        setContentView(R.layout.settings);
        
        // The terms footer appears only for a shop that is both single and trusted; the logged-in
        // and logged-out layouts each have their own link box, picked by isLoggedIn.
        if( this.isSingleShop() && this.isTrustedShop() ) {
            LinearLayout trustedText; 
            if( this.isLoggedIn() )
                trustedText = (LinearLayout) findViewById(R.id.cashpoint_terms_linkbox);
            else
                trustedText = (LinearLayout) findViewById(R.id.cashpoint_terms_linkbox1);
            
            trustedText.setOnClickListener(this);
            // Editing the existing params keeps the other sizes and margins from the layout;
            // setLayoutParams is needed for the 10 pixel bottom margin to take effect.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) trustedText.getLayoutParams();
            llp.bottomMargin = 10;
            trustedText.setLayoutParams(llp);
            
            TextView constructedFooter = (TextView) trustedText.findViewById(R.id.cashpoint_terms_text);
            // The footer text is parsed as HTML, so markup in it renders as styled text rather
            // than showing as tags.
            constructedFooter.setText(Html.fromHtml(this.getSingleShopTermsFooterText().toString()));
            trustedText.setBackgroundResource(android.R.color.transparent);
            trustedText.setVisibility(View.VISIBLE);
        }
        
        // When the singleShop resource is true the marketplace button is hidden; it is still
        // looked up and given a listener below, which has no effect while it is gone.
        if( this.getResources().getBoolean(R.bool.singleShop) ) {
            Button marketplaceBtn = ((Button) findViewById(R.id.settingsMarketplaceButton));
            marketplaceBtn.setVisibility(View.GONE);
        }
        
        pushServiceButton = (ToggleButton) findViewById(R.id.settingsPushServiceButton);
        logoutPushServiceButton = (ToggleButton) findViewById(R.id.logoutSettingsPushServiceButton);
        
        // Both toggles share one onClick case and send the same message, whichever layout is
        // visible.
        pushServiceButton.setOnClickListener(this);
        logoutPushServiceButton.setOnClickListener(this);
        
        accountButton = (Button) findViewById(R.id.settingsAccountButton);

        marketplaceButton = (Button) findViewById(R.id.settingsMarketplaceButton);
        logoutButton = (Button) findViewById(R.id.settingsLogoutButton);
        loginButton = (Button) findViewById(R.id.settingsLoginButton);

        accountButton.setOnClickListener(this);
        marketplaceButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Mode 0 is Context.MODE_PRIVATE.
        preferences = getSharedPreferences("telbero", 0);
        // Push shows as off when no "usePush" value has been stored yet.
        setPushServiceChecked(preferences.getBoolean("usePush", false));
        
        shippingAddressView = new AddressView(this);
        paymentView = new PaymentView(this, false, false);
        invoiceAddressView = new AddressView(this);
        
        
        RelativeLayout shippingBox = (RelativeLayout) findViewById(R.id.settingsBoxLieferadresse);
        paymentBox = (RelativeLayout) findViewById(R.id.settingsBoxZahlungsarten);
        invoiceBox = (RelativeLayout) findViewById(R.id.settingsBoxRechnungsadresse);
        
        shippingBox.setOnClickListener(this);
        paymentBox.setOnClickListener(this);
        invoiceBox.setOnClickListener(this);
        
        shippingAddressContainer = (ViewGroup) findViewById(R.id.settingsBoxLieferadresseText);
        shippingAddressContainer.addView(shippingAddressView);
        
        paymentContainer = (ViewGroup) findViewById(R.id.settingsBoxZahlungsartText);
        paymentContainer.addView(paymentView);
        
        invoiceAddressContainer = (ViewGroup) findViewById(R.id.settingsBoxRechnungsadresseText);
        invoiceAddressContainer.addView(invoiceAddressView);
        
        loginScroller = (ScrollView) findViewById(R.id.loginSettingsScroller);
        logoutScroller = (ScrollView) findViewById(R.id.logoutSettingsScroller);
        
        // Example: a guest who is logged in sees the login scroller without the logout button; a
        // logged-out user sees only the logout scroller.
        if ( loggedIn )
        {
            loginScroller.setVisibility(View.VISIBLE);
            logoutScroller.setVisibility(View.GONE);
            
            if(  isLoggedInAsGuestUser() )
            {
                logoutButton.setVisibility(View.GONE);
            }
        }
        else
        {
            loginScroller.setVisibility(View.GONE);
            logoutScroller.setVisibility(View.VISIBLE);
        }
        
        queueButton = (ToggleButton) findViewById( R.id.settingsWarteschlangeButton );
        queueButton.setClickable( false );
        
        if ( !queueEnabled )
        {
            ((RelativeLayout)findViewById( R.id.settingsWarteschlange )).setVisibility( View.GONE );
        }  
        
        if( this.isActionBarEnabled() ) {
            // With an action bar, the back title is taken from the settings headline view.
            setBackTitleFromView(R.id.settingsHeadline);
        }
                  
        // Hide the push service wrapper (and divider) that does not fit the login state
        if( loggedIn ) {
            findViewById(R.id.pushWrapper).setVisibility(View.GONE);
            
            // The divider is null-checked because the layout may not contain it; the two wrappers
            // are looked up without a check.
            View divider = findViewById(R.id.pushDivider);
            if( divider != null ) {
                divider.setVisibility(View.GONE);
            }
        }
        else {
            findViewById(R.id.logoutPushWrapper).setVisibility(View.GONE);
        }            
    }

    @Override
    public final void refresh() {
        // If no market is found for the current marketplace the label keeps its previous text;
        // otherwise it becomes the settings_marketplace string, ": " and the market's name.
        if( getMarket( getCurrentMarketplace() ) != null ) {
            marketplaceButton.setText( getString(R.string.settings_marketplace)+ ": "+ getMarket( getCurrentMarketplace() ).getString("name"));
        }
        
        // Logged-out users get no data load and no loading message.
        if ( loggedIn ) {
            // fire refresh data
            accountButton.setText(R.string.account_edit);  
            // The loading message is put up before the thread starts; setLoading(false) is the way
            // this class closes it.
            this.showLoadingMessage();
            SettingsLoadThread thread = new SettingsLoadThread(this);
            thread.start();
        }
    }

    public void jumpToAddressView( View v )
    {
        // Overwrites the inherited intentExtras and currentIntent fields, so each jump replaces
        // the values of the previous one.
        intentExtras = new Bundle();
        intentExtras.putString( "selectedView", "shipping" );
        intentExtras.putString( "caller", "SettingsPage" );
        currentIntent = new Intent( baseContext, AddressPage.class );
        currentIntent.putExtras( intentExtras );
        // Request code 1 marks the shipping address edit; onActivityResult uses it to decide
        // whether to refresh or open the payment page next.
        startActivityForResult( currentIntent, 1 );
    }

    public void jumpToPaymentView( View v ) {
        intentExtras = new Bundle();
        intentExtras.putString( "selectedView", "payment" );
        intentExtras.putString( "caller", "SettingsPage" );
        currentIntent = new Intent( baseContext, PaymentPage.class );
        currentIntent.putExtras( intentExtras );
        // Request code 22: any result not caught first by the base class leads to refresh.
        startActivityForResult( currentIntent, 22 );
    }

    public void jumpToInvoiceAddressView( View v ) {
        intentExtras = new Bundle();
        intentExtras.putString( "selectedView", "invoice" );
        intentExtras.putString( "caller", "SettingsPage" );
        currentIntent = new Intent( baseContext, AddressPage.class );
        currentIntent.putExtras( intentExtras );
        // Request code 2 marks the invoice address edit, the same code the chained invoice step
        // reuses.
        startActivityForResult( currentIntent, 2 );
    }

    public void jumpToLogout(View v) {
        this.logout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 28, 15 and 16 go to the base class whatever the request was, before any
        // request-specific handling.
        if (resultCode == 28) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 15 || resultCode == 16) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                // Example: AddressPage returns 7 for request 1, so PaymentPage opens with request
                // 3; if that returns 9, AddressPage opens for the invoice with request 2;
                // RESULT_OK there ends in refresh.
                case 1:
                    if (resultCode == Activity.RESULT_OK) {
                        refresh();
                    } else if( resultCode == Activity.RESULT_CANCELED ) {
                        refresh();
                    }
                    else if (resultCode == 7 || resultCode == 8) {
                        intentExtras = new Bundle();
                        intentExtras.putString( "selectedView", "payment" );
                        intentExtras.putString( "caller", "SettingsPage" );
                        currentIntent = new Intent( getApplicationContext(), PaymentPage.class );
                        currentIntent.putExtras( intentExtras );
                        startActivityForResult( currentIntent, 3 );
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                case 2:
                case 3:
                    // For requests 2 and 3, OK, cancel, 11 and 12 all refresh; 9 or 10 open the
                    // invoice address with request 2, so an invoice page that returns 9 again is
                    // reopened.
                    if (resultCode == Activity.RESULT_OK) {
                        refresh();
                    } else if( resultCode == Activity.RESULT_CANCELED ) {
                        refresh();
                    }
                    else if (resultCode == 9 || resultCode == 10) {
                        intentExtras = new Bundle();
                        intentExtras.putString( "selectedView", "invoice" );
                        intentExtras.putString( "caller", "SettingsPage" );
                        currentIntent = new Intent( getApplicationContext(), AddressPage.class );
                        currentIntent.putExtras( intentExtras );
                        startActivityForResult( currentIntent, 2 );
                    } else if (resultCode == 11 || resultCode == 12) {
                        refresh();
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                // Cancel refreshes here as well, since no result code is checked.
                case 22:
                    refresh();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity explicitly, and the key event is still passed on to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Shows the loading dialog, or closes it with message 4.
     */
    public final void setLoading(boolean state) {
        if (state) {
            showLoadingMessage();
        } else {
            handler.sendEmptyMessage(4);
        }
    }    

}

/*
 * Serves several checkout screens from one activity, picking the layout in onCreate from the
 * "selectedView" extra: shipping or invoice address lists, new-address forms, the payment and
 * shipping-method lists, and forms for a new credit card or bank account. Tapping a list entry
 * runs selectItem, which records the choice in addressManager, sets a result code for the calling
 * screen and starts AddressDefaultSaveThread with the chosen ids. The edit menu switches entries
 * into delete mode. A delete icon stores the entry in selectedEntryId or selectedPaymentType and
 * opens the confirmation dialog, whose listeners receive this page. New addresses are entered in a
 * child AddressPage started for result and saved by AddressSaveThread.
 */
package com.telbero.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.model.InvoiceAddressRequest;
import com.telbero.android.model.PaymentMethod;
import com.telbero.android.model.ShippingAddress;
import com.telbero.android.model.UserAddress;
import com.telbero.android.model.UserAddressBundle;
import com.telbero.android.model.UserPaymentMethod;
import com.telbero.android.model.AttributeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and manages a list of addresses, payment types or shipping types.
 *
 */
public class AddressPage
        extends TelberoActivity
        implements OnClickListener, OnFocusChangeListener, RefreshCallback {
    // region STATE VARIABLES
    /**
     * What kind of view will be shown?
     */
    protected CheckoutStepType pageType = CheckoutStepType.shipping;
    /**
     * Manages the user's addresses and selected payment types
     */
    protected UserAddressBundle addressManager;
    /**
     * Data for selection
     */
    public JSONObject addressData;
    /**
     * Chooses the result code that selectItem reports: 8 or 12 while true, and RESULT_OK once
     * selectDefaultAddress or resetPaymentSelection has cleared it. It starts out true for every
     * new page.
     */
    protected boolean awaitingCheckoutResult = true;
    /**
     * A creator, editor or deletor of addresses has been called, thus the data
     * needs to be refreshed
     */
    protected boolean needsRefresh = true;
    /**
     * remaining address entries; the edit button is hidden when none are left
     */
    protected int addressEntryCounter = 0;
    /**
     * remaining debit and credit card entries; the edit button is hidden when
     * none are left
     */
    protected int paymentMethodCounter = 0;
    /** name of the calling page */
    protected String callerName = "";
    /** id of the entry to be deleted */
    public int selectedEntryId = 0;
    /** payment type of the entry to be deleted */
    public PaymentMethod selectedPaymentType = null;
    // endregion
    /** zipcode EditText */
    private EditText zipcodeInput;
    /** city EditText */
    protected EditText cityInput;
    // region VIEWS
    /**
     * Contains all available Adresses
     */
    protected ViewGroup addressListBox;
    /**
     * Payment entries walked by resetPaymentSelection and updateDeletableEntries; only ViewGroup
     * children are treated as entries, and other children are skipped.
     */
    protected ViewGroup paymentListBox;
    protected ViewGroup invoiceListBox;
    /** headline view */
    protected TextView headlineView;
    /** edit button view */
    protected TextView editButtonView;
    TextView headerView;
    AddressView selectedAddressView;
    AddressView editAddressView;
    // endregion
    // region CONSTANTS & TAGS
    /** for shipping address selection */
    private static final String TAG_SHIPPINGADDRESS = "shippingAddress";
    /** for invoice address selection */
    private static final String TAG_INVOICEADDRESS = "invoiceAddress";
    /**
     * the scale animation to be used for shrinking views
     */
    public ScaleAnimation shrinkAnimation;
    /**
     * Id of the delete confirmation dialog. onCreateDialog builds it, and selectDefaultAddress and
     * resetPaymentSelection drop it with removeDialog, so the next showDialog builds a fresh one
     * for the current pageType.
     */
    private static final int DIALOG_ACTION_CONFIRM = 43;
    // endregion
    // region HANDLER
    /** Handler receiving the city lookup result */
    Handler handler = new AddressPageHandler(this);
    // endregion
    /** index of the gender of the currently entered address. */
    private int genderIndex = 0;

    /**
     * Sets the page's edit button back to its edit label; nothing changes while editButtonView is
     * null.
     */
    static void resetEditButton(AddressPage page, boolean swapToSave) {
        page.setEditButtonText(false);
    }

    /**
     * Decrements the counter of the current page type and hides the edit
     * button when no entries are left.
     */
    static void decrementEntryCounter(AddressPage page) {
        // Invoice and shipping pages share addressEntryCounter, while payment pages use
        // paymentMethodCounter; other page types change nothing. Example: on a shipping page,
        // addressEntryCounter 1 drops to 0 and the edit button is hidden; at 3 it drops to 2 and
        // the button stays.
        switch (page.pageType) {
            case invoice:
            case shipping:
                page.addressEntryCounter--;
                // The <= test means a counter that is already at or below zero still hides the
                // button.
                if (page.addressEntryCounter <= 0)
                    page.hideEditButton(false, null);
                break;
            case payment:
                page.paymentMethodCounter--;
                if (page.paymentMethodCounter <= 0)
                    page.hideEditButton(false, null);
                break;
            default:
                break;
        }
        String counters = "update counters - addressEntryCounter: " + page.addressEntryCounter
                + ", paymentMethodCountDebitAndCC: " + page.paymentMethodCounter;
    }

    /**
     * shows the terms link box contained in the current layout
     */
    private void showTermsLinkBox() {
        // The box is shown only when the page was opened with caller "CashpointCheckout" and the
        // footer text is not empty; otherwise it keeps the state it has in the layout.
        if ("CashpointCheckout".equals(callerName) && getSingleShopTermsFooterText().length() > 0) {
            LinearLayout termsBox = (LinearLayout) findViewById(R.id.terms_linkbox);
            if (termsBox != null) {
                // The cast to LinearLayout.LayoutParams requires the box to sit in a LinearLayout;
                // its bottom margin is 10 scaled for the screen density.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) termsBox.getLayoutParams();
                lp.bottomMargin = PriceUtils.scaleForDensity(10, TelberoActivity.densityDpi);
                termsBox.setLayoutParams(lp);
                ((TextView) termsBox.findViewById(R.id.cashpoint_terms_text))
                        .setText(Html.fromHtml(getSingleShopTermsFooterText().toString()));
                termsBox.setBackgroundResource(android.R.color.transparent);
                termsBox.setVisibility(View.VISIBLE);
                // The page handles taps on the box, and onClick passes the terms_linkbox id on to
                // showTermsDialog.
                termsBox.setOnClickListener(this);
            }
        }
    }

    /**
     * inflates a terms link box and adds it to the given container
     */
    public final void addTermsLinkBox(ViewGroup container) {
        // Uses the same condition as showTermsLinkBox, but inflates a new box on each call, so
        // calling it twice on one container adds two boxes.
        if ("CashpointCheckout".equals(callerName) && getSingleShopTermsFooterText().length() > 0) {
            LinearLayout termsBox = (LinearLayout) View.inflate(this, R.layout.terms_linkbox, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = PriceUtils.scaleForDensity(20, TelberoActivity.densityDpi);
            // The bottom margin is half the side margins with integer division: if the scaled
            // margin comes to 31 pixels, the bottom margin is 15.
            lp.setMargins(margin, margin, margin, margin / 2);
            termsBox.setLayoutParams(lp);
            ((TextView) termsBox.findViewById(R.id.cashpoint_terms_text))
                    .setText(Html.fromHtml(getSingleShopTermsFooterText().toString()));
            termsBox.setBackgroundResource(android.R.color.transparent);
            termsBox.setVisibility(View.VISIBLE);
            termsBox.setOnClickListener(this);
            container.addView(termsBox);
        }
    }

    // region BINDING
    /**
     * marks the new default address and selects it
     *
     * @throws JSONException
     */
    protected final void selectDefaultAddress() throws JSONException {
        // Id of the address to mark. It stays 0 when addressData has no "new_default_address_id",
        // and an item is marked only if its view id equals this value.
        int metadata = 0;
        if (addressData.has("new_default_address_id")) {
            metadata = addressData.getInt("new_default_address_id");
        }
        ViewGroup selectAddressView = null;
        // mark selected address with blue check mark icon
        ViewGroup addressItem = null;
        ImageView addressIcon = null;
        ImageView addressDeleteIcon = null;
        // The bound getChildCount() - 1 means the last child of addressListBox is never visited.
        // Every earlier child is cast to ViewGroup, so each one must be a ViewGroup.
        for (int i = 0; i < addressListBox.getChildCount() - 1; i++) {
            addressItem = (ViewGroup) addressListBox.getChildAt(i);
            addressIcon = (ImageView) addressItem.findViewById(R.id.adress_box_is_selected_imageview);
            addressDeleteIcon = (ImageView) addressItem.findViewById(R.id.delete_address_box_imageview);
            // entries without a delete icon are not addresses
            if (addressDeleteIcon == null)
                continue;
            // Takes each address out of delete mode: the delete icon is hidden, the selection icon
            // is shown and the item is clickable again.
            addressDeleteIcon.setOnClickListener(this);
            addressDeleteIcon.setVisibility(View.GONE);
            addressIcon.setVisibility(View.VISIBLE);
            addressItem.setClickable(true);
            // Example: with new_default_address_id 42, only the child whose view id is 42 gets the
            // accept icon and becomes the item passed to selectItem.
            if (metadata == addressItem.getId()) {
                addressIcon.setImageResource(R.drawable.navigation_accept);
                selectAddressView = addressItem;
            }
            addressItem = null;
        }
        // Message 4 goes to the inherited handler before the flags are cleared. With
        // awaitingCheckoutResult false, selectItem reports RESULT_OK instead of 8 or 12.
        super.handler.sendEmptyMessage(4);
        this.needsRefresh = false;
        this.awaitingCheckoutResult = false;
        // If no child matched, selectAddressView is null, so selectItem sets RESULT_OK and starts
        // the save thread with empty parameters.
        selectItem(selectAddressView);
        // Drops the cached confirmation dialog so that the next delete request builds a new one.
        removeDialog(DIALOG_ACTION_CONFIRM);
    }

    /**
     * leaves the delete mode of the payment list and resets the selection
     */
    protected final void resetPaymentSelection() {
        // Does nothing until addressManager has been set.
        if (addressManager != null) {
            final boolean isAmazon = addressManager.getDefaultAddress().hasPaymentMethod(PaymentMethod.AMAZON);
            ViewGroup paymentItem = null;
            ImageView paymentDeleteIcon = null;
            ImageView paymentIcon = null;
            // The first index checked is 2 when the default address has the PaymentMethod.AMAZON
            // method and 1 otherwise, so the leading children are never reset.
            for (int paymentItemIndex = isAmazon ? 2 : 1; paymentItemIndex < paymentListBox.getChildCount(); paymentItemIndex++) {
                if (paymentListBox.getChildAt(paymentItemIndex) instanceof ViewGroup) {
                    paymentItem = (ViewGroup) paymentListBox.getChildAt(paymentItemIndex);
                    paymentDeleteIcon = (ImageView) paymentItem.findViewById(R.id.delete_payment_box_imageview);
                    paymentIcon = (ImageView) paymentItem.findViewById(R.id.payment_icon);
                    // only views in delete state are reset
                    if (paymentDeleteIcon != null && paymentDeleteIcon.getVisibility() == View.VISIBLE) {
                        paymentDeleteIcon.setVisibility(View.GONE);
                        paymentIcon.setVisibility(View.VISIBLE);
                        paymentItem.setClickable(true);
                    }
                    paymentItem = null;
                }
            }
            super.handler.sendEmptyMessage(4);
            this.needsRefresh = false;
            this.awaitingCheckoutResult = false;
            // Reports RESULT_CANCELED before calling selectItem(null) on topActivity, which must
            // be a PaymentPage or the cast throws ClassCastException.
            this.setResult(RESULT_CANCELED);
            ((PaymentPage) this.topActivity).selectItem(null);
            removeDialog(DIALOG_ACTION_CONFIRM);
        }
    }

    /**
     * Only the list pages (invoice, shipping and payment) offer the edit menu; every form page and
     * the shipping-method page return false.
     */
    private boolean isEditableType() {
        switch (this.pageType) {
            case invoice:
            case shipping:
            case payment:
                return true;
            case invoice_add:
                break;
            case shipping_add:
                break;
            case shipping_method:
                break;
            case payment_add_credit_cart:
                break;
            case payment_add_bank_account:
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // With the action bar on, the edit action item is made visible if the menu holds it. The
        // settings item is removed on every preparation.
        if (this.isActionBarEnabled()) {
            MenuItem item = menu
                    .findItem(R.id.menuEditActionBar);
            if (item != null)
                item.setVisible(true);
        }
        if (menu.findItem(R.id.menuSettingsActionBar) != null)
            menu.removeItem(R.id.menuSettingsActionBar);
        return true;
    }

    /**
     * Inflates the edit menu for editable page types and removes the settings
     * item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        boolean result = true;
        // With the action bar on, the parent menu is added unless the caller is
        // "CashpointCheckout". With the action bar off, only the edit menu is inflated and result
        // stays true.
        if (isActionBarEnabled()) {
            if (this.isEditableType()) {
                inflater.inflate(R.menu.menu_addresspage_edit, menu);
            }
            // Reads as: callerName is null, or callerName is anything other than
            // "CashpointCheckout".
            if (callerName == null || callerName != null && !callerName.equals("CashpointCheckout"))
                result = super.onCreateOptionsMenu(menu);
        } else if (this.isEditableType())
            // inflate with "edit" button
            inflater.inflate(R.menu.menu_addresspage_edit, menu);
        if (menu.findItem(R.id.menuSettingsActionBar) != null)
            menu.removeItem(R.id.menuSettingsActionBar);
        return result;
    }

    /**
     * Toggles delete mode on the payment list. Entries already in delete mode are reset and
     * counted in x. Entries not in delete mode are switched into it if their method has payment
     * data and is in the credit card, debit card or PaymentMethod.AMAZON group. Afterwards the
     * button shows the edit label if anything was reset, and the save label otherwise.
     */
    public final void updateDeletableEntries() {
        int x = 0;
        ImageView paymentIcon = null;
        ViewGroup currentBucket = null;
        ImageView deleteBox = null;
        View view = null;
        // Children that are not ViewGroups, and groups without a payment_icon, are skipped. A
        // group with a payment_icon must also hold the delete icon and the
        // settingsBoxLieferadresse box, whose tag carries the UserPaymentMethod.
        for (int i = 0; i < paymentListBox.getChildCount(); i++) {
            view = paymentListBox.getChildAt(i);
            if (view instanceof ViewGroup) {
                currentBucket = (ViewGroup) view;
                paymentIcon = (ImageView) currentBucket.findViewById(R.id.payment_icon);
                deleteBox = (ImageView) currentBucket.findViewById(R.id.delete_payment_box_imageview);
                if (paymentIcon != null) {
                    ViewGroup box = (ViewGroup) currentBucket.findViewById(R.id.settingsBoxLieferadresse);
                    if (deleteBox.getVisibility() == View.VISIBLE) {
                        x++;
                        deleteBox.setVisibility(View.GONE);
                        paymentIcon.setVisibility(View.VISIBLE);
                        box.setClickable(true);
                        UserPaymentMethod selectedMethod = addressManager.getDefaultAddress().getDefaultPaymentMethod();
                        UserPaymentMethod method = (UserPaymentMethod) box.getTag();
                        if (method != null) {
                            if (method.getPaymentData() != null && selectedMethod != null
                                    && (selectedMethod.getPaymentMethodGroup().equals(PaymentMethod.CREDIT_CARD)
                                    || selectedMethod.getPaymentMethodGroup().equals(PaymentMethod.AMAZON))) {
                                String string = "";
                                if (method.getPaymentMethodGroup().equals(PaymentMethod.AMAZON)) {
                                    string = PaymentMethod.AMAZON.getTypeId() + method.getString("payment_id");
                                } else if (method.getPaymentMethodGroup().equals(PaymentMethod.CREDIT_CARD)) {
                                    string = PaymentMethod.CREDIT_CARD.getTypeId() + method.getString("payment_id");
                                }
                            }
                        }
                    } else {
                        UserPaymentMethod method = (UserPaymentMethod) box.getTag();
                        if (method != null) {
                            // Only stored credit cards, bank accounts and Amazon entries (those with payment
                            // data) are switched into delete mode; other methods stay selectable.
                            if ((method.getPaymentMethodGroup().equals(PaymentMethod.CREDIT_CARD) && method.getPaymentData() != null)
                                    || (method.getPaymentMethodGroup().equals(PaymentMethod.DEBIT_CARD) && method.getPaymentData() != null)
                                    || (method.getPaymentMethodGroup().equals(PaymentMethod.AMAZON) && method.getPaymentData() != null)) {
                                box.setClickable(false);
                                paymentIcon.setVisibility(View.INVISIBLE);
                                deleteBox.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
        String count = "deletableEntryCount: " + x;

        // Example: two stored cards in delete mode give x = 2 and the edit label. A first tap with
        // no entry in delete mode gives x = 0 and the save label, even when no entry qualified for
        // deletion.
        if (x > 0)
            setEditButtonText(false);
        else
            setEditButtonText(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean setResultToOk = false;
        // Both the plain edit item and the action bar edit item land here. Payment pages toggle
        // through updateDeletableEntries, but only once addressManager exists; every other type
        // toggles through toggleAddressEditing. Either way the event counts as handled.
        switch (item.getItemId()) {
            case R.id.editAddressPage:
            case R.id.menuEditActionBar:
                switch (this.pageType) {
                    case payment:
                        if (this.addressManager != null)
                            this.updateDeletableEntries();
                        break;
                    default:
                        this.toggleAddressEditing();
                        break;
                }
                setResultToOk = true;
                break;
            default:
                setResultToOk = super.onOptionsItemSelected(item);
        }
        return setResultToOk;
    }

    /**
     * Toggle between address deletion mode on and off.
     */
    final void toggleAddressEditing() {
        // Nothing happens until addressListBox is set, and only the default branch of onCreate
        // sets it.
        if (addressListBox != null) {
            boolean isInDeleteMode = false;
            ViewGroup bucket = null;
            ImageView selectIcon = null;
            ImageView deleteIcon = null;
            // As in selectDefaultAddress, the last child is skipped, and children without a
            // selection icon are passed over.
            for (int i = 0; i < addressListBox.getChildCount() - 1; i++) {
                bucket = (ViewGroup) addressListBox.getChildAt(i);
                selectIcon = (ImageView) bucket.findViewById(R.id.adress_box_is_selected_imageview);
                deleteIcon = (ImageView) bucket.findViewById(R.id.delete_address_box_imageview);
                if (selectIcon == null)
                    // not an address entry: skip it.
                    continue;
                // Each address flips on its own: a visible delete icon means the address is reset
                // to selectable; otherwise it switches into delete mode and stops being clickable.
                if (deleteIcon.getVisibility() == View.VISIBLE) {
                    // was in delete state: reset!
                    selectIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.GONE);
                    bucket.setClickable(true);
                    isInDeleteMode = false;
                } else {
                    // not in delete mode: make selectable entries deletable now
                    bucket.setClickable(false);
                    selectIcon.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    isInDeleteMode = true;
                }
            }
            // isInDeleteMode holds the new state of the last address visited, so the button shows
            // the save label when that address entered delete mode. With no address entries it
            // stays false and the button shows the edit label.
            setEditButtonText(isInDeleteMode);
        }
    }

    /**
     * Stores which entry the confirmation dialog refers to, then shows the dialog. Payment tags
     * are Bundles whose "id" string must parse as an int, or NumberFormatException is thrown;
     * other page types expect an Integer tag.
     */
    public void deleteAddressOrPaymentType(View clickedView) {
        String message = "FOLGENDE BOX WURDE GEL\u00d6SCHT: " + clickedView.getTag();
        switch (this.pageType) {
            case payment:
                Bundle bundle = (Bundle) clickedView.getTag();
                this.selectedPaymentType = new PaymentMethod(bundle.getString("payment_type"));
                this.selectedEntryId = Integer.parseInt(bundle.getString("id"));
                break;
            default:
                this.selectedEntryId = (Integer) clickedView.getTag();
                break;
        }
        // Opens DIALOG_ACTION_CONFIRM. Android builds it through onCreateDialog only the first
        // time, until removeDialog drops it.
        showDialog(DIALOG_ACTION_CONFIRM);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getResources().getString(R.string.addresses_delete_entry));
        builder.setNegativeButton(getString(R.string.Cancel), null);
        // Payment pages confirm with AddressPageAnimateClickListener and every other page type
        // with AddressPageDeleteClickListener. The listener is chosen when the dialog is built, so
        // a cached dialog keeps it. Other dialog ids go to the parent.
        switch (id) {
            case DIALOG_ACTION_CONFIRM:
                switch (this.pageType) {
                    case payment:
                        builder.setPositiveButton(getString(R.string.ja_text), new AddressPageAnimateClickListener(this));
                        break;
                    default:
                        builder.setPositiveButton(getString(R.string.ja_text), new AddressPageDeleteClickListener(this));
                        break;
                }
                alertDialog = builder.create();
                break;
            default:
                alertDialog = super.onCreateDialog(id);
        }
        return alertDialog;
    }

    /**
     * true shows the save-changes label and false the edit label; nothing happens while
     * editButtonView is null.
     */
    private void setEditButtonText(boolean swapToSave) {
        if (this.editButtonView != null) {
            if (swapToSave)
                this.editButtonView.setText(getResources().getString(R.string.cart_save_changes));
            else
                this.editButtonView.setText(getResources().getString(R.string.edit));
        }
    }

    /**
     * Hides the edit button when one is set; once gone, nothing in the shown code makes it visible
     * again.
     */
    private void hideEditButton(boolean debug, String TAG) {
        if (this.editButtonView != null)
            this.editButtonView.setVisibility(View.GONE);
    }

    // endregion
    // region ACTIVITY
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page is pushed and refresh is enabled before super.onCreate runs.
        pushActivity(this);
        setRefreshEnabled(true);
        super.onCreate(savedInstanceState);
        // Missing extras keep the defaults: callerName empty and pageType shipping. An unknown
        // "selectedView" name makes valueOf throw IllegalArgumentException.
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            if (intentExtras.containsKey("caller"))
                callerName = intentExtras.getString("caller");
            if (intentExtras.containsKey("selectedView"))
                this.pageType = CheckoutStepType.valueOf(intentExtras.getString("selectedView"));
        }
        // Shrinks a view from full size to nothing in both directions around its centre over 1000
        // ms.
        this.shrinkAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        this.shrinkAnimation.setDuration(1000);
        // Each page type gets its own layout. Invoice, shipping and any type not listed fall to
        // the default address list, which is the only branch that sets addressListBox.
        switch (this.pageType) {
            case invoice_add:
            case shipping_add: {
                setContentView(R.layout.address_new);
                ViewGroup container = (ViewGroup) this.findViewById(R.id.addressManagementBox);
                View addressView;
                // The US entry layout is used when isUsAddressFormat is true. Either way, the form
                // is inserted at index 0 of the container with left and right margins of 10,
                // scaled for density.
                if (isUsAddressFormat())
                    addressView = View.inflate(this, R.layout.address_entry_usa, null);
                else
                    addressView = View.inflate(this, R.layout.address_entry, null);
                addressView.findViewById(R.id.gender_button).setOnClickListener(this);
                addressView.findViewById(R.id.registration_country).setOnClickListener(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(PriceUtils.scaleForDensity(10, densityDpi), 0, PriceUtils.scaleForDensity(
                        10, densityDpi), 0);
                addressView.setLayoutParams(lp);
                container.addView(addressView, 0);
                headlineView = (TextView) this.findViewById(R.id.addressManagementHeadline);
                zipcodeInput = (EditText) this.findViewById(R.id.registration_zipcode);
                this.cityInput = (EditText) this.findViewById(R.id.registration_city);
                this.countryTextView = (TextView) this.findViewById(R.id.registration_country);
                countryLabel = this.countryTextView;
                this.stateSpinner = (Spinner) this.findViewById(R.id.registration_state_spinner);
                setupStateSpinner(18, 8);
                // A non-empty resolved country replaces the country label's text; an empty one
                // leaves the text from the layout.
                String country = resolveCountry();
                if (country.length() > 0)
                    this.countryTextView.setText(country);
                // Focus changes on the zipcode field call onFocusChange, which may start the city
                // lookup.
                zipcodeInput.setOnFocusChangeListener(this);
                this.showTermsLinkBox();
                if (this.isActionBarEnabled()) {
                    this.setBackTitleFromView(R.id.addressManagementHeadline);
                }
                break;
            }
            case payment:
                setContentView(R.layout.payment_management);
                headlineView = (TextView) this.findViewById(R.id.paymentManagementHeadline);
                this.headlineView.setText(R.string.payment_page_headline);
                if (this.isActionBarEnabled()) {
                    this.setBackTitleFromView(R.id.paymentManagementHeadline);
                    this.setActionBarTitle(getString(R.string.payment_page_headline));
                }
                break;
            case shipping_method:
                setContentView(R.layout.shipping_management);
                headlineView = (TextView) this.findViewById(R.id.shippingManagementHeadline);
                headlineView.setText(R.string.shipping_page_headline);
                if (this.isActionBarEnabled()) {
                    this.setBackTitleFromView(R.id.shippingManagementHeadline);
                    this.setActionBarTitle(getString(R.string.shipping_page_headline));
                }
                break;
            case payment_add_credit_cart:
                setContentView(R.layout.payment_new_credit_card);
                headlineView = (TextView) this.findViewById(R.id.paymentManagementHeadline);
                headlineView.setText(R.string.payment_creditcard_new);
                this.setActionBarTitle(getString(R.string.payment_creditcard_new));
                this.findViewById(R.id.newCreditCardButton).setOnClickListener(this);
                // The security note names the company only in single-shop builds that have a
                // non-empty company name.
                if (getResources().getBoolean(R.bool.singleShop) && getCompanyName().length() > 0) {
                    TextView headlineText = (TextView) this.findViewById(R.id.securityInformationTextView);
                    headlineText.setText(getString(R.string.payment_security_singleApp_part_1) + " " + getCompanyName() + getString(
                            R.string.payment_security_singleApp_part_2));
                }
                EditText etCCN = (EditText) this.findViewById(R.id.ccn);
                etCCN.requestFocus();
                // The card number field takes focus and gets a CardNumberFormatWatcher bound to
                // that same field.
                etCCN.addTextChangedListener(new CardNumberFormatWatcher(this, etCCN));
                this.showTermsLinkBox();
                if (this.isActionBarEnabled()) {
                    this.setBackTitleFromView(R.id.paymentManagementHeadline);
                }
                break;
            case payment_add_bank_account:
                setContentView(R.layout.payment_new_bank_account);
                headlineView = (TextView) this.findViewById(R.id.paymentManagementHeadline);
                headlineView.setText(R.string.payment_bank_account_new);
                this.findViewById(R.id.newBankAccountButton).setOnClickListener(this);
                this.showTermsLinkBox();
                if (this.isActionBarEnabled()) {
                    this.setBackTitleFromView(R.id.paymentManagementHeadline);
                    this.setActionBarTitle(getString(R.string.payment_bank_account_new));
                }
                break;
            default: {
                setContentView(R.layout.address_management);
                addressListBox = (ViewGroup) this.findViewById(R.id.addressManagementBox);
                headlineView = (TextView) this.findViewById(R.id.addressManagementHeadline);
                if (this.isActionBarEnabled()) {
                    this.setBackTitleFromView(R.id.addressManagementHeadline);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids that are not listed are ignored.
        switch (view.getId()) {
            case R.id.settingsBoxLieferadresse:
                this.selectItem(view);
                break;
            case R.id.delete_address_box_imageview:
                this.deleteAddressOrPaymentType(view);
                break;
            case R.id.gender_button:
                changeGender(view);
                break;
            case R.id.registration_country:
                onTextViewCountryClicked(view);
                break;
            case R.id.buttonSaveNewAddress:
                saveNewAddress(view);
                break;
            case R.id.terms_linkbox:
            case R.id.cashpoint_terms_linkbox:
                showTermsDialog(view);
                break;
            case R.id.buttonAddNewAddress:
                jumpToNewAddress(view);
                break;
            default:
                break;
        }
    }

    /**
     * genderIndex alternates between 0 and 1, starting from 0: the first tap gives 1 and the Mrs
     * label, the next gives 0 and the Mr label. saveNewAddress stores it as the "gender" string.
     */
    public void changeGender(View view) {
        Button genderButton = (Button) view;
        if (this.genderIndex == 0) {
            this.genderIndex = 1;
            genderButton.setText(R.string.form_of_address_Mrs);
        } else {
            this.genderIndex = 0;
            genderButton.setText(R.string.form_of_address_Mr);
        }
    }

    public void deleteLieferadresse(View view) {
    }

    /**
     * reloads the addresses in a background thread and displays them
     */
    @Override
    public void refresh() {
        // The loading message is shown before AddressPageLoadThread starts, and the thread
        // receives this page.
        this.showLoadingMessage();
        new AddressPageLoadThread(this).start();
    }

    /**
     * Opens another AddressPage for the form named by the clicked view's String tag. It forwards
     * callerName when that is non-empty, and "AddressPage" otherwise. Request code 5 is used for
     * "invoice_add" and 4 for every other tag; onActivityResult branches on these codes.
     */
    public void jumpToNewAddress(View v) {
        String selectedView = (String) v.getTag();
        intentExtras = new Bundle();
        intentExtras.putString("selectedView", selectedView);
        if (this.callerName != null && this.callerName.toString().length() > 0)
            intentExtras.putString("caller", this.callerName);
        else
            intentExtras.putString("caller", "AddressPage");
        currentIntent = new Intent(this.getApplicationContext(),
                AddressPage.class);
        currentIntent.putExtras(intentExtras);
        if (selectedView.equals("invoice_add"))
            this.startActivityForResult(currentIntent, 5);
        else
            this.startActivityForResult(currentIntent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent pData) {
        // Result codes 28, 15 and 16 go straight to the parent, even while offline. With no
        // connection service, or when offline, messages 4 and 1 are sent and nothing else happens.
        if (resultCode == 28)
            super
                    .onActivityResult(requestCode, resultCode, pData);
        else if (resultCode == 15 || resultCode == 16)
            super
                    .onActivityResult(requestCode, resultCode, pData);
        else if (connectionService == null || connectionService.isOffline()) {
            super.handler.sendEmptyMessage(4);
            super.handler.sendEmptyMessage(1);
            return;
        } else
            switch (requestCode) {
                // A new shipping address (request 4) or invoice address (request 5) switches
                // pageType, skips the next cache, clears and reloads the list, and then finishes
                // with result 7 or 11. Cancels are dropped, and other results go to the parent.
                case 4:
                    if (resultCode == RESULT_OK) {
                        // new address created: refresh the activity
                        this.pageType = CheckoutStepType.shipping;
                        connectionService.skipNextCache();
                        addressListBox = (ViewGroup) this.findViewById(R.id.addressManagementBox);
                        addressListBox.removeAllViews();
                        this.refresh();
                        setResult(7);
                        finish();
                    } else if (resultCode != RESULT_CANCELED)
                        super
                                .onActivityResult(requestCode,
                                        resultCode, pData);
                    break;
                case 5:
                    if (resultCode == RESULT_OK) {
                        // new address created: refresh the activity
                        this.pageType = CheckoutStepType.invoice;
                        connectionService.skipNextCache();
                        addressListBox = (ViewGroup) this.findViewById(R.id.addressManagementBox);
                        addressListBox.removeAllViews();
                        this.refresh();
                        setResult(11);
                        finish();
                    } else if (resultCode != RESULT_CANCELED)
                        super
                                .onActivityResult(requestCode,
                                        resultCode, pData);
                    break;
                // Request 6 reports a new payment method with result 9 and closes without
                // reloading.
                case 6:
                    if (resultCode == RESULT_OK) {
                        // new payment created: go to next
                        this.pageType = CheckoutStepType.payment;
                        connectionService.skipNextCache();
                        setResult(9);
                        finish();
                    } else if (resultCode != RESULT_CANCELED)
                        super
                                .onActivityResult(requestCode,
                                        resultCode, pData);
                    break;
                default:
                    super.onActivityResult(requestCode,
                            resultCode, pData);
            }
    }

    /**
     * Builds the save parameters for the tapped entry. The view must carry an Integer under
     * R.id.productId and a String tag naming the selection type. A missing or empty tag counts as
     * unknown, which cancels and finishes the page.
     */
    public void selectItem(final View selectedItemView) {
        AttributeMap params = new AttributeMap();
        if (selectedItemView != null) {
            // some item has been selected
            int id = (Integer) selectedItemView.getTag(R.id.productId);
            String selectedView = (String) selectedItemView.getTag();
            if (selectedView == null || selectedView.equals(""))
                selectedView = "(unbekannt)";
            if (selectedView.equals(TAG_SHIPPINGADDRESS)) {
                UserAddress selectedAddress = addressManager.findAddress("" + id);
                if (selectedAddress != null) {
                    final String country = selectedAddress.getString("country_id");
                    // Delivery countries are loaded on demand, and if they are still null
                    // afterwards the country check is skipped. A shipping address outside those
                    // countries shows an error, and nothing is saved.
                    if (deliveryCountries == null)
                        this.loadDeliveryCountries();
                    if (deliveryCountries != null && !deliveryCountries.contains(country)) {
                        showErrorMessage(getString(R.string.cart_wrong_delivery_country));
                        return;
                    }
                }
                if (getResources().getBoolean(R.bool.debugLogging))
                    Toast.makeText(getBaseContext(),
                            getString(R.string.setAddressWithID) + " " + id
                                    + " als " + selectedView, Toast.LENGTH_SHORT).show();
                // Example: shipping address 17 sets shipping_address_id to "17", and sets
                // invoice_address_id to the default address reference if there is one. The result
                // is 8 during checkout and RESULT_OK otherwise.
                addressManager.selectAddress("" + id);
                params.setValue("shipping_address_id", "" + id);
                if (addressManager.getDefaultAddressReference() != null)
                    params.setValue("invoice_address_id", addressManager.getDefaultAddressReference());
                if (this.awaitingCheckoutResult)
                    this.setResult(8);
                else
                    this.setResult(RESULT_OK);
            } else if (selectedView.equals(TAG_INVOICEADDRESS)) {
                // An invoice choice stores the id as the default address value and pairs it with
                // the default address id as shipping_address_id. The result is 12 during checkout
                // and RESULT_OK otherwise.
                addressManager.setDefaultAddressValue("" + id);
                params.setValue("invoice_address_id", "" + id);
                params.setValue("shipping_address_id", addressManager.getDefaultAddressId());
                if (this.awaitingCheckoutResult)
                    this.setResult(12);
                else
                    this.setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // add the selected payment method
            if (addressManager.getDefaultAddress().getDefaultPaymentMethod() != null) {
                // The group id is sent whenever the default address has a default payment method;
                // its payment_id is added only for the credit card and PaymentMethod.AMAZON
                // groups.
                params.setValue("payment_method_group_id",
                        addressManager.getDefaultAddress().getDefaultPaymentMethod().getString("payment_method_group_id"));
                if (addressManager.getDefaultAddress().getDefaultPaymentMethod().getPaymentMethodGroup().equals(PaymentMethod.AMAZON)
                        || addressManager.getDefaultAddress().getDefaultPaymentMethod().getPaymentMethodGroup().equals(PaymentMethod.CREDIT_CARD)) {
                    params.setValue("payment_id",
                            addressManager.getDefaultAddress().getDefaultPaymentMethod().getString("payment_id"));
                }
            }
        } else
            this.setResult(RESULT_OK);
        // Reached by every branch except an unknown tag; with a null view, the result is RESULT_OK
        // and the parameters stay empty. The loading dialog is shown before the save thread
        // starts.
        showLoadingDialog(getString(R.string.saving_selection));
        new AddressDefaultSaveThread(this, params)
                .start();
    }

    /**
     * Sends a request to the server to save the entered address to the address
     * book. Will show a dialog in the meantime.
     *
     * @param view
     *            the view whose tag holds the address type and parent id
     */
    public void saveNewAddress(View view) {
        Toast toast = Toast.makeText(getApplicationContext(), R.string.checkingInputs, Toast.LENGTH_SHORT);
        toast.show();
        // The result is set to RESULT_CANCELED first, so a save that never succeeds leaves a
        // cancel as the result.
        this.setResult(RESULT_CANCELED);
        // The button tag is a Bundle whose "type" is "shipping_add" or "invoice_add". An invoice
        // request also takes "parentID" from the Bundle, and any other type is logged and ignored.
        Bundle bundle = (Bundle) view.getTag();
        CharSequence type = bundle.getCharSequence("type");
        UserAddress newAddress;
        if (type.equals("shipping_add"))
            newAddress = new ShippingAddress();
        else if (type.equals("invoice_add")) {
            newAddress = new InvoiceAddressRequest();
            CharSequence parentID = bundle.getCharSequence("parentID");
            ((InvoiceAddressRequest) newAddress).setParentId("" + parentID);
        } else {
            Log.e("AddressPage", "ERROR in saveNewAddress: Adresstyp unbekannt!");
            return;
        }

        // These lookups need the address form layout from onCreate. The second street line is
        // optional and is set only when its field exists.
        final EditText firstNameTextEdit = (EditText) this.findViewById(R.id.registration_firstname);
        final EditText surnameTextEdit = (EditText) this.findViewById(R.id.registration_surname);
        final EditText companyTextEdit = (EditText) this.findViewById(R.id.registration_company);
        final EditText streetTextEdit = (EditText) this.findViewById(R.id.registration_street);
        final EditText street2TextEdit = (EditText) this.findViewById(R.id.registration_street2);
        // collect data from view
        newAddress.setValue("gender", "" + this.genderIndex);
        newAddress.setValue("first_name", firstNameTextEdit.getText().toString());
        newAddress.setValue("surname", surnameTextEdit.getText().toString());
        newAddress.setValue("company", companyTextEdit.getText().toString());
        newAddress.setValue("street", streetTextEdit.getText().toString());
        newAddress.setValue("zipcode", this.zipcodeInput.getText().toString());
        newAddress.setValue("city", this.cityInput.getText().toString());
        newAddress.setValue("country_id", this.countryCode.toString());
        if (street2TextEdit != null)
            newAddress.setValue("street_2", street2TextEdit.getText().toString());
        // state_id is sent only for countries that have states; otherwise any earlier value is
        // removed.
        if (hasCountryStates(this.countryCode.toString()))
            newAddress.setValue("state_id", this.stateId);
        else
            newAddress.removeValue("state_id");
        // validate supplies the message resource id used on failure. isComplete decides whether
        // the save thread starts or message 7 is sent with errorMessage filled in.
        int errorID = newAddress.validate();
        if (newAddress.isComplete()) {
            showLoadingDialog(getString(R.string.savingAddress));
            new AddressSaveThread(this, newAddress).start();
        } else {
            errorMessage = getString(errorID);
            super.handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // By operator precedence the condition reads: countryCode is "DE", or countryCode is "de"
        // and the zipcode text is not null. It runs both when focus is gained and when it is lost,
        // and updateFieldAsync reports back through handler.
        if (this.countryCode.equals("DE") || this.countryCode.equals("de") && this.zipcodeInput.getText() != null)
            this.updateFieldAsync(handler, this.zipcodeInput.getText().toString(), null, null);
    }

    // endregion
}

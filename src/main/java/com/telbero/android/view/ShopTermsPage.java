/*
 * Shows a shop's legal information: the header image or shop name, the imprint text (hidden for
 * the "us" market), one button per content text, and legal texts in a LegalTextDialog. onCreate
 * reads the shop id and an optional text type from the intent, and finishes when no shop id is
 * found. refresh starts ShopTermsLoader when online and otherwise reports an error through the
 * handler. showShopData renders shopData, contentTexts and pendingText; the buttons start
 * ContentTextLoader, while showText picks a text by type into selectedText and shows dialog 25.
 * The in-shop state seen at creation is restored on back.
 */
package com.telbero.android.view;

import android.app.Dialog;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.callback.MarkerCallback;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.model.AgreementType;
import com.telbero.android.model.ContentTexts;
import com.telbero.android.model.ShopInfo;
import com.telbero.android.view.dialog.LegalTextDialog;

import java.util.LinkedList;
import java.util.Locale;

public class ShopTermsPage extends TelberoActivity implements View.OnClickListener, MarkerCallback, RefreshCallback {

	/** Header */
	private ImageView headerImageView;
	private ImageLoader pageController;
	private TextView agbHeader;
	private TextView partnerTextView;
	private TextView partnerHeaderTextView;

	/**
	 * With NONE, showShopData opens no text by itself; AGB and RUECKGABEBELEHRUNG open text types
	 * 1 and 2.
	 */
	private AgreementType textType = AgreementType.NONE;
	/**
	 * Holds isInShop() as it was before onCreate set it to true, so onBackPressed can restore it.
	 */
	private boolean initialLoginState = false;

	ShopInfo shopData;
	ContentTexts contentTexts;
	ContentTexts selectedText;
	/**
	 * When not null, passed to displayImage for the header in place of the name headline.
	 */
	String pendingText;

	/**
	 * Handler bound to this activity, created together with the instance.
	 */
	Handler termsHandler = new ShopTermsPageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pushActivity(this);
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);
		// Captured before setInShop(true), otherwise the saved value would always be true.
		initialLoginState = isInShop();
		setInShop(true);
		setContentView(R.layout.shop_terms);

		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {

			try {

				if (intentExtras.containsKey("shop_id")) {
					// A shop_id put as a String makes getInt return 0, so the String branch parses
					// it; for example, "42" gives 42, while non-numeric text throws
					// NumberFormatException.
					if (intentExtras.getInt("shop_id") > 0)
						setShopId(intentExtras.getInt("shop_id"));
					else if (intentExtras.get("shop_id") instanceof String)
						setShopId(Integer.parseInt(intentExtras.getString("shop_id")));
				}

				// Uppercasing with Locale.ENGLISH keeps "agb" → "AGB" independent of the device
				// language; a name matching no constant makes valueOf throw
				// IllegalArgumentException, which the catch below does not handle.
				if (intentExtras.containsKey("textToShow"))
					textType = AgreementType.valueOf(intentExtras.getString("textToShow").toUpperCase(Locale.ENGLISH));

			} catch (ClassCastException e) {

				// Bundle getters return their default instead of throwing, so a shop_id put as a
				// String is parsed above and does not reach this.
				setShopId(Integer.parseInt(intentExtras.getString("shop_id")));
			}
		}

		// Without a shop id nothing else is set up, so pageController, headerImageView and the
		// text views stay null; onResume and onPause check pageController for that reason.
		if (getShopId() == 0) {
			Log.e("ShopTermsPage", "Konnte Shop nicht finden, shopID nicht gesetzt!");
			setRefreshEnabled(false);
			finish();
		} else {

			pageController = new ImageLoader(this, cacheDatabase, false, false);
			headerImageView = (ImageView) findViewById(R.id.shopHeader);
			headerImageView.setOnClickListener(this);
			// On large screens the header spans the full width (-1) with a density-scaled height
			// of 130.
			if (isLargeScreen()) {
				int imgHeight = PriceUtils.scaleForDensity(130, densityDpi);
				LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(-1, imgHeight);
				headerImageView.setLayoutParams(rlp);
			}

			agbHeader = (TextView) findViewById(R.id.agb_header);

			partnerTextView = (TextView) findViewById(R.id.vertragspartner_textview);
			partnerHeaderTextView = (TextView) findViewById(R.id.vertragspartner_header_textview);

			// The "us" market hides both the partner header and its text.
			if (getMarketProperty("id").equalsIgnoreCase("us")) {
				partnerHeaderTextView.setVisibility(View.GONE);
				partnerTextView.setVisibility(View.GONE);
			}

			if (isActionBarEnabled()) {
				setBackTitleFromView(R.id.agb_header);
				setActionBarTitle(getString(R.string.menu_info));
			}

		}
	}

	/**
	 * Called when the user resumes the fragment or activity from a paused
	 * state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (pageController != null)
			pageController.startLoaderThread();
	}

	/**
	 * Both arguments are ignored; the AGB text is always shown.
	 */
	public final void onTermsRequested(int shopId, String cashpointName) {
		showAgb();
	}

	private void showAgb() {
		// A throwaway view carries dialog id 25 and text type 1, so showText serves both menu
		// clicks and programmatic calls.
		View updatedView = new View(this);
		updatedView.setId(25);
		Bundle updatedDialogProperties = new Bundle();
		updatedDialogProperties.putInt("type", 1);
		updatedView.setTag(updatedDialogProperties);
		showText(updatedView);
	}

	@Override
	public final void refresh() {
		// Loads only with a connection service and while online; otherwise it sets errorMessage
		// and sends handler messages 4 and then 1.
		if (connectionService != null && !isOffline()) {
			showLoadingMessage();
			new ShopTermsLoader(this).start();
		} else {
			errorMessage = getString(R.string.cart_ActionWithoutInternet);
			handler.sendEmptyMessage(4);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void jumpToShopTerms(View v) {
	}

	public void showText(View v) {
		Bundle params = (Bundle) v.getTag();
		// Nothing happens until contentTexts is loaded; selectedText is set before showDialog so
		// the dialog callbacks read the new text.
		if (contentTexts != null) {
			selectedText = contentTexts.getTextByType(params.getInt("type"));
			if (!isFinishing())
				showDialog(v.getId());
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.shopHeader:

				jumpToShopMainpage(v);
				break;
			default:
				// Any other clicked view must carry a Bundle tag with contentTextID, as the
				// buttons built in showShopData do.
				Bundle params = (Bundle) v.getTag();
				String contentTextId = params.getString("contentTextID");
				showLoadingMessage();
				new ContentTextLoader(this, contentTextId).start();
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		// Created once per id with the text selected at that time.
		case 25:
			d = new LegalTextDialog(this, selectedText, 25);
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		// Managed dialogs are reused after creation, so the current selectedText is pushed in
		// before every showing.
		case 25:
			((LegalTextDialog) dialog).setContentPage(selectedText);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;

		}
	}

	final void showShopData() {

		// The shop's header image replaces the name headline when the shop has one.
		if (pendingText != null) {
			// The headline is hidden while the header image loads from pendingText; the name is
			// still set below.
			agbHeader.setVisibility(View.GONE);
			pageController.displayImage(pendingText, headerImageView);
		}

		agbHeader.setText(shopData.getString("name"));

		String partner = shopData.getString("imprint");
		// Windows line breaks in the imprint are reduced to "\n".
		if (partner != null)
			partnerTextView.setText(partner.replace("\r\n", "\n"));

		// add content text dialog buttons dynamically

		if (contentTexts != null) {

			LinkedList sortedTexts = contentTexts.getSortedTexts();

			String foundString = "FOUND " + sortedTexts.size() + " CONTENT TEXTS";

			LinearLayout contentTextsWrapper = (LinearLayout) findViewById(R.id.additional_content_texts_wrapper);

			// Emptying the wrapper first keeps child index j in step with the buttons added in
			// this pass.
			contentTextsWrapper.removeAllViews();
			int j = 0;

			for (int i = 0; i < sortedTexts.size(); i++) {

				// Type "14" texts are skipped without adding a child, so j counts only added
				// buttons; for example, texts of types 1, 14 and 2 give children 0 and 1 and j
				// ends at 2.
				ContentTexts text = (ContentTexts) sortedTexts.get(i);

				// texts of type 14 get no button
				if (text != null && text.getString("type") != null && text.getString("type").equals("14"))
					continue;

				String addingString = "ADDING CONTENT TEXT TITLE: " + text.getString("title");

				Bundle params = new Bundle();
				params.putString("contentTextID", text.getString("id"));

				// inflate a button from layout
				View.inflate(baseContext, R.layout.additional_content_text_button, contentTextsWrapper);

				((Button) contentTextsWrapper.getChildAt(j)).setText(text.getString("title"));
				((Button) contentTextsWrapper.getChildAt(j)).setTag(params);
				// set onClickListener
				((Button) contentTextsWrapper.getChildAt(j)).setOnClickListener(this);

				j++;
			}

			if (j > 0) {
				// The last button gets a bottom margin of 20 raw pixels, not density-scaled.
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) ((Button) contentTextsWrapper.getChildAt(j - 1)).getLayoutParams();
				llp.bottomMargin = 20;
			}

			// A text type requested through the intent opens automatically once the buttons exist;
			// only AGB and RUECKGABEBELEHRUNG have a case here.
			switch (textType) {
				case AGB:
					showAgb();
					break;
				case RUECKGABEBELEHRUNG:
					View updatedView = new View(this);
					updatedView.setId(25);
					Bundle updatedDialogProperties = new Bundle();
					updatedDialogProperties.putInt("type", 2);
					updatedView.setTag(updatedDialogProperties);
					showText(updatedView);
					break;

			}

		}

	}

	public final void refreshNavigationBar(boolean isInShop) {
		if (isInShop)
			invalidateOptionsMenu();

		int tintColor = getResources().getColor(R.color.darkestgray);
		// Multiplies each channel by the dark gray tint and adds 0x10, clamped to 255.
		LightingColorFilter filter = new LightingColorFilter(tintColor, 0x101010);

		ImageView home = (ImageView) findViewById(R.id.startPage);
		ImageView cart = (ImageView) findViewById(R.id.Cart);
		findViewById(R.id.ShopInfo);
		ImageView search = (ImageView) findViewById(R.id.Search);

		home.setColorFilter(filter);
		cart.setColorFilter(filter);
		search.setColorFilter(filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the loader thread that onResume starts.
		if (pageController != null)
			pageController.stopThread2();
	}

	@Override
	public void onBackPressed() {
		// restore the in-shop state from creation if it has changed
		if (initialLoginState != isInShop()) {
			setInShop(initialLoginState);
		}

		super.onBackPressed();
	}

}

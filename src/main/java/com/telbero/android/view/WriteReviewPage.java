package com.telbero.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.callback.MarkerCallback;

import org.json.JSONObject;

/**
 * Activity used to write a review. It provides a text field for the review
 * itself and a rating bar.
 *
 */
public class WriteReviewPage extends TelberoActivity
		implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, MarkerCallback {

	/** the input field for the text review */
	EditText reviewText = null;

	/**
	 * rating from 1 (bad) to 5 (great) represent by five stars and a rating bar
	 */
	RatingBar ratingBar = null;

	/**
	 * Stays 0 when the intent carries no "shopItemId".
	 */
	int shopItemId = 0;

	/** handler used to update the activity */
	public Handler handler = new WriteReviewPageHandler(this);

	/** the review as JSON */
	public JSONObject reviewJson;

	/** called when the activity is created */
	public void onCreate(Bundle savedInstanceState) {
		pushActivity(this);
		this.setRefreshEnabled(false);
		super.onCreate(savedInstanceState);

		// show the page
		setContentView(R.layout.write_review_page);

		reviewText = (EditText) findViewById(R.id.textReview);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);

		// get the send and cancel buttons
		View btnCancel = findViewById(R.id.button_cancel);
		View btnSend = findViewById(R.id.button_send);

		// set the click listeners
		btnCancel.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		// set the rating bar listener
		ratingBar.setRating(5);
		ratingBar.setOnRatingBarChangeListener(this);

		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			if (intentExtras.containsKey("shopItemId"))
				shopItemId = intentExtras.getInt("shopItemId");
		}

		// The terms box gets a click listener and is shown only for a single, trusted shop. Clicks
		// on it reach onClick only in that case.
		if (isSingleShop() && isTrustedShop()) {
			LinearLayout termsLinkBox = (LinearLayout) findViewById(R.id.terms_linkbox);
			termsLinkBox.setOnClickListener(this);

			LinearLayout.LayoutParams termsBoxParams = (LinearLayout.LayoutParams) termsLinkBox.getLayoutParams();
			// A 10-unit margin scaled by screen density.
			termsBoxParams.bottomMargin = PriceUtils.scaleForDensity(10, densityDpi);
			termsLinkBox.setLayoutParams(termsBoxParams);

			((TextView) termsLinkBox.findViewById(R.id.cashpoint_terms_text)).setText(Html
					.fromHtml(getSingleShopTermsFooterText().toString()));
			termsLinkBox.setBackgroundResource(android.R.color.transparent);
			termsLinkBox.setVisibility(View.VISIBLE);
		}
		if (isActionBarEnabled())
			setBackTitleFromView(R.id.reviewHeader);
	}

	/** called when the send button is clicked */
	public void sendReview(View view) {
		// Sending runs in an asynchronous task, so this returns at once.
		new WriteReviewTask(this).execute();
	}

	/** closes the window */
	public void closeActivity(View view) {
		// finish the activity
		removeActivityFromStack();
		finish();
	}

	/**
	 * Provides the error dialog (id 0) of this page.
	 *
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 0:
				// Dialog: error
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String fehlerAufgetreten = getString(R.string.fehler_aufgetreten);
				builder.setTitle(fehlerAufgetreten);
				// message will be set up by an error method before the dialog
				// gets triggered
				builder.setMessage(errorMessage);
				String closeString = "OK";
				DialogInterface.OnClickListener closeListener = new WriteReviewCloseListener(
				this);
				builder.setPositiveButton(closeString, closeListener);
				return builder.create();

			default:
				// return null if the id does not correspond to a dialog
				return super.onCreateDialog(id);
		}
	}

	/**
	 * reverts to rating 1 when the rating is lower or equal to zero
	 */
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// A zero rating is replaced by 1. The resulting callback carries 1, which ends the cycle.
		if (rating <= 0) {
			this.ratingBar.setRating(1);
		}
	}

	/** handle click events for review and cancel */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_send:
				sendReview(view);
				break;
			case R.id.button_cancel:
				closeActivity(view);
				break;
			case R.id.terms_linkbox:
				showTermsDialog(view);
				break;
		}

	}
}

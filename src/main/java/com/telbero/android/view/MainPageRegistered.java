package com.telbero.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbero.android.app12535.R;

/**
 * Main page of the marketplace build as the logged-in user sees it: the same menu, greeted by
 * name.
 */
public class MainPageRegistered extends MainPageUnregistered {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate sets the layout, so the header view exists only after it.
		super.onCreate(savedInstanceState);
		TextView greeting = (TextView) findViewById(R.id.header_textview);
		// First name and surname joined with single spaces.
		greeting.setText(getString(R.string.hello) + " " + getFirstName() + " " + getSurname());
		greeting.setVisibility(View.VISIBLE);
	}
}

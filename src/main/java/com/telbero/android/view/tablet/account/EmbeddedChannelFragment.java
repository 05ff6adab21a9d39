package com.telbero.android.view.tablet.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbero.android.view.EmbeddedChannelPage;
import com.telbero.android.view.TelberoActivity;

/**
 * This class is responsible for integrating a
 * {@link EmbeddedChannelPage} into a fragment.
 * 
 */
public class EmbeddedChannelFragment extends TrackedFragment {
	/* Needed objects */
	private EmbeddedChannelPage channelPage;

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.telbero.android.view.tablet.account.TrackedFragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The page reads its channel from the fragment's arguments (the extras of the channel
		// intent); the view returned is this page.
		channelPage = new EmbeddedChannelPage((TelberoActivity) getActivity(),
				getArguments() != null ? new Intent().putExtras(getArguments()) : (Intent) null);
		return channelPage;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The refresh comes after the view is attached to the fragment, not during creation.
		channelPage.refresh();
	}
	
}

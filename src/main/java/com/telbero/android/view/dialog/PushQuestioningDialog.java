/*
 * Push question dialog whose two buttons each post their answer as an empty message to the owning
 * activity's handler and then dismiss the dialog. The back key is swallowed, so one of the buttons
 * has to be pressed.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.telbero.android.app12535.R;
import com.telbero.android.view.TelberoActivity;

public final class PushQuestioningDialog extends Dialog implements View.OnClickListener {

	private final Context ownerContext;

	/**
	 * The context must be a TelberoActivity, because onClick casts it to reach the handler.
	 */
	public PushQuestioningDialog(Context context) {
		super(context, R.style.DialogNoTitleTheme);
		ownerContext = context;
		setContentView(R.layout.push_questioning_dialog_layout);
		findViewById(R.id.activate_push).setOnClickListener(this);
		findViewById(R.id.no_push).setOnClickListener(this);
	}

	/**
	 * The activity's handler stores the answer: 56 switches push on, 55 off.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activate_push:
			((TelberoActivity) ownerContext).handler.sendEmptyMessage(56);
			dismiss();
			break;
		case R.id.no_push:
			((TelberoActivity) ownerContext).handler.sendEmptyMessage(55);
			dismiss();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		//not allowed to leave without pressing a button
	}

}

package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.telbero.android.app12535.R;

/**
 * A prompt about push messages that can only be closed by one of its own buttons.
 */
public final class PushQuestioningDialog extends Dialog implements View.OnClickListener {

	public PushQuestioningDialog(Context context) {
		super(context, R.style.DialogNoTitleTheme);
		setContentView(R.layout.push_questioning_dialog_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
		
	}

	/**
	 * Left empty on purpose so the back key does nothing.
	 */
	@Override
	public void onBackPressed() {
		//not allowed to leave without pressing a button
	}

}

/*
 * Routes activity results by result code: 15 finishes this activity and passes the code and data
 * on, 16 goes to handleLoginResult, and any other code, 28 included, reaches TelberoActivity.
 */
package com.telbero.android.view;

import android.content.Intent;

public class TelberoMainActivity extends TelberoActivity {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 28) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			switch (resultCode) {
				case 15:
					finishWithResult(resultCode, data);
					break;
				case 16:
					handleLoginResult(data);
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

}

/*
 * Key listener for a search field: when Enter is released, it hides the soft keyboard and opens a
 * search for the field's text.
 */
package com.telbero.android.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class SearchKeyListener implements View.OnKeyListener
{

	private TextView searchField;
	private TelberoActivity activity;

	SearchKeyListener(TelberoActivity activity, TextView searchField)
	{
		super();
		this.activity = activity;
		this.searchField = searchField;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_ENTER:
		{
			// Both press and release of Enter are consumed so the view does not handle the key,
			// but only the release starts the search.
			result = true;
			
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.searchField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// The query is read from the view that received the key, not from searchField.
				this.activity.openSearch(((TextView) v).getText().toString());
			}
			break;
		}
		default:
		{
			result = false;
			break;
		}
		}
		return result;
	}

}

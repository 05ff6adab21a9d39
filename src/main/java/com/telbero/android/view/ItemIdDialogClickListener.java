/*
 * Dialog click listener that passes the item's id to the activity's showMessages with the stored
 * handler, whichever button was pressed.
 */
package com.telbero.android.view;

import android.content.DialogInterface;
import android.os.Handler;

import com.telbero.android.model.AttributeMap;

final class ItemIdDialogClickListener implements DialogInterface.OnClickListener
{
	private TelberoActivity activity;
	private AttributeMap item;
	private Handler handler;
	
	ItemIdDialogClickListener(TelberoActivity activity, AttributeMap item, Handler handler)
	{
		this.activity = activity;
		this.item = item;
		this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		String id = this.item.getString("id");
		// Nothing happens when the item has no id.
		if (id != null)
		{
			this.activity.showMessages(false, this.handler, new CharSequence[] { id });
		}
	}
}

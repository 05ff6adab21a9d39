/*
 * After the list request, both the activity's handler and the caller's handler are told the
 * result. On success the returned list goes to TelberoActivity.setFavouriteList, and the caller
 * gets message 74 for an add or 75 for a remove, carrying the view when one was given. Both
 * handlers then get message 4, plus message 0 unless the request succeeded.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telbero.android.model.FavouriteListResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thread that adds items to or removes them from the favourite list
 */
final class FavouriteListUpdateThread extends Thread
{
	private TelberoActivity activity;
	private boolean favourite;
	private CharSequence[] itemIds;
	private View view;
	private Handler handler;
	
	FavouriteListUpdateThread(TelberoActivity activity, CharSequence[] itemIds, boolean favourite, View view, Handler handler)
	{
		super();
		this.activity = activity;
		this.itemIds = itemIds;
		this.favourite = favourite;
		this.view = view;
		this.handler = handler;
	}
	
	@Override
	public final void run()
	{
		// Bump up priority
		this.setPriority(this.getPriority() + 1);
		JSONObject result = null;
		boolean doShowErrorMsg = true;
		
		try
		{
			JSONObject requestObj = new JSONObject();
			JSONArray itemsArray = new JSONArray();
			JSONObject curItemObj;
			
			for (CharSequence id : this.itemIds)
			{
				curItemObj = new JSONObject();
				curItemObj.put("item_id", id);
				itemsArray.put(curItemObj);
				
				// A removal also deletes each item's favourite reduction, one call per id, before
				// the list request is sent.
				if (!this.favourite)
				{
					this.activity.connectionService.deleteFavoriteReduction(id.toString());
				}
			}
			
			if (this.favourite)
			{
				requestObj.put("items", itemsArray);
				result = this.activity.connectionService.sendJson("favourite_list_add_items", requestObj);
			}
			else
			{
				// Removal sends the ids under favourite_list_items; an add sends them under items.
				requestObj.put("favourite_list_items", itemsArray);
				result = this.activity.connectionService.sendJson("favourite_list_remove_items", requestObj);
			}
			
			if (result != null && (result == null || !result.isNull("error")))
			{
				if (result == null || result.getInt("error") == 0)
				{
					FavouriteListResult favResult = new FavouriteListResult(result);
					TelberoActivity.setFavouriteList(favResult);

					Message msg = new Message();
					if (this.view != null)
					{
						msg.obj = this.view;
					}

					if (this.favourite)
					{
						msg.what = 74;
					}
					else
					{
						msg.what = 75;
					}

					this.handler.sendMessage(msg);

					doShowErrorMsg = false;
				}
				else
				{
					// An error reply stores its code and message on the activity; a null reply
					// stores nothing. Both leave doShowErrorMsg true.
					this.activity.errorCode = result.getInt("error");
					this.activity.errorMessage = result.getString("error_message");
				}
			}
		}
		catch (Exception e)
		{
			// Any exception sends 4 and 0 to both handlers and ends the thread, so the steps below
			// do not run.
			this.activity.handler.sendEmptyMessage(4);
			this.handler.sendEmptyMessage(4);

			this.activity.handler.sendEmptyMessage(0);
			this.handler.sendEmptyMessage(0);
			return;
		}
		catch (Throwable e)
		{
			// Errors send message 4 to both handlers and are then rethrown.
			this.activity.handler.sendEmptyMessage(4);
			this.handler.sendEmptyMessage(4);
			throw e;
		}
		// finally
		{
			// Runs only when the try block completes normally.
			this.activity.handler.sendEmptyMessage(4);
			this.handler.sendEmptyMessage(4);
		}
		
		if (doShowErrorMsg)
		{
			this.activity.handler.sendEmptyMessage(0);
			this.handler.sendEmptyMessage(0);
		}
	}
}

/*
 * Looks up the city for a numeric zip code on a background thread. When the server reports error
 * 0, the city name goes into an optional EditText and, as message 77, to an optional handler. The
 * country is the one passed in, or the activity's countryCode when that is null; the thread ends
 * silently if neither is usable or connectionService is null.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

final class CityLookupThread extends Thread
{
	private TelberoActivity activity;
	private String zipCode;
	private CharSequence country;
	final EditText textView;
	private Handler handler;
	
	CityLookupThread(TelberoActivity activity, String zipCode, CharSequence country, EditText textView, Handler handler)
	{
		super();
		this.activity = activity;
		this.zipCode = zipCode;
		this.country = country;
		this.textView = textView;
		this.handler = handler;
	}
	
	@Override
	public final void run()
	{
		// Bump up priority
		this.setPriority(this.getPriority() + 1);
		
		JSONObject res;
		int length = this.zipCode.length();
		
		try
		{
			// An empty zip code sends nothing; a non-numeric one throws from parseInt, which the
			// catch below swallows.
			if (length > 0)
			{
				int zipCodeInt = Integer.parseInt(this.zipCode);
				CharSequence country;

				if (this.country == null)
				{
					if (this.activity.connectionService != null && this.activity.countryCode != null)
					{
						country = this.activity.countryCode;
					}
					else
					{
						// done, return
						return;
					}
				}
				else
				{
					if (this.activity.connectionService != null)
					{
						country = this.country;
					}
					else
					{
						// done, return
						return;
					}
				}
				
				res = this.activity.connectionService.getCity2(zipCodeInt, country);
				
				if (res != null && res.has("error") && res.getInt("error") == 0)
				{
					String city = res.getJSONObject("City").getString("name");
					if (this.textView != null)
					{
						// Posted to the view so the text changes on the UI thread, not on this
						// worker.
						this.textView.post(new TextUpdateTask(this, city));
					}

					if (this.handler != null)
					{
						Message msg = new Message();
						msg.what = 77;
						msg.obj = city;
						this.handler.sendMessage(msg);
					}
				}
			}
		}
		catch (NumberFormatException e)
		{
			return;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}

/*
 * Background thread that fetches the partner order history, pulls its display text out of nested
 * JSON and opens it in a ChannelPage. The text sits under order_history_page, ContentPage, the
 * first content_elements entry and ContentElement, whose params field is itself a JSON string
 * holding text. A null response or a JSON error sends message 4 to the activity handler and shows
 * a no-connection error.
 */
package com.telbero.android.view;

import android.content.Intent;

import com.telbero.android.app12535.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OrderHistoryLoader extends Thread {
	private TelberoActivity activity;
	
	OrderHistoryLoader (TelberoActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		// raise priority of this thread
		setPriority (getPriority() + 1);

		String content = null;
		JSONObject orderHistoryResult =
				this.activity.connectionService.getPartnerOrderHistory();
		
		if (orderHistoryResult != null) {
			try {
				// Each level is checked with has and instanceof, so a missing or wrongly typed
				// level leaves content null and the page still opens with null content.
				if ((orderHistoryResult.has ("order_history_page"))
						&& (orderHistoryResult.get("order_history_page") instanceof JSONObject)) {
					JSONObject pageObject = orderHistoryResult.getJSONObject("order_history_page");
					if ((pageObject.has("ContentPage"))
							&& (pageObject.get("ContentPage") instanceof JSONObject)) {
						JSONObject contentPageObject = pageObject.getJSONObject("ContentPage");
						if (contentPageObject.has("content_elements")
								&& (contentPageObject.get("content_elements") instanceof JSONArray)) {
							// Only the first element is read; an empty array makes
							// getJSONObject(0) throw JSONException, which takes the error path.
							JSONObject tmpObject = contentPageObject
									.getJSONArray("content_elements").getJSONObject (0);
							if (tmpObject.has("ContentElement")
									&& (tmpObject.get("ContentElement") instanceof JSONObject)) {
								String params = tmpObject.getJSONObject(
										"ContentElement").getString("params");
								content = new JSONObject(params).getString("text");
							}
						}
					}
				}
				
				Intent intent = new Intent(activity.topActivity, ChannelPage.class);
				intent.putExtra("shop_page_content", content);
				intent.putExtra("disable_support_zoom", false);
				if (!TelberoActivity.isHoneycombOrLater()) {
					intent.putExtra("hideActionBar", true);
				}
				activity.startActivityForResult(intent, 0);
				
			} catch (JSONException e) {
				e.printStackTrace();
				this.activity.handler.sendEmptyMessage (4);
				this.activity.showErrorMessage(activity.getString(R.string.noConnectionToServer) + " "
						+ activity.getString(R.string.pleasyTryAgainLater));
			}
		} else {
			this.activity.handler.sendEmptyMessage (4);
			this.activity.showErrorMessage(activity.getString(R.string.noConnectionToServer) + " "
					+ activity.getString(R.string.pleasyTryAgainLater));
		}
	}
}

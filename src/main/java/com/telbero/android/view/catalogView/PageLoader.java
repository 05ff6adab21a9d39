/*
 * Fetches one more batch of 10 catalog pages at a given offset on a background thread, trying up
 * to three times. It then parses the batch into the already loaded catalog and sends 4715 to
 * pageHandler; on failure it shows an error and sends nothing to either handler.
 */
package com.telbero.android.view.catalogView;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

final class PageLoader extends Thread {

	private CatalogPageEXPERIMENTAL page;
	private int offset;

	PageLoader(CatalogPageEXPERIMENTAL catalogPageEXPERIMENTAL, int offset){
		page = catalogPageEXPERIMENTAL;
		this.offset = offset;
	}

	public final void run() {

		setPriority(getPriority()+1);

		String loadingMessage = "LOADING PAGES WITH OFFSET: "+ offset;

		// up to three attempts
		JSONObject paginationNode = null;

		int attempts = 0;
		while (attempts < 3) {
			// try to fetch the url
			paginationNode = page.connectionService.getCatalogPage2(page.catalogId, offset, 10);

			// data fetched
			if (paginationNode != null) {
				break;
			}

			++attempts;
		}

		// remove the bookmark
		page.loadingOffsets.remove(Integer.valueOf(offset));

		if (paginationNode == null) {
			page.showError(page.getString(R.string.noConnectionToServer));
			return;
		}

        try {
            // check for error message
            if (paginationNode.isNull("error") == false && paginationNode.getInt("error") > 0) {
                page.showError(paginationNode.getString("error_message"));
                return;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            page.showError(page.getString(R.string.noConnectionToServer));
            return;
        }

        // append
        page.catalog.parse(paginationNode);
        page.pageHandler.sendEmptyMessage(4715);
	}
}

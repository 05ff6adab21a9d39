/*
 * Loads a catalog's first batch of pages on a background thread, fetching the catalog itself first
 * if it is not set yet. Any failure sends message 4 to the page's handler, shows an error and
 * stops. On success it parses the batch into the catalog, records the last page id and, if asked,
 * the start page index. It then sends 4 to handler and 4711 to pageHandler, so message 4 is sent
 * on every exit path.
 */
package com.telbero.android.view.catalogView;

import com.telbero.android.app12535.R;
import com.telbero.android.content.catalog.CatalogList2;

import org.json.JSONException;
import org.json.JSONObject;

final class FirstPageLoader extends Thread {
	
	private CatalogPageEXPERIMENTAL page;

	FirstPageLoader(CatalogPageEXPERIMENTAL catalogPageEXPERIMENTAL){
		page = catalogPageEXPERIMENTAL;
	}

	public final void run() {

        setPriority(getPriority()+1);
        CatalogList2 catalogItems;
        JSONObject paginationNode;

        // A catalog that is already present is reused, and only the page batch is fetched.
        if (page.catalog == null) {
            // catalog not loaded yet
            if ((catalogItems = page.connectionService.getCatalogInfos(page.catalogId)) == null) {
                // no internet connection
                page.handler.sendEmptyMessage(4);
                page.showError(page.getString(R.string.noConnectionToServer));
                return ;
            } else if (catalogItems.getErrorCode() != 0) {
                // received server error
                page.handler.sendEmptyMessage(4);
                page.showError(catalogItems.getErrorMessage().toString());
                return ;
            }

            // Only after this assignment can later steps parse into page.catalog.
            page.catalog = catalogItems.getCatalog(page.catalogId);
        }


        // now we create the pages
        paginationNode = page.connectionService.getCatalogPage2(page.catalogId, page.startOffset, 10);

        if (paginationNode == null) {
            page.handler.sendEmptyMessage(4);
            page.showError(page.getString(R.string.noConnectionToServer));
            return ;
        }

        try {
            // check for error message
            if (paginationNode.isNull("error") == false && paginationNode.getInt("error") > 0) {
                page.handler.sendEmptyMessage(4);
                page.showError(paginationNode.getString("error_message"));
                return ;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            page.handler.sendEmptyMessage(4);
            page.showError(page.getString(R.string.noConnectionToServer));
            return ;
        }

        page.catalog.parse(paginationNode);
        page.catalog.getInt("pages_count");
        page.lastPageId = page.catalog.getLastPageId();

        if (page.openStartPage) {
            // Converts the printed start page number into a pager position.
            page.startPageIndex = page.catalog.getPageIndex(page.startPage);
        }

        page.handler.sendEmptyMessage(4);
        page.pageHandler.sendEmptyMessage(4711);

	}
}

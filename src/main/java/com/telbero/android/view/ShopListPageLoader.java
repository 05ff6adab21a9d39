package com.telbero.android.view;

/** Loads the next page of the current shop list. */
final class ShopListPageLoader implements Runnable {
	
	/** the shoplist */
	private ShopList list;
	
	ShopListPageLoader(ShopList list) {
		this.list = list;
	}
	
	/**
	 * busy is set and message 70 is sent before the request. pageOffset is incremented before
	 * loading, so an offset of 0 loads page 1.
	 */
	@Override
	public final void run() {
		list.busy = true;
		// for the list to show loading layout
		list.listHandler.sendEmptyMessage(70);
		this.list.pageOffset++;
		if(list.currentListName.equals("neu")){
			list.listCache = list.connector.loadNewShops(list.selfActivity, list.pageOffset, list.sessionKey);
    }
			else if(list.currentListName.equals("highlights")){
				list.listCache = list.connector.loadHighlights(list.selfActivity, list.pageOffset, list.sessionKey);
  } 
      else if(list.currentListName.equals("kategorien")){
      	list.listCache = list.connector.loadCategories(list.selfActivity, list.pageOffset, list.sessionKey);
	    }
      else if (list.currentListName.equals("testshops")) {
      	list.listCache = list.connector.loadTestShops(list.selfActivity, list.pageOffset, list.sessionKey);
      }
			else {
				// Any name not matched above, including "alle", loads all shops.
				list.listCache = list.connector.loadAllShops(list.selfActivity, list.pageOffset, list.sessionKey);
			}
		
      // On a null result the offset stays advanced and no message 71 is sent.
      if(list.listCache != null){
      	list.listHandler.sendEmptyMessage(71);
			}   
    }
}

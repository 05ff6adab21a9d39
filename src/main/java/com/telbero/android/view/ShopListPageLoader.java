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
		list.handler.sendEmptyMessage(70);
		this.list.pageOffset++;
		if(list.currentListName.equals("neu")){
			list.listCache = list.connectionService.getNewShops2(list.selfActivity, list.pageOffset, list.cacheDatabase);
    }
			else if(list.currentListName.equals("highlights")){
				list.listCache = list.connectionService.getTopShops2(list.selfActivity, list.pageOffset, list.cacheDatabase);
  } 
      else if(list.currentListName.equals("kategorien")){
      	list.listCache = list.connectionService.getCategories2(list.selfActivity, list.pageOffset, list.cacheDatabase);
	    }
      else if (list.currentListName.equals("testshops")) {
      	list.listCache = list.connectionService.getTestShops2(list.selfActivity, list.pageOffset, list.cacheDatabase);
      }
			else {
				// Any name not matched above, including "alle", loads all shops.
				list.listCache = list.connectionService.getShops2(list.selfActivity, list.pageOffset, list.cacheDatabase);
			}
		
      // On a null result the offset is reset and busy cleared so the page can be requested again.
      if(list.listCache != null){
      	list.handler.sendEmptyMessage(71);
			} else {
				this.list.pageOffset--;
				list.busy = false;
			}
    }
}

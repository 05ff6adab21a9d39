/*
 * A background thread that fetches the product variants for productId, stores them on the page,
 * and then posts message 34 to the page's handler.
 */
package com.telbero.android.view;

final class ProductDetailsLoaderThread extends Thread {

	private ProductDetailsPage page;
	
	ProductDetailsLoaderThread(ProductDetailsPage page){
		super();
		this.page = page;
	}

	@Override
	public final void run()
	{
        // Raises this thread one step above its inherited priority.
        this.setPriority(this.getPriority() + 1);
		this.page.productVariants = this.page.connectionService.getProductDetails2(this.page.productId.toString(), this.page.cacheDatabase);		
        // The message is sent after productVariants is assigned, so the handler reads the fetched
        // data.
        this.page.mMessageHandler.sendEmptyMessage(34);
	}
}

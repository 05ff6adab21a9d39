/*
 * Routes link navigation inside an embedded channel web view and reports loading state to the
 * page's handler: 1 when loading starts, 2 when it stops. Non-http(s) links go to a
 * UrlDecodeThread, PDF links open in an embedded online document viewer with any sid query
 * parameter removed, mp3 and mp4 links go to an external player, and all others load in the page's
 * web view. After each page finishes, cookies are synced and the action bar title is updated.
 */
package com.telbero.android.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbero.android.app12535.R;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;
import java.util.StringTokenizer;

final class EmbeddedChannelWebViewClient extends WebViewClient {

	private EmbeddedChannelPage page = null;
	
	EmbeddedChannelWebViewClient(EmbeddedChannelPage page) {
		super();
		this.page = page;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true below means the web view never loads the url itself; each branch loads or
		// hands it off explicitly.
		page.handler.sendEmptyMessage(1);
		String mimeLoadUrl = url;
		//special case:
		//urls that are not http(s) are handled by a separate thread
		if(!url.startsWith("http://")&&!url.startsWith("https://")){
			new UrlDecodeThread(page, view, url).start();
		}else{
			try {
				URI uri = new URI(url);
				
				// PDF detection uses the lowercased path, so a query after ".pdf" still matches;
				// the mp3 and mp4 checks use the full url in only two letter cases.
				if(uri.getPath().toLowerCase(Locale.ENGLISH).endsWith(".pdf")){
					
					try {
						String debugMessage = "delegate url to extern viewer: "+url;
						URL mimeUrl = new URL(url);
						
						String query = mimeUrl.getQuery();
						if(query != null && query.contains("sid=")){
							// ".../a.pdf?sid=9&x=1" becomes ".../a.pdf?" and the rebuilt query
							// "x=1" is appended, giving ".../a.pdf?x=1".
							mimeLoadUrl = url.replace(query, "");
							query = "";
							
							StringTokenizer stringTokenizer = new StringTokenizer(mimeUrl.getQuery(), "&");
							
							// rebuild the query without the sid parameter
							while(stringTokenizer.hasMoreElements()){
								String token = stringTokenizer.nextElement().toString();
								if(!token.startsWith("sid=")){
									if(query.length() > 0){
										query+="&";
									}
									query+=token;
								}
							}
							
							mimeLoadUrl += query;
						}
						
						// The whole url is encoded as a parameter of the viewer address.
						view.loadUrl("https://docs.google.com/gview?embedded=true&url="+Uri.encode(mimeLoadUrl));
					} catch (ActivityNotFoundException e) {
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}else{
					
					if(url.endsWith(".mp3") || url.endsWith(".MP3")){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), "audio/*");
						// Message 2 stops the loading indicator because the web view will not load
						// this url; with no matching app the outer catch handles
						// ActivityNotFoundException.
						page.handler.sendEmptyMessage(2);
						view.getContext().startActivity(intent);
					}else if(url.endsWith(".mp4") || url.endsWith(".MP4") ){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), "video/*");
						page.handler.sendEmptyMessage(2);
						view.getContext().startActivity(intent);
					}else{
						// mimeLoadUrl still equals url on this branch.
						page.webView.loadUrl(mimeLoadUrl);
					}
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				// An unparsable url also stops the loading indicator.
				page.handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
		
		return true;
	}

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        page.handler.sendEmptyMessage(1);
        super.onPageStarted(view, url, favicon);
    }

    
    @Override
    public final void onPageFinished(WebView view, String url) {
    	// Message 2 marks the end of loading.
    	page.handler.sendEmptyMessage(2);
		super.onPageFinished(view, url);
		//Sync cookies to disk
		page.cookieSyncManager.sync();

		//display the webview title in the actionbar if the title is overridden
		//or for pages outside the api urls
   		if(page.activity.isActionBarEnabled()==true){
   			// The title is set when overrideTitle is on, or when history or a back press exists
   			// and the url is http(s) outside every configured api base url.
   			if(page.overrideTitle == true
   					|| ((page.webView.canGoBack() == true || page.backPressed == true)
   					&& url.startsWith("http") == true
   					&& url.startsWith(page.activity.getResources().getString(R.string.apiUrl)) == false
   					&& url.startsWith(page.activity.getResources().getString(R.string.apiTabletUrl)) == false
   					&& url.startsWith(page.activity.getResources().getString(R.string.apiPgTabletUrl)) == false
   					&& url.startsWith(page.activity.getResources().getString(R.string.apiPgUrl)) == false
   					&& url.startsWith(page.activity.getResources().getString(R.string.apiSlUrl)) == false
   					&& url.startsWith(page.activity.getResources().getString(R.string.apiLocalUrl)) == false)){
   				//view.getTitle() might return null, although page title might not be null
   				if(view.getTitle() != null && view.getTitle().length() > 0){
   					page.activity.setActionBarTitle(view.getTitle());	
   				}else{
   					page.activity.setActionBarTitle(page.activity.getResources().getString(R.string.back));
   				}
   			} 
   		}
	}
}

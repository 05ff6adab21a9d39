/*
 * Turns a link string into an action in the hosting activity. The constructor strips an optional
 * title segment placed between the scheme and the real link, and parses the rest as a
 * java.net.URI. For valid links with the custom scheme, it stores the path, split on slashes, in
 * pathSegments by position. performAction then switches on the URI authority and either calls
 * methods on the context, cast to TelberoActivity, or starts intents from it. setKeepCurrentPage
 * and setChannelPage affect only payment links and must be called before performAction. The result
 * is the inner URL for url_intern, an empty string when no authority was parsed, and null
 * otherwise.
 */
package com.telbero.android.controller;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.view.CatalogList;
import com.telbero.android.view.ChannelPage;
import com.telbero.android.view.EmbeddedChannelPage;
import com.telbero.android.view.ProductList;
import com.telbero.android.view.ShopPage;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.catalogView.CatalogPageEXPERIMENTAL;
import com.telbero.android.view.tablet.TelberoActivityTablet;
import com.telbero.android.view.tablet.TabletFragmentsContainer;
import com.telbero.android.view.tablet.account.AccountTabsFragment;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * This class analyses the given URL and runs the correct actions for telbero:// links.
 */
// ACTUALLY THIS class HANDLES THE LOGICS OF TELBERO:// - LINKS
public class LinkHandler implements Cacheable 
{
    private String url = null;
    private boolean isTelberoUrl = false;
    private boolean uriValid = false;
    private String authority = null;
    private URI uri = null;
    
    private boolean keepCurrentPage;
    private EmbeddedChannelPage channelPage;
    
    /**
     * Path pieces keyed by position. Index 0 is the empty text before the leading slash, so the
     * first real segment is at 1.
     */
    SparseArray pathSegments = null;    
    /**
     * The activity passed to the constructor; performAction casts it to TelberoActivity for almost
     * every action.
     */
    Context context = null;
    
    private String[] pathParts;
    private String title;

    /**
     * Leaves authority null, so performAction on such an instance returns an empty string.
     */
    LinkHandler()
    {
    }
    
    // creates a handler for the given telbero link
    public LinkHandler(String url, Activity context) 
    {
        title = "";
        keepCurrentPage = true;
        this.url = url;    
        String undecodedUrl = "UNdecoded URL: " + this.url;
        this.context = context;
        
        // Checked on the raw input, before any title segment is removed.
        isTelberoUrl = this.url.startsWith("telbero://");
        
        // split the URL to parse the words between "//" (later) 
        String[] parts = this.url.split("//");        
        
        // check if part contains "title=yourtitle/"
        if(parts.length > 2)
        {
            String part = parts[1];
            
            if(!part.endsWith(":") && !(parts.length == 2))
            {
                this.url = parts[0];
                for(int i = 2; i < parts.length; i++)
                {
                    this.url += "//" + parts[i];
                }
                
                // extract title from url
                if(part.startsWith("title="))
                {
                    part = part.substring("title=".length());
                }
                
                // Only the text before the first slash becomes the title, so title=Foo/bar gives
                // Foo. Without the title= prefix, the whole leading piece is still taken as the
                // title.
                pathParts = part.split("/");
    
                title = pathParts[0];
                
                if(title != null)
                {
                    try 
                    {
                        // Percent escapes and plus signs are decoded, so My%20Shop and My+Shop
                        // both become My Shop.
                        title = URLDecoder.decode(title, "UTF-8");
                    } 
                    catch (final UnsupportedEncodingException e) 
                    {
                        e.printStackTrace();
                    }                
                } 
            }
        }
        
        // An unparsable link leaves uri and authority null, so performAction returns an empty
        // string.
        uriValid = parseUri();
        // Only valid links with the custom scheme get segments and an authority; other links also
        // give an empty result from performAction.
        if(uriValid && isTelberoUrl)
        {
            pathSegments = new SparseArray();
            parsePathSegments();
        } 
    }

    /**
     * A successful payment link sets this back to true, so a false value covers one call only.
     */
    public final void setKeepCurrentPage(boolean keepCurrentPage)
    {
        this.keepCurrentPage = keepCurrentPage;
    }
    
    /**
     * When set, payment links call back into this page; otherwise they fall back to handler
     * messages.
     */
    public final void setChannelPage(EmbeddedChannelPage channelPage)
    {
        this.channelPage = channelPage;
    }
    
    /**
     * Empty when the link had no title segment, and URL-decoded when it had one.
     */
    public final String getTitle()
    {
        return title;
    }

    /**
     * Returns false instead of throwing, so the constructor can skip segment parsing for malformed
     * links.
     */
    private boolean parseUri ()
    {
        try 
        {
            uri = new URI(url);
            return true;
        }
        catch(URISyntaxException uris)
        {
            uris.printStackTrace();
            return false;
        }        
    }

    public final boolean isTelberoLink ()
    {
        return isTelberoUrl;
    }

    private void parsePathSegments ()
    {
	   String path = uri.getPath();

        authority = uri.getAuthority();
        String[] splittedPath = path.split("/");
        for (int i=0; i<splittedPath.length;i++)
        {
            pathSegments.put(i, splittedPath[i]);
        }
    }
    
    /**
     * Meant for one call per handler. Shop links overwrite authority, so a second call would read
     * them as plain links and use the wrong indexes.
     */
    public final String performAction() 
    {
        Log.w("TelberoLinkParser", "ENTERED doActionNEU() ...");
	    boolean forRootShop = false;
        
	    String returnString = null;
        
	    // No authority means the link was malformed or did not use the custom scheme.
	    if (authority == null)
	    {
	        return "";
	    }
        
	    // Shop-scoped links carry the shop number at index 1 and the real action at index 2. Later
	    // branches therefore read their argument from index 3 instead of 1 when forRootShop is
	    // set. Such links need at least these two segments.
	    if (authority.equals("shop"))
	    {
	        authority = (String)pathSegments.get(2);
	        forRootShop = true;
	    }
        
	    if (authority.equals("event"))
	    {
            // Only event/close is acted on; other events do nothing.
            if(pathSegments.get(1).equals("close"))
            {
                ((TelberoActivity) context).finishWithResult(Activity.RESULT_OK, null);
            }
	    }
	    else if (authority.equals("legal_info"))
	    {
	        ((TelberoActivity)context).runOnUiThread(new ShowDialog66Task(this));
	    }
	    else if (authority.equals("coupon_redeem"))
	    {
	        // More than one entry means a coupon code sits at index 1; without a code the cart is
	        // opened.
	        if(pathSegments.size() > 1)
	        {
	            ((TelberoActivity)context).handler.sendEmptyMessage(4);
	            
	            // There are three routes. On a ChannelPage, ShowPageTask runs on the UI thread.
	            // With one activity or on a ShopPage, the coupon is added here. Otherwise the
	            // activity finishes and hands the code to its caller in the addCouponCode and
	            // codeToAdd extras.
	            if(context instanceof ChannelPage)
	            {
	                ((TelberoActivity) context).runOnUiThread(new ShowPageTask(this));
	            }
	            else if((TelberoActivity.activityCount <= 1) || context instanceof ShopPage)
	            {
	                ((TelberoActivity)context).addCouponToCart((String)pathSegments.get(1), false);
	            }
	            else
	            {
	                Bundle extr = new Bundle();
	                extr.putBoolean("addCouponCode", true);
	                extr.putString("codeToAdd", (String)pathSegments.get(1));
	                
	                Intent i = new Intent().putExtras(extr);
	                ((TelberoActivity)context).finishWithResult(Activity.RESULT_OK, i);	                
	            }
	        }
	        else
	        {
	            ((TelberoActivity)context).jumpToCart();
	        }
	    }
	    else if (authority.equals("channel"))
	    {
	        if(forRootShop)
	        {
	            // A query string selects openChannelWithHeader and is passed on unchanged.
	            if(uri.getQuery() != null)
	            {           
	                ((TelberoActivity)context).openChannelWithHeader((CharSequence)pathSegments.get(3), title, uri.getQuery());
	            }
	            else
	            {
	                ((TelberoActivity)context).openChannel((CharSequence)pathSegments.get(3), title);
	            }
	        }
	        else
	        {
	            ((TelberoActivity)context).openChannel((CharSequence)pathSegments.get(1), title);
	        }
	    }
	    else if (authority.equals("payment"))
	    {
	        
	        // The status sits at index 1, as in payment/success; only success, failure and abort
	        // are acted on.
	        String paymentStatus = (String)pathSegments.get(1);
	        if(paymentStatus.equals("success"))
	        {
	            if(keepCurrentPage)
	            {
	                ((TelberoActivity)context).handler.sendEmptyMessage(31);
	            }
	            // Reset, so a false value from setKeepCurrentPage applies to this one link only.
	            keepCurrentPage = true;
	            
	            // With a channel page set, that page handles the result; otherwise the activity
	            // handler gets message 31.
	            if (null != channelPage) 
	            {
                	channelPage.sendHtmlOrFallback();
                }
	            else
	            {
	                ((TelberoActivity)context).handler.sendEmptyMessage(31);
	            }
	        
	        }
	        else if ((paymentStatus.equals("failure") || paymentStatus.equals("abort")) && null != channelPage) 
            {
    	        channelPage.closeWithResult();
            }
	        
	    }
	    else if (authority.equals("shop_item"))
	    {
	        // Shop links pass the shop number and the item at index 3; other links pass indexes 1
	        // and 2.
	        if(forRootShop)
	        {
	            ((TelberoActivity)context).openProductDetails((String)pathSegments.get(1), (String)pathSegments.get(3), true);
	        }
	        else
	        {
	            ((TelberoActivity)context).openProductDetails((String)pathSegments.get(1), (String)pathSegments.get(2), true);
	        }
	    }
	    else if (authority.equals("shop_item_id"))
	    {
	        // Outside shop links only the item at index 2 is passed, with null in the first slot.
	        if(forRootShop)
	        {
	            ((TelberoActivity)context).openProductDetails((String)pathSegments.get(1), (String)pathSegments.get(3), false);
	        }
	        else
	        {
	            ((TelberoActivity)context).openProductDetails(null, (String)pathSegments.get(2), false);
	        }
	    }
	    else if (authority.equals("shop_item_checkout"))
	    {
	        // Shop links pass false as the last argument here and other links pass true.
	        if(forRootShop)
	        {                                    
	            ((TelberoActivity)context).openProductDetails((String)pathSegments.get(1), (String)pathSegments.get(3), false);
	        }
	        else
	        {
	            ((TelberoActivity)context).openProductDetails((String)pathSegments.get(1), (String)pathSegments.get(2), true);
	        }
	    }
	    else if (authority.equals("search"))
	    {
	        if(forRootShop)
	        {
	            // indexOfKey below zero means the segment is absent, which opens an empty search
	            // instead of passing null.
	            if(pathSegments.indexOfKey(3) < 0)
	            {
	                ((TelberoActivity)context).openSearch("");
	            }
	            else
	            {
	                ((TelberoActivity) context).openSearch((String)pathSegments.get(3));
	            }
	        }
	        else
	        {
	            if(pathSegments.indexOfKey(1) < 0)
	            {
	                ((TelberoActivity)context).openSearch("");
	            }
	            else
	            {
	                ((TelberoActivity) context).openSearch((String)pathSegments.get(1));
	            }
	        }
	    }
	    else if (authority.equals("search_barcode"))
	    {
	        // Unlike search, the term is read without a presence check.
	        if(forRootShop)
	        {
	            ((TelberoActivity) context).openSearch((String)pathSegments.get(3));
	        }
	        else
	        {
	            ((TelberoActivity) context).openSearch((String)pathSegments.get(1));
	        }
	    }
	    else if (authority.equals("scan_barcode"))
	    {
	        ((TelberoActivity) context).startBarcodeScan();
	    }
	    else if (authority.equals("scan_catalog"))
	    {
	        ((TelberoActivity) context).openBarcodeSearchType("picture");
	    }
	    
	    
		else if (authority.equals("cart"))
		{
			((TelberoActivity) context).jumpToCart();
		}
		else if (authority.equals("orders"))
		{
			((TelberoActivity) context).openOrderHistory();
		}
		else if (authority.equals("terms"))
		{
			((TelberoActivity)context).runOnUiThread(new AgbTask(this, forRootShop));
		}
		else if (authority.equals("privacy_policy"))
		{
		    ((TelberoActivity)context).runOnUiThread(new PrivacyDialogTask(this));
		}
		else if (authority.equals("imprint"))
		{
			((TelberoActivity)context).runOnUiThread(new ShopInfoTask(this, forRootShop));
		}
		else if (authority.equals("register"))
		{
			((TelberoActivity) context).jumpToRegister(null);
		}
		else if (authority.equals("login") && !((TelberoActivity)context).isFinishing())
		{
		    ((TelberoActivity) context).jumpToLogin(null);
		}
		else if (authority.equals("url"))
		{
            String urlToOpen = uri.getPath().substring(1);
            
            if(uri.getQuery() != null)
            {
                urlToOpen += "?"+uri.getQuery();
            }

            // market links are opened directly
            if(urlToOpen.contains("market://"))
            {
                // The first 15 characters are cut off and the rest is opened as a view intent; a
                // missing handler is only logged.
                String id = urlToOpen.substring(15);
                //Launch Market Intent
                id.toString();
                try
                {
                    Intent go_to_market = 
                        new Intent(Intent.ACTION_VIEW, 
                            Uri.parse(id.toString()));
                    context.startActivity(go_to_market);
                }
                catch(ActivityNotFoundException anfe)
                {
                    anfe.printStackTrace();
                }
            }
            else
            {
                // Every other URL opens in an in-app ChannelPage, with the action bar hidden when
                // the current activity has it disabled.
                Intent i = new Intent(context, ChannelPage.class);
                i.putExtra("start_url", urlToOpen);
                if(!((TelberoActivity) context).isActionBarEnabled())
                {
                    i.putExtra("hideActionBar", true);
                }
                ((TelberoActivity)context).startActivityForResult(i, 0);
            }
  
		}
		else if (authority.equals("url_intern"))
		{
	        String urlToOpen = uri.getPath().substring(1);

	        if(uri.getQuery() != null)
	        {
	            urlToOpen += "?"+uri.getQuery();
	        }
			
			// Not opened here; the caller gets the URL as the return value.
			returnString = urlToOpen;
		}
		else if (authority.equals("url_extern"))
		{
	        String urlToOpen = uri.getPath().substring(1);

	        if(uri.getQuery() != null)
	        {
	            urlToOpen += "?"+uri.getQuery();
	        }
	        
            // Handed to whatever installed app claims the URL.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
            context.startActivity(browserIntent);
		}
		else if (authority.equals("call"))
		{
			// ACTION_DIAL only fills in the dialer; an error message is shown when no app can
			// dial.
			String phoneNumberToCall = "tel:"+(String) pathSegments.get(1);

			try
			{
				Intent phoneCallIntent = new Intent( Intent.ACTION_DIAL, Uri.parse(phoneNumberToCall));
		
				((TelberoActivity) context).startActivityForResult(phoneCallIntent, 0);

			}
			catch (ActivityNotFoundException e)
			{
				((TelberoActivity) context).showErrorMessage(((TelberoActivity)context).getString(R.string.error_phonecallsNotSupportet));
			}
		}
		else if (authority.equals("mail"))
		{
			String sAddress = (String)pathSegments.get(1);

			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("plain/text");
			// Spaces in the address become plus signs before it is set as the recipient.
			sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] {sAddress.replace(" ", "+")});

			
			// The subject is at index 2 and the body at index 3, each URL-decoded, so Hello+World
			// becomes Hello World. Missing ones are sent as empty strings.
			if(pathSegments.size() > 2)
			{
			    try
			    {
			        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
			                URLDecoder.decode((String)pathSegments.get(2), "UTF-8"));
			    }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                }				
			}
			else
			{
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			}
				
			if(pathSegments.size() > 3)
			{
                try
                {
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
                            URLDecoder.decode((String)pathSegments.get(3), "UTF-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                }
			}
			else
			{
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			}
			((TelberoActivity) context).startActivityForResult(Intent.createChooser(sendIntent,
                    context.getResources().getString(R.string.choose_mailing_app)), 0);
		}
		else if (authority.equals("catalogs"))
		{
			Intent i = new Intent((TelberoActivity) context, CatalogList.class);
			Bundle myExtras = new Bundle();
			
			// Segment 1 must be numeric, or parseInt throws NumberFormatException.
			myExtras.putInt("shop_number", Integer.parseInt((String) pathSegments.get(1)));
			myExtras.putString("startupListName", "alle");
			i.putExtras(myExtras);
			((TelberoActivity) context).startActivityForResult(i, 0);				
		}
		else if (authority.equals("catalog"))
		{
			int cId = Integer.parseInt((String) pathSegments.get(1));
			String catalogIdInfo = "Found Catalog-ID: " + cId;
			Intent i = new Intent((TelberoActivity) context, CatalogPageEXPERIMENTAL.class);
			Bundle myExtras = new Bundle();
			
			myExtras.putInt("catalogId", cId);

			// A page is read only for catalog/<id>/page/<n>; checking indexOfKey first avoids
			// calling equals on a null from get(2).
			if (pathSegments.indexOfKey(2) >=0 && ((String) pathSegments.get(2)).equals("page"))
			{
				int pageNr = Integer.parseInt((String) pathSegments.get(3));
				myExtras.putInt("page", pageNr);
				String catalogPageInfo = "Found Catalog-Page: " + pageNr;
			}
			
			i.putExtras(myExtras);
			((TelberoActivity) context).startActivityForResult(i, 0);			
		}
		
		else if (authority.equals("user_account"))
		{
		    // In tablet mode the account fragment replaces the content pane only when the top
		    // activity is the fragments container and the pane does not already hold it; otherwise
		    // nothing happens.
		    if(TelberoActivity.isTabletMode())
		    {
    		    TelberoActivityTablet telberoActivityTablet = (TelberoActivityTablet) context;
    		    FragmentManager fragmentManager = telberoActivityTablet.getFragmentManager();
    		    
                // if TabletFragmentsContainer in Use: Start AccountFragment via transaction
    		    if(telberoActivityTablet.topActivity instanceof TabletFragmentsContainer &&
    		       !(fragmentManager.findFragmentById(R.id.fragment_content) instanceof AccountTabsFragment))
    		    {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();                        
                    
                    transaction.replace(
                            telberoActivityTablet.findViewById(R.id.fragment_content).getId(), 
                            new AccountTabsFragment(telberoActivityTablet));                    
                    // Adding the transaction to the back stack lets Back return to the previous
                    // pane.
                    transaction.addToBackStack(null);                            
                    transaction.commit();
                }
		    }
		    else
		    {
		        ((TelberoActivity)context).openChangeAccountSettings();
		    }
		}
		
		
		
		
		else if (authority.equals("cms"))
		{
		    // Three or more entries select the keyed form, which reads the shop id from index 1
		    // and the key from index 3.
		    if(pathSegments.size() >= 3)
		    {
    			Intent i = new Intent((TelberoActivity) context, ChannelPage.class);
    			i.putExtra("title", title);
    			i.putExtra("cms", true);
    			i.putExtra("shopID", Integer.parseInt((String) pathSegments.get(1)));
    			i.putExtra("cmsKey", (String)pathSegments.get(3));
    			((TelberoActivity) context).startActivityForResult(i, 0);
		    }
		    else
		    {
                Intent i = new Intent((TelberoActivity) context, ChannelPage.class);
                i.putExtra("title", title);
                i.putExtra("cms", true);
                i.putExtra("shopID", Integer.parseInt((String) pathSegments.get(1)));
                ((TelberoActivity) context).startActivityForResult(i, 0);
		    }
		}
		else if (authority.equals("start"))
		{
			((TelberoActivity) context).openShop(0, Integer.parseInt((String) pathSegments.get(1)));	
		}
		else if (authority.equals("shop_category"))
		{
			((TelberoActivity) context).openProductListForShop(Integer.parseInt((String) pathSegments.get(1)), (String) pathSegments.get(3));	
		}
		else if (authority.equals("shop_category_number"))
		{
			((TelberoActivity) context).jumpToCategory((String) pathSegments.get(1), (String) pathSegments.get(3));	
		}
		else if (authority.equals("shopinfo"))
		{
			((TelberoActivity)context).jumpToShopTerms(null);
		}
		else if (authority.equals("return_terms"))
		{
			((TelberoActivity) context).jumpToTextPage(((TelberoActivity) context).getShopId(),"rueckgabebelehrung");
		}
		else if (authority.equals("shop_items_start"))
		{
			String productNumber = (String) pathSegments.get(1);
			
			Bundle myExtras = new Bundle();
			Intent i =  new Intent(context, ProductList.class);
			
			// Single-shop builds take the shop number from resources and ignore segment 1; other
			// builds parse it. The list always starts at category 0.
			if(((TelberoActivity) context).getResources().getBoolean(R.bool.singleShop))
			{
				myExtras.putInt("shop_number", ((TelberoActivity) context).getResources().getInteger(R.integer.shopNumber));
			}
			else
			{
				myExtras.putInt("shop_number", Integer.parseInt(productNumber));
			}
			myExtras.putString("category_number", "0");
			i.putExtras(myExtras);
			((TelberoActivity) context).startActivityForResult(i, 0);
		}
		else if (authority.equals("favorite_list"))
		{
			((TelberoActivity) context).jumpToFavorites();
		}
		else if (authority.equals("recent_products") || authority.equals("mailbox"))
		{
		    // not supported
		}
		
		else if (authority.equals("user_account"))
		{
			((TelberoActivity)context).openChangeAccountSettings();
		}
		
		
		else if (authority.equals("version"))
		{
			((TelberoActivity) context).jumpToAppInfo();
		}
		else if (authority.equals("logout"))
		{
		    ((TelberoActivity) context).logout();
		}
		else
		{
			// Reached for unknown authorities, and for login links while the activity is
			// finishing.
			Log.e("TelberoLinkParser", "Folgender Telbero-Link konnte nicht verarbeitet werden: " + uri.toString());
		}
		// Non-null only after url_intern.
		return returnString;
	}
	
}

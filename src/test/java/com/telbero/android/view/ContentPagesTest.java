/*
 * Robolectric tests that drive the app's content pages through AppDriver and check what they show
 * from the server. The pages covered are the main page's imprint, a shop's terms page, a scanned
 * channel page and a video link on that page. Each test opens its page from a real starting point:
 * the main menu grid, a shop page's action bar, or a scanned short link. Two static helpers are
 * shared with other test classes. errorShownWithoutLoadingMessage waits for dialog 0 and checks
 * that the progress dialog is closed, and findWebView locates a page's web view.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, ahead of any page being opened or the server being stopped.
		AppDriver.start();
	}

	@Test
	public void imprintEntryShowsTheServersImprint() {
		MainPageUnregistered main = ShopPageTest.openMain();
		((GridView) main.findViewById(R.id.main_menu_grid)).performItemClick(null, 5, 0);
		Impressum imprint = AppDriver.next(main, Impressum.class);
		// The text arrives later, so the test polls until the shadow web view has recorded a
		// loadDataWithBaseURL call before reading its data.
		AppDriver.waitFor("imprint text", () -> shadowOf(imprint.webView).getLastLoadDataWithBaseURL() != null);
		assertEquals("Example Marketplace GmbH, Example Street 1, 10115 Berlin.",
				shadowOf(imprint.webView).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void shopTermsPageListsTheShopsTextsAndShowsTheChosenOne() {
		ShopPage shop = ShopPageTest.openShop(0);
		// the shop's imprint entry of the action bar's menu
		AppDriver.menu(shop, R.id.menuImpressumActionBar);
		ShopTermsPage page = AppDriver.next(shop, ShopTermsPage.class);
		LinearLayout buttons = (LinearLayout) page.findViewById(R.id.additional_content_texts_wrapper);
		// Waits until all four text buttons are built; the third one, at index 2, is the return
		// policy.
		AppDriver.waitFor("content text buttons", () -> buttons.getChildCount() == 4);
		assertEquals("Sound Corner", ((TextView) page.findViewById(R.id.agb_header)).getText().toString());
		assertEquals("Sound Corner, Music Road 5, 20095 Hamburg.", ((TextView) page.findViewById(R.id.vertragspartner_textview)).getText().toString());
		// the imprint entry asks for no text: none opens by itself
		assertNull(page.selectedText);
		Button returns = (Button) buttons.getChildAt(2);
		assertEquals("Return policy", returns.getText().toString());
		returns.performClick();
		// The title is checked as well, so an earlier selected text cannot end the wait.
		AppDriver.waitFor("the text", () -> page.selectedText != null
				&& "Return policy".equals(page.selectedText.getString("title")));
		assertEquals("Returns are accepted within 30 days.", page.selectedText.getString("text"));
	}

	@Test
	public void shopTermsPageClosesItsLoadingMessageAndShowsAnErrorWhenTheShopCanNotBeLoaded() {
		// the Stratos guitar of shop 1 opened from a scanned short link, its shop's page not visited
		ProductDetailsPage item = AppDriver.next(BarcodePageTest.scan("http://shortlink.example/7/1/EG-100", "QR_CODE"), ProductDetailsPage.class);
		TextView header = (TextView) item.findViewById(R.id.productHeader);
		AppDriver.waitFor("item loaded", () -> "Stratos electric guitar".equals(header.getText().toString()));
		// the connection is lost, then the shop's imprint entry of the action bar's menu is tapped
		AppDriver.stopServer();
		AppDriver.menu(item, R.id.menuImpressumActionBar);
		ShopTermsPage page = AppDriver.next(item, ShopTermsPage.class);
		AlertDialog error = errorShownWithoutLoadingMessage(page);
		// The expected message is two string resources joined by one space.
		assertEquals(page.getString(R.string.noConnectionToServer) + " " + page.getString(R.string.pleasyTryAgainLater),
				shadowOf(error).getMessage().toString());
	}

	/** Waits for the page's error dialog (dialog 0) and checks that no loading message is left under it. */
	static AlertDialog errorShownWithoutLoadingMessage(TelberoActivity page) {
		AppDriver.waitFor("error message", () -> shadowOf(page).getDialogById(0) != null && shadowOf(page).getDialogById(0).isShowing());
		// A progress dialog that was never created (null) or one that is no longer showing both
		// count as closed.
		assertTrue("no loading message left", page.progressDialog == null || !page.progressDialog.isShowing());
		return (AlertDialog) shadowOf(page).getDialogById(0);
	}

	@Test
	public void channelPageShowsTheShopsCmsPage() {
		// a scanned QR code with a short link to shop 1's CMS page "about"
		ChannelPage page = AppDriver.next(BarcodePageTest.scan("http://shortlink.example/1/1/about", "QR_CODE"), ChannelPage.class);
		// The page's web view is found by searching the whole decor view tree.
		android.webkit.WebView web = findWebView(page.getWindow().getDecorView());
		AppDriver.waitFor("cms page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("A music shop since 1990."));
	}

	@Test
	public void aVideoLinkOnAChannelPageHandsTheVideoOnAndLeavesNoLoadingDialog() {
		ChannelPage page = AppDriver.next(BarcodePageTest.scan("http://shortlink.example/1/1/about", "QR_CODE"), ChannelPage.class);
		android.webkit.WebView web = findWebView(page.getWindow().getDecorView());
		AppDriver.waitFor("cms page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// the user taps a link to the shop's video
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8780/video/stratos-demo.mp4");
		// peek leaves the intent in place, so getNextStartedActivity on the next line reads that
		// same intent.
		AppDriver.waitFor("video handed on", () -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals("video/*", shadowOf(page).getNextStartedActivity().getType());
		// Null rather than merely hidden: following the link created no loading dialog.
		assertNull(page.progressDialog);
	}

	/**
	 * Depth-first search that checks the view itself first, then its children in order; it returns
	 * the first WebView found, or null if there is none.
	 */
	static android.webkit.WebView findWebView(android.view.View view) {
		if (view instanceof android.webkit.WebView) {
			return (android.webkit.WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

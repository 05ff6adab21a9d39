package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void imprintEntryShowsTheServersImprint() {
		MainPageUnregistered main = ShopPageTest.openMain();
		((GridView) main.findViewById(R.id.main_menu_grid)).performItemClick(null, 5, 0);
		Impressum imprint = AppDriver.next(main, Impressum.class);
		AppDriver.waitFor("imprint text", () -> shadowOf(imprint.webView).getLastLoadDataWithBaseURL() != null);
		assertEquals("Example Marketplace GmbH, Example Street 1, 10115 Berlin.",
				shadowOf(imprint.webView).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void shopTermsPageListsTheShopsTextsAndShowsTheChosenOne() {
		MainPageUnregistered main = ShopPageTest.openMain();
		main.openShop(1, 1);
		ShopPage shop = AppDriver.next(main, ShopPage.class);
		ShopPageMenuListener menu = new ShopPageMenuListener(shop);
		android.view.View terms = new android.view.View(shop);
		terms.setId(2);
		menu.onItemClick(null, terms, 0, 2);
		ShopTermsPage page = AppDriver.next(shop, ShopTermsPage.class);
		LinearLayout buttons = (LinearLayout) page.findViewById(R.id.additional_content_texts_wrapper);
		AppDriver.waitFor("content text buttons", () -> buttons.getChildCount() == 4);
		assertEquals("Sound Corner", ((TextView) page.findViewById(R.id.agb_header)).getText().toString());
		assertEquals("Sound Corner, Music Road 5, 20095 Hamburg.", ((TextView) page.findViewById(R.id.vertragspartner_textview)).getText().toString());
		// the menu asked for the terms: they open by themselves
		assertEquals("Terms and conditions", page.selectedText.getString("title"));
		Button returns = (Button) buttons.getChildAt(2);
		assertEquals("Return policy", returns.getText().toString());
		returns.performClick();
		AppDriver.waitFor("the text", () -> page.selectedText != null
				&& "Return policy".equals(page.selectedText.getString("title")));
		assertEquals("Returns are accepted within 30 days.", page.selectedText.getString("text"));
	}

	@Test
	public void channelPageShowsTheShopsCmsPage() {
		MainPageUnregistered main = ShopPageTest.openMain();
		// the intent that a scanned CMS code (BarcodePage) starts
		Intent cms = new Intent(main, ChannelPage.class);
		cms.putExtra("title", "about");
		cms.putExtra("cms", true);
		cms.putExtra("shopID", 1);
		cms.putExtra("cmsKey", "about");
		ChannelPage page = Robolectric.buildActivity(ChannelPage.class, cms).setup().get();
		android.webkit.WebView web = findWebView(page.getWindow().getDecorView());
		AppDriver.waitFor("cms page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("A music shop since 1990."));
	}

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

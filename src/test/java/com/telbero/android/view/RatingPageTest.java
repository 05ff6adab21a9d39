/*
 * Tests for the rating page of an item: listing its reviews and showing a review just written. The
 * path runs from the main page through an item's details page and its rating bar. Results are
 * checked against the texts of the review view tree, gathered by the texts helper, which
 * ProductDetailsTest also uses.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;
import com.telbero.android.model.UserContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingPageTest {

	private MainPageUnregistered home;

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
		// Each test starts logged out. The writing test then registers a user on its own.
		TelberoActivity.setLoggedIn(false);
		home = ShopPageTest.openMain();
	}

	/** All texts that a view tree holds. */
	static String texts(View view) {
		if (view instanceof TextView) {
			// Each text ends with "|", so a test can check where a text ends, as with
			// "02.06.2013|".
			return ((TextView) view).getText() + "|";
		}
		StringBuilder text = new StringBuilder();
		// The loop runs only for view groups, so a view that is neither text nor group adds
		// nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	/** Searches the item, opens its details page and taps its rating bar, as the user does. */
	private RatingPage openRatings(String searchText) {
		ProductDetailsPage details = ProductDetailsTest.search(home, searchText);
		// The rating bar responds only once the item is stored as its tag, so the tap waits for
		// that tag.
		AppDriver.waitFor("item loaded", () -> details.findViewById(R.id.ratingbar_wrapper).getTag(R.id.product) != null);
		details.findViewById(R.id.ratingbar_wrapper).performClick();
		return AppDriver.next(details, RatingPage.class);
	}

	@Test
	public void ratingPageListsTheItemsReviews() {
		RatingPage ratings = openRatings("stratos");
		View list = ratings.findViewById(R.id.ratingLayout);
		AppDriver.waitFor("reviews", () -> texts(list).contains("Good value."));
		assertTrue(texts(list).contains("Great sound, plays well."));
		assertTrue(texts(list).contains("02.06.2013|"));
	}

	@Test
	public void aWrittenReviewShowsInTheList() throws Exception {
		// An "error" of 0 in the reply means the registration succeeded.
		assertEquals(0, home.connectionService.register(new UserContact(), "rita@example.org", "secret12", "1").getInt("error"));
		RatingPage ratings = openRatings("harbour");
		ratings.findViewById(R.id.button_write_review).performClick();
		WriteReviewPage write = AppDriver.next(ratings, WriteReviewPage.class);
		((EditText) write.findViewById(R.id.textReview)).setText("Read it in one night.");
		write.findViewById(R.id.button_send).performClick();
		// The write page closes itself after the review has been sent.
		AppDriver.waitFor("review sent", write::isFinishing);
		// Resuming the rating page makes it show the reviews again, now with the new one.
		AppDriver.resume(ratings);
		View list = ratings.findViewById(R.id.ratingLayout);
		AppDriver.waitFor("new review listed", () -> texts(list).contains("Read it in one night."));
	}
}

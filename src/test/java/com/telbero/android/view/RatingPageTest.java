package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RatingPageTest {

	private MainPageUnregistered home;

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
		TelberoActivity.setLoggedIn(false);
		home = AppDriver.next(Robolectric.buildActivity(StartupPage.class).setup().get(), MainPageUnregistered.class);
	}

	/** All texts that a view tree holds. */
	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	/** Opens the item's details page and taps its rating bar, as the user does. */
	private ActivityController<RatingPage> openRatings(String itemId) {
		home.openProductDetails("1", itemId, false);
		ProductDetailsPage details = AppDriver.next(home, ProductDetailsPage.class);
		AppDriver.waitFor("item loaded", () -> details.findViewById(R.id.ratingbar_wrapper).getTag(R.id.product) != null);
		details.findViewById(R.id.ratingbar_wrapper).performClick();
		AppDriver.waitFor("ratings started", () -> shadowOf(details).peekNextStartedActivity() != null);
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(RatingPage.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RatingPage.class, intent).setup();
	}

	@Test
	public void ratingPageListsTheItemsReviews() {
		RatingPage ratings = openRatings("100").get();
		View list = ratings.findViewById(R.id.ratingLayout);
		AppDriver.waitFor("reviews", () -> texts(list).contains("Good value."));
		assertTrue(texts(list).contains("Great sound, plays well."));
		assertTrue(texts(list).contains("02.06.2013|"));
	}

	@Test
	public void aWrittenReviewShowsInTheList() throws Exception {
		assertEquals(0, home.connectionService.register(new UserContact(), "rita@example.org", "secret12", "1").getInt("error"));
		ActivityController<RatingPage> controller = openRatings("200");
		RatingPage ratings = controller.get();
		ratings.findViewById(R.id.button_write_review).performClick();
		WriteReviewPage write = AppDriver.next(ratings, WriteReviewPage.class);
		((EditText) write.findViewById(R.id.textReview)).setText("Read it in one night.");
		write.findViewById(R.id.button_send).performClick();
		AppDriver.waitFor("review sent", write::isFinishing);
		controller.pause().resume();
		View list = ratings.findViewById(R.id.ratingLayout);
		AppDriver.waitFor("new review listed", () -> texts(list).contains("Read it in one night."));
	}
}

/*
 * Starts the marketplace build through StartupPage and checks which page follows, and whether the
 * static tablet-mode flag matches the simulated screen.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telbero.android.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void appStartOpensTheMarketplaceMainPage() {
		StartupPage startup = Robolectric.buildActivity(StartupPage.class).setup().get();
		MainPageUnregistered main = AppDriver.next(startup, MainPageUnregistered.class);
		assertTrue(startup.isFinishing());
		// Robolectric's default device qualifiers describe a phone-sized screen, so tablet mode
		// stays off.
		assertFalse(TelberoActivity.isTabletMode());
	}

	@Test
	public void appStartAskedForAnUnknownPageOpensTheMainPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartupPage.class);
		// "offers" is passed as a page name that the startup does not recognise, so it must fall
		// back to the main page rather than fail.
		intent.putExtra("nextPageToShow", "offers");
		StartupPage startup = Robolectric.buildActivity(StartupPage.class, intent).setup().get();
		AppDriver.next(startup, MainPageUnregistered.class);
		assertTrue(startup.isFinishing());
	}

	/**
	 * The xlarge-land qualifiers make Robolectric simulate an extra-large landscape screen, which
	 * is the case that should switch tablet mode on.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void appStartOnALargeScreenOpensTheMarketplaceMainPageInTabletMode() {
		StartupPage startup = Robolectric.buildActivity(StartupPage.class).setup().get();
		MainPageUnregistered main = AppDriver.next(startup, MainPageUnregistered.class);
		assertTrue(TelberoActivity.isTabletMode());
	}
}

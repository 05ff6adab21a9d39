package com.telbero.android.view;

import static org.junit.Assert.assertTrue;

import com.telbero.android.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
	}
}

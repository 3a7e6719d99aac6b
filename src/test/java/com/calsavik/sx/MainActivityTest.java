/*
 * Checks that the launcher intent opens MainActivity and that its ViewPager holds the home,
 * discover, profile and repair fragments in that order, starting on page 0. It also checks the two
 * static ways to change the page: setIndex applies on the next resume, and setCurrentItem applies
 * as soon as the main looper runs.
 */
package com.calsavik.sx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.calsavik.sx.view.fragment.Fragment_Dicover;
import com.calsavik.sx.view.fragment.Fragment_Msg;
import com.calsavik.sx.view.fragment.Fragment_Profile;
import com.calsavik.sx.view.fragment.Fragment_Rep;

public class MainActivityTest extends AppTestCase {

	@Test
	public void launcherStartsMainWithFourTabsAndSwitchesThem() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.main_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		Class<?>[] tabs = { Fragment_Msg.class, Fragment_Dicover.class, Fragment_Profile.class, Fragment_Rep.class };
		for (int i = 0; i < tabs.length; i++) {
			// FragmentPagerAdapter.getItem(i) gives the fragment for page i, so the fragment order
			// is checked without showing each page.
			assertTrue(tabs[i].isInstance(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
		}
		assertEquals(0, pager.getCurrentItem());

		// setIndex: shown when MainActivity comes back to the front
		MainActivity.setIndex(2, app);
		// setIndex alone moves nothing until the activity pauses and resumes.
		assertEquals(0, pager.getCurrentItem());
		controller.pause().resume();
		assertEquals(2, pager.getCurrentItem());

		// setCurrentItem: at once
		MainActivity.setCurrentItem(3, app);
		// The change from setCurrentItem shows only after the main looper's pending work runs.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, pager.getCurrentItem());
	}
}

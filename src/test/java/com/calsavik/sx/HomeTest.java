/*
 * Checks the home tab that MainActivity opens on: the latest evaluations list, the two entries
 * that open DemandActivity or switch to the discover page, and what happens when loading is
 * interrupted or fails. The tests build MainActivity with Robolectric and then poll with
 * waitUntil, because answers come in asynchronously. Two of the tests run their setup steps inside
 * the base class's hold.
 */
package com.calsavik.sx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.view.activity.DemandActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home tab (Fragment_Msg), as MainActivity shows it at start. */
public class HomeTest extends AppTestCase {

	@Test
	public void homeTabListsLatestEvaluationsAndOpensDemandAndDiscover() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.msg_lv_CotEvalution);
		waitUntil("the evaluations", () -> list.getAdapter() != null);
		List<String> rows = rows(list.getAdapter(), list);
		// The server's seed is expected to give exactly two evaluations.
		assertEquals(2, rows.size());
		// newest first, as the server's seed has them
		assertTrue(rows.get(0), rows.get(0).contains("观音桥汽车修理厂"));
		assertTrue(rows.get(1), rows.get(1).contains("大坪宝马4S店"));

		main.findViewById(R.id.msg_ll_onerepaircar).performClick();
		Intent demand = shadowOf(main).getNextStartedActivity();
		assertEquals(DemandActivity.class.getName(), demand.getComponent().getClassName());
		// The one-repair entry opens DemandActivity with DemandType "0"; a shop's order button
		// passes "1".
		assertEquals("0", demand.getStringExtra("DemandType"));

		main.findViewById(R.id.msg_ll_findme).performClick();
		// Running the main looper lets the find-shop entry's page switch reach page 1 before it is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
	}

	@Test
	public void leavingAndComingBackWhileLoadingLeavesNoLoadingDialog() throws Exception {
		// A one-element array lets the lambda hand the activity out, because a lambda can only
		// capture effectively final locals.
		MainActivity[] main = new MainActivity[1];
		hold(() -> {
			main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The tab is switched to discover and back while the home load may still be pending.
			// The wait then needs both the answer and no dialog still showing, so a loading dialog
			// left open by the switch fails the test.
			main[0].findViewById(R.id.main_btn_dicover).performClick();
			idle();
			main[0].findViewById(R.id.main_btn_msg).performClick();
			idle();
		});
		ListView list = (ListView) main[0].findViewById(R.id.msg_lv_CotEvalution);
		waitUntil("the answers, no dialog left", () -> list.getAdapter() != null
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void failureAfterTheScreenIsGoneIsStillToasted() throws Exception {
		hold(() -> {
			// The screen is fully destroyed and the server stopped, yet the failure toast must
			// still appear.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
			server.stop();
		});
		String networkerr = app.getString(R.string.networkerr);
		waitUntil("the network error", () -> networkerr.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unreachableServerToastsNetworkError() throws Exception {
		server.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String networkerr = main.getString(R.string.networkerr);
		waitUntil("the network error", () -> networkerr.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ((ListView) main.findViewById(R.id.msg_lv_CotEvalution)).getAdapter());
		// The stored Host preference points at the local loopback server, so the toast comes from
		// that stopped server.
		assertTrue(SharedPrefsUtil.getValue(app, "Host", "").startsWith("http://127.0.0.1:"));
	}
}

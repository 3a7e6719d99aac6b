package com.calsavik.sx;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its host does here (Robolectric): the server replacement on a free port, the
 * "Host" setting pointed at it, MainActivity launched from the launcher intent; then prints what the
 * first screen (the home tab) shows. Left out of the default test run: mvn test -Dtest=StartApp
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("server: " + server.url());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ListView list = (ListView) main.findViewById(R.id.msg_lv_CotEvalution);
		waitUntil("the home tab's rows", () -> list.getAdapter() != null);
		System.out.println("home tab: " + texts(main.findViewById(R.id.msg_ll_onerepaircar)) + " | "
				+ texts(main.findViewById(R.id.msg_ll_findme)));
		for (String row : rows(list.getAdapter(), list)) {
			System.out.println("  " + row);
		}
	}
}

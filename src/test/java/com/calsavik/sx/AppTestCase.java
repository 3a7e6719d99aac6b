package com.calsavik.sx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calsavik.sx.apputils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Starts the server replacement in-process and points the app's "Host" setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ApiServer server;
	protected MyApplication app;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		app = (MyApplication) RuntimeEnvironment.getApplication();
		SharedPrefsUtil.putValue(app, "Host", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		MainActivity.setIndex(-1, app); // a screen that set the tab without MainActivity coming back
		// MyOrderActivity's 10 s reload thread never ends (on a device it ends with the process): end it
		// with its test, so that its reloads do not reach the next test's server
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().endsWith("MyOrderActivity$ThreadShow")) {
					thread.stop();
				}
			}
		}
	}

	/** Runs the main looper until the condition holds (answers arrive from the request threads). */
	protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** The texts a view shows, in layout order, joined by spaces. */
	protected static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i)).trim();
				if (!text.isEmpty()) {
					sb.append(sb.length() > 0 ? " " : "").append(text);
				}
			}
		}
		return sb.toString();
	}

	/** The texts of each row an adapter makes. */
	protected static List<String> rows(ListAdapter adapter, ViewGroup parent) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, parent)));
		}
		return rows;
	}
}

package com.calsavik.sx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.ApiServer;

/**
 * Starts the server replacement in-process and points the app's "Host" setting at it; helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ApiServer server;
	protected MyApplication app;
	private HttpServer gateway;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		app = (MyApplication) RuntimeEnvironment.getApplication();
		SharedPrefsUtil.putValue(app, "Host", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		if (gateway != null) {
			gateway.stop(0);
		}
		MainActivity.setIndex(-1, app); // a screen that set the tab without MainActivity coming back
		// MyOrderActivity's 10 s reload thread ends when its screen is destroyed; the tests leave theirs
		// alive, so end it here, so that its reloads do not reach the next test's server
		for (Thread thread : reloadThreads()) {
			thread.stop();
		}
	}

	/** The live reload threads of MyOrderActivity. */
	protected static List<Thread> reloadThreads() {
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().endsWith("MyOrderActivity$ThreadShow")) {
					threads.add(thread);
				}
			}
		}
		return threads;
	}

	/** Runs `r` while the server replacement holds its answers (it answers under the lock of its state). */
	protected void hold(Runnable r) throws Exception {
		synchronized (field(server, "api")) {
			r.run();
		}
	}

	/** Points "Host" at a gateway whose every answer is an HTML page with status 200, not the API's JSON. */
	protected void gatewayPageHost() throws Exception {
		gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", ex -> {
			byte[] page = "<html><body>Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		gateway.start();
		SharedPrefsUtil.putValue(app, "Host", "http://127.0.0.1:" + gateway.getAddress().getPort());
	}

	protected static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Runs the main looper until the condition holds (answers arrive from the request threads). */
	protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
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

	/** The rows of a list's adapter. */
	protected static List<String> rows(ListView list) {
		return rows(list.getAdapter(), list);
	}

	/** The rows of a pull-to-refresh list without its header (none before its first answer). */
	protected static List<String> rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getAdapter() == null ? new ArrayList<String>()
				: rows(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter(), lv);
	}

	/** Runs what the main looper holds now. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T build(Class<T> type) {
		return build(type, new Intent());
	}

	/** The activity started with the intent's extras, set up. */
	protected <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, new Intent(intent).setClass(app, type)).setup().get();
	}

	/** The intent of the activity `from` started next, checked to open `type`. */
	protected static Intent next(Activity from, Class<?> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The activity that `from` started next, checked to be `type` and built from its intent. */
	protected <T extends Activity> T start(Activity from, Class<T> type) {
		return build(type, next(from, type));
	}

	/** Waits for `from` to start an activity; its intent, checked to open `type`. */
	protected Intent waitNext(Activity from, Class<?> type) throws InterruptedException {
		// the activities it started before stay in the list, newest last
		waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
				&& new ComponentName(app, type).equals(shadowOf(from).peekNextStartedActivity().getComponent()));
		return next(from, type);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return texts(a.findViewById(id));
	}

	protected static void fill(Activity a, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	/** The list of the popup shown last. */
	protected ListView popupList() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.title_list);
	}

	/** Taps `opener`, then a button of the popup it shows; returns the request that button started. */
	protected IntentForResult popupRequest(Activity a, int opener, int button) {
		click(a, opener);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** A finger moving from fromY to toY in ten steps, then letting go. */
	protected static void swipe(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** The device's last known place. */
	protected void placeDevice(double lon, double lat) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(lon);
		here.setLatitude(lat);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** A black PNG picture of w x h. */
	protected static File picture(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** The media provider: a picked picture's Uri gives its file (Images.Media.DATA); a scan finds nothing. */
	public static class Media extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Registers the member (if new) and logs in by direct POSTs, storing what LoginActivity stores; returns MNumber. */
	protected String logIn(String phone) throws Exception {
		String password = Utils.getMD5("123456");
		post("10002", "MPhone", phone, "MPassWord", password);
		JsonObject m = postOk("10001", "MPhone", phone, "MPassWord", password, "UserId", "", "ChannelId", "")
				.getAsJsonArray("Obj").get(0).getAsJsonObject();
		SharedPrefsUtil.putValue(app, "LoginState", true);
		SharedPrefsUtil.putValue(app, "LoginStart", true);
		app.bindForApp("User");
		String[][] keys = { { "MName", "MNAME" }, { "MNumber", "MNUMBER" }, { "MGradeName", "MPHONE" }, { "MHeadimg", "MHEADIMG" } };
		for (String[] k : keys) {
			SharedPrefsUtil.putValue(app, k[0], m.get(k[1]).getAsString());
		}
		return m.get("MNUMBER").getAsString();
	}

	/** POSTs a form (UTF-8) to an action of the server replacement; returns its answer. */
	protected JsonObject post(String action, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		return send(action, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A set-up POST that must succeed (Code 1). */
	protected JsonObject postOk(String action, String... keyValues) throws Exception {
		return ok(action, post(action, keyValues));
	}

	protected static JsonObject ok(String action, JsonObject answer) {
		assertEquals(action + ": " + answer, 1, answer.get("Code").getAsInt());
		return answer;
	}

	/** POSTs a body of the given content type to an action; returns the answer. */
	protected JsonObject send(String action, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/LFHAPI/V_1_0/clientapi.ashx?action=" + action)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}

package com.calsavik.sx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.view.activity.DemandActivity;
import com.calsavik.sx.view.activity.MyOrderActivity;
import com.calsavik.sx.view.activity.RepairshopdetailsActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The discover tab: shop list, my collection, shop details, collecting, ordering at a shop (issue 5). */
public class DiscoverTest extends AppTestCase {

	@Test
	public void discoverTabListsShopsWithDistanceFromTheDeviceAndNearestFirst() throws Exception {
		placeDevice(106.5776, 29.5582); // 解放碑快修's own place
		MainActivity main = discover();
		assertTrue(app.isStarted());
		List<String> rows = shopRows(main);
		assertEquals(10, rows.size());
		assertEquals("解放碑快修 0 Km 4 星 128 单 重庆市渝中区民权路28号", rows.get(0));
		assertTrue(rows.get(1), rows.get(1).startsWith("大坪宝马4S店 5 Km 4 星 356 单"));

		choose(main, R.id.dicover_tv_order, "附近优先");
		assertEquals("附近优先", text(main, R.id.dicover_tv_order));
		List<Double> km = new ArrayList<Double>();
		for (String row : shopRows(main)) {
			km.add(Double.parseDouble(row.replaceAll(".* (\\d+) Km .*", "$1")));
		}
		assertTrue(shopRows(main).get(0).startsWith("解放碑快修"));
		List<Double> sorted = new ArrayList<Double>(km);
		sorted.sort(null);
		assertEquals(sorted, km);

		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(0);
		idle();
		assertFalse(app.isStarted());
	}

	@Test
	public void myCollectionInMeTabShowsOnlyCollectedShops() throws Exception {
		login("13800000001");
		RepairshopdetailsActivity details = details("R1005");
		details.findViewById(R.id.repairshopdetails_btn_collect).performClick();
		waitUntil("collected", () -> "1 收藏".equals(text(details, R.id.repairshopdetails_tv_collectioncount)));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		pager.setCurrentItem(2);
		idle();
		main.findViewById(R.id.profile_txt_mycollection).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		waitUntil("the collection", () -> shops(main) != null);
		assertEquals("收藏店", text(main, R.id.dicover_tv_type));
		assertEquals(1, shopRows(main).size());
		assertTrue(shopRows(main).get(0).startsWith("回兴快修中心"));
	}

	@Test
	public void tappingAShopShowsItsDetailsCallsItAndGoesBack() throws Exception {
		MainActivity main = discover();
		ListView lv = list(main).getRefreshableView();
		lv.performItemClick(lv.getChildAt(0), 10, 10); // header row first: position 10 is the 10th shop
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(RepairshopdetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("R1010", open.getStringExtra("RNUMBER"));

		RepairshopdetailsActivity details = Robolectric.buildActivity(RepairshopdetailsActivity.class, open).setup().get();
		waitUntil("the details", () -> !text(details, R.id.repairshopdetails_tv_name).isEmpty());
		assertEquals("观音桥汽车修理厂", text(details, R.id.repairshopdetails_tv_name));
		assertEquals("类型：修理厂", text(details, R.id.repairshopdetails_tv_type));
		assertEquals("地址：重庆市江北区建新北路99号", text(details, R.id.repairshopdetails_tv_address));
		assertEquals("电话：02367001010", text(details, R.id.repairshopdetails_tv_phone));
		assertEquals("5 星", text(details, R.id.repairshopdetails_tv_star));
		assertEquals("300 单", text(details, R.id.repairshopdetails_tv_ordercount));
		assertEquals("0 收藏", text(details, R.id.repairshopdetails_tv_collectioncount));
		assertEquals(Arrays.asList("维修", "钣金喷漆", "轮胎", "道路救援"), listRows(details, R.id.repairshopdetails_lv_service));
		assertEquals(Arrays.asList("国产车", "日韩车", "德系车", "美系车"), listRows(details, R.id.repairshopdetails_lv_servicecate));
		assertEquals(Arrays.asList("5 星    2024/06/03 16:45:00\n师傅很专业，当天就修好了。"),
				listRows(details, R.id.repairshopdetails_lv_evaluation));

		details.findViewById(R.id.repairshopdetails_tv_phone).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:02367001010", call.getDataString());

		details.findViewById(R.id.title_img_back).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void collectAndUncollectInDetailsToggleCountAndButton() throws Exception {
		login("13800000002");
		RepairshopdetailsActivity details = details("R1001");
		Button collect = (Button) details.findViewById(R.id.repairshopdetails_btn_collect);
		assertEquals("收藏", collect.getText().toString());
		collect.performClick();
		waitUntil("collected", () -> "1 收藏".equals(text(details, R.id.repairshopdetails_tv_collectioncount)));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("取消收藏", collect.getText().toString());

		collect.performClick();
		waitUntil("uncollected", () -> "0 收藏".equals(text(details, R.id.repairshopdetails_tv_collectioncount)));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("收藏", collect.getText().toString());

		// the collection list follows: nothing collected any more
		MainActivity main = discover();
		choose(main, R.id.dicover_tv_type, "收藏店");
		assertEquals(0, shops(main).getCount());
	}

	@Test
	public void orderHereBooksTheShopAndMyOrdersListItUnderBooking() throws Exception {
		login("13800000003");
		RepairshopdetailsActivity details = details("R1003");
		details.findViewById(R.id.repairshopdetails_btn_order).performClick();
		Intent open = shadowOf(details).getNextStartedActivity();
		assertEquals(DemandActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("DemandType"));
		assertEquals("R1003", open.getStringExtra("RNumber"));
		assertEquals("ME1003", open.getStringExtra("MeNumber"));

		DemandActivity demand = Robolectric.buildActivity(DemandActivity.class, open).setup().get();
		((EditText) demand.findViewById(R.id.demand_et_describe)).setText("刹车异响");
		demand.findViewById(R.id.demand_btn_release).performClick();
		waitUntil("the booking", () -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent orders = shadowOf(demand).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());

		MyOrderActivity my = Robolectric.buildActivity(MyOrderActivity.class, orders).setup().get();
		my.findViewById(R.id.myorder_tv_loading).performClick();
		ListView status = popupList();
		PullToRefreshListView orderList = (PullToRefreshListView) my.findViewById(R.id.myorder_plist_list);
		ListAdapter before = orderList.getRefreshableView().getAdapter();
		pick(status, "预约中");
		waitUntil("the booked orders", () -> orderList.getRefreshableView().getAdapter() != before);
		ListAdapter booked = ((HeaderViewListAdapter) orderList.getRefreshableView().getAdapter()).getWrappedAdapter();
		List<String> rows = rows(booked, orderList.getRefreshableView());
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("南坪汽车修理厂") && rows.get(0).contains("预约中"));
	}

	@Test
	public void areaTypeAndSortPopupsReloadWithTheirKeys() throws Exception {
		MainActivity main = discover();
		choose(main, R.id.dicover_tv_address, "渝中区");
		assertEquals("渝中区", text(main, R.id.dicover_tv_address));
		assertEquals(Arrays.asList("解放碑快修", "大坪宝马4S店"), names(main));
		choose(main, R.id.dicover_tv_address, "巴南区");
		assertEquals(Arrays.asList("车友连锁(巴南店)"), names(main));
		choose(main, R.id.dicover_tv_address, "重庆市");

		choose(main, R.id.dicover_tv_order, "评分最高");
		assertEquals(Arrays.asList("观音桥汽车修理厂", "两路丰田4S店", "解放碑快修"), names(main).subList(0, 3));
		choose(main, R.id.dicover_tv_order, "接单数");
		assertEquals(Arrays.asList("两路丰田4S店", "大坪宝马4S店", "观音桥汽车修理厂"), names(main).subList(0, 3));

		choose(main, R.id.dicover_tv_type, "4S店");
		assertEquals("4S店", text(main, R.id.dicover_tv_type));
		assertEquals(Arrays.asList("两路丰田4S店", "大坪宝马4S店", "北碚大众4S店"), names(main));
	}

	@Test
	public void pullingUpLoadsTheNextPageAndPullingDownThePageOne() throws Exception {
		MainActivity main = discover();
		assertEquals(10, names(main).size());
		ListView lv = list(main).getRefreshableView();
		for (int i = 0; i < 30; i++) {
			lv.scrollListBy(100); // a finger scrolling to the end of the page
		}
		pull(main, false);
		assertEquals(Arrays.asList("北碚大众4S店", "车友连锁(巴南店)"), names(main));
		pull(main, true);
		assertEquals(10, names(main).size());
		assertEquals("解放碑快修", names(main).get(0));
	}

	@Test
	public void detailsRefusalsShowTheirTexts() throws Exception {
		// logged out: collecting shows nologin and changes nothing
		RepairshopdetailsActivity details = details("R1001");
		details.findViewById(R.id.repairshopdetails_btn_collect).performClick();
		assertEquals(details.getString(R.string.nologin), ShadowToast.getTextOfLatestToast());
		assertEquals("0 收藏", text(details, R.id.repairshopdetails_tv_collectioncount));

		// an unknown shop: the server's msg
		RepairshopdetailsActivity unknown = Robolectric.buildActivity(RepairshopdetailsActivity.class,
				new Intent(app, RepairshopdetailsActivity.class).putExtra("RNUMBER", "R9999")).setup().get();
		waitUntil("the refusal", () -> "维修厂不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(unknown, R.id.repairshopdetails_tv_name));

		// no server: the network error
		server.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
		String networkerr = main.getString(R.string.networkerr);
		waitUntil("the network error", () -> networkerr.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shops(main));
	}

	// ---------- helpers ----------

	private void placeDevice(double lon, double lat) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(lon);
		here.setLatitude(lat);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** MainActivity switched to the discover tab, its first answer shown. */
	private MainActivity discover() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
		waitUntil("the shops", () -> shops(main) != null);
		return main;
	}

	private RepairshopdetailsActivity details(String rNumber) throws Exception {
		RepairshopdetailsActivity details = Robolectric.buildActivity(RepairshopdetailsActivity.class,
				new Intent(app, RepairshopdetailsActivity.class).putExtra("RNUMBER", rNumber)).setup().get();
		waitUntil("the details", () -> !text(details, R.id.repairshopdetails_tv_collectioncount).isEmpty());
		return details;
	}

	private static PullToRefreshListView list(MainActivity main) {
		return (PullToRefreshListView) main.findViewById(R.id.dicover_lv_list);
	}

	private static ListAdapter shops(MainActivity main) {
		ListAdapter a = list(main).getRefreshableView().getAdapter();
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	private static List<String> shopRows(MainActivity main) {
		return rows(shops(main), list(main).getRefreshableView());
	}

	private static List<String> names(MainActivity main) {
		List<String> names = new ArrayList<String>();
		for (String row : shopRows(main)) {
			names.add(row.substring(0, row.indexOf(' ')));
		}
		return names;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> listRows(android.app.Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		return rows(lv.getAdapter(), lv);
	}

	private ListView popupList() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.title_list);
	}

	private static void pick(ListView lv, String name) {
		List<String> names = rows(lv.getAdapter(), lv);
		int position = names.indexOf(name);
		assertTrue(name + " in " + names, position >= 0);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Clicks a filter, picks a row of its popup, waits for the reload. */
	private void choose(MainActivity main, int textId, String name) throws Exception {
		main.findViewById(textId).performClick();
		ListAdapter before = shops(main);
		pick(popupList(), name);
		waitUntil(name, () -> shops(main) != before);
	}

	/** A finger pulling the list down from its top (or up from its end), then letting go. */
	private void pull(MainActivity main, boolean down) throws Exception {
		PullToRefreshListView plv = list(main);
		ListAdapter before = shops(main);
		float x = plv.getWidth() / 2f, y = down ? 50 : plv.getHeight() - 50, dir = down ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		float[] ys = { y, y + dir * 40, y + dir * 80, y + dir * 1000 };
		for (int i = 0; i < ys.length; i++) {
			plv.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, x, ys[3], 0));
		waitUntil("the reload", () -> shops(main) != before);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers and logs in by direct POST, then stores what LoginActivity stores. */
	private void login(String phone) throws Exception {
		String pwd = com.calsavik.sx.apputils.Utils.getMD5("123456");
		post("10002", "MPhone", phone, "MPassWord", pwd);
		JsonObject m = JsonParser.parseString(post("10001", "MPhone", phone, "MPassWord", pwd, "UserId", "", "ChannelId", ""))
				.getAsJsonObject().getAsJsonArray("Obj").get(0).getAsJsonObject();
		SharedPrefsUtil.putValue(app, "LoginState", true);
		SharedPrefsUtil.putValue(app, "LoginStart", true);
		SharedPrefsUtil.putValue(app, "MName", m.get("MNAME").getAsString());
		SharedPrefsUtil.putValue(app, "MNumber", m.get("MNUMBER").getAsString());
		SharedPrefsUtil.putValue(app, "MGradeName", m.get("MPHONE").getAsString());
		SharedPrefsUtil.putValue(app, "MHeadimg", m.get("MHEADIMG").getAsString());
	}

	private String post(String action, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/LFHAPI/V_1_0/clientapi.ashx?action=" + action).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}

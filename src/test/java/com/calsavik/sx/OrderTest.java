/*
 * Covers the member's side of orders: filling and publishing a demand in DemandActivity, the
 * MyOrderActivity lists by status with paging and timed reloads, and the pages of the repair tab.
 * The tests log in, then move orders along with postOk calls to the test server, using numeric
 * request codes for a shop's quote, its service steps and the member's accept, pay or cancel.
 * order() places a plain demand and predicts its number as O10001 plus the count of orders the
 * test has placed. orderAt chains these calls up to a given status before the screens are opened.
 */
package com.calsavik.sx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.activity.CarCategoryActivity;
import com.calsavik.sx.view.activity.CompleteActivity;
import com.calsavik.sx.view.activity.DemandActivity;
import com.calsavik.sx.view.activity.LoginActivity;
import com.calsavik.sx.view.activity.MyOrderActivity;
import com.calsavik.sx.view.activity.PlaceOrderActivity;
import com.calsavik.sx.view.activity.RepairActivity;
import com.calsavik.sx.view.activity.WaitActivity;
import com.calsavik.sx.view.fragment.FragAdapter;
import com.calsavik.sx.view.widget.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Publishing a demand, my orders, the repair tab. */
public class OrderTest extends AppTestCase {

	/**
	 * The logged-in member's number, which order() sends as MNumber.
	 */
	private String mNumber;

	@Test
	public void publishedDemandIsListedUnderAsking() throws Exception {
		mNumber = logIn("13800000001");
		// CarInfo holds four fields split by "|"; the screen shows brand and model with two
		// spaces, while the result from CarCategoryActivity shows one space.
		SharedPrefsUtil.putValue(app, "CarInfo", "奥迪|A4L|1|101");
		placeDevice(106.55, 29.56);
		DemandActivity a = demand();

		// 车辆：先取存下的 CarInfo，再取 CarCategoryActivity 返回的
		TextView car = (TextView) a.findViewById(R.id.demand_tv_carname);
		assertEquals("奥迪  A4L", car.getText().toString());
		car.performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CarCategoryActivity.class.getName(), pick.getComponent().getClassName());
		// The car picker's result comes back with result code 2 and the category and brand ids and
		// names as extras.
		shadowOf(a).receiveResult(pick, 2, new Intent().putExtra("CCategoryId", "2")
				.putExtra("CCategoryName", "宝马").putExtra("CBrandId", "202").putExtra("CBrandName", "5系"));
		assertEquals("宝马 5系", car.getText().toString());

		// 维修类型：标签和弹出的选择框
		click(a, R.id.demand_ll_dlrepair);
		assertEquals(View.GONE, a.findViewById(R.id.demand_v_ddrepair).getVisibility());
		TextView type = (TextView) a.findViewById(R.id.demand_tv_repairtype);
		type.performClick();
		ListView types = popupList();
		assertEquals(Arrays.asList("到店维修", "道路援救"), rows(types));
		// Position 1 is the second option, road rescue.
		types.performItemClick(null, 1, 1);
		assertEquals("道路援救", type.getText().toString());

		// 时间：默认现在（24 小时制），滚轮的天数随年月变化，确定后写入
		TextView time = (TextView) a.findViewById(R.id.demand_tv_time);
		assertTrue(Utils.isDate(time.getText().toString(), "yyyy-MM-dd HH:mm"));
		time.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView year = wheel(dialog, R.id.year), month = wheel(dialog, R.id.month), day = wheel(dialog, R.id.day);
		// Wheel indexes count from 1990 for the year, and month index 1 is February. The day
		// wheel's max index plus one is the month's length: 28 days in 2027 and 29 in 2028, a leap
		// year.
		year.setCurrentItem(2027 - 1990);
		month.setCurrentItem(1);
		assertEquals(28, day.getMaxValue() + 1);
		year.setCurrentItem(2028 - 1990);
		assertEquals(29, day.getMaxValue() + 1);
		// Day index 28 is the 29th, so hour 15 and minute 30 give "2028-02-29 15:30".
		day.setCurrentItem(28);
		wheel(dialog, R.id.hour).setCurrentItem(15);
		wheel(dialog, R.id.min).setCurrentItem(30);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2028-02-29 15:30", time.getText().toString());
		// 再打开时停在选过的时间
		time.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reopening the picker starts the hour wheel at the chosen 15.
		assertEquals(15, wheel(dialog, R.id.hour).getCurrentItem());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// 照片：拍照一张、相册一张，点一张确认后删除
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		picture(new File(Environment.getExternalStorageDirectory(), "image.jpg"), 40, 40);
		// The camera result carries no data intent, so the screen must read the picture it asked
		// the camera to write.
		shadowOf(a).receiveResult(addPhoto(a, R.id.btn_take_photo, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		GridView grid = (GridView) a.findViewById(R.id.demand_gv_photo);
		assertEquals(1, grid.getAdapter().getCount());
		Media.path = picture(new File(app.getCacheDir(), "gallery.png"), 60, 60).getPath();
		shadowOf(a).receiveResult(addPhoto(a, R.id.btn_pick_photo, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertNotNull(((ImageView) first.findViewById(R.id.photo_item_iv_img)).getDrawable());
		// Tapping a photo asks for confirmation, and btnRight confirms the deletion, leaving one
		// photo.
		grid.performItemClick(first, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		assertEquals(1, grid.getAdapter().getCount());

		// 发布 → 我的订单，询价中
		click(a, R.id.demand_btn_release);
		Intent next = waitNext(a, MyOrderActivity.class);
		assertEquals("发布成功，请等待报价", ShadowToast.getTextOfLatestToast());
		MyOrderActivity orders = build(MyOrderActivity.class, next);
		PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.myorder_plist_list);
		waitUntil("my orders", () -> rows(list).size() == 1);
		// A fresh demand's row has an empty address and shop.
		assertEquals("宝马 5系 询价中 预约时间： 2028-02-29 15:30 地址： 维修店：", rows(list).get(0));

		// 服务端收到的照片和位置（报价的距离由订单的经纬度算出）
		List<?> photos = (List<?>) field(((Map<?, ?>) field(field(server, "api"), "orders")).get("O10001"), "photos");
		assertEquals(1, photos.size());
		// The stored photo path, appended to the server URL, must be fetchable, and its first byte
		// is checked.
		assertEquals(0xFF, new URL(server.url() + photos.get(0)).openStream().read());
		// Shop R1001 quotes on the order so that the quote list has a row with a DISTANCE; this
		// needs the device placed above so the order carries coordinates.
		postOk("20001", "ONumber", "O10001", "RNumber", "R1001", "Money", "100");
		String quotes = postOk("10009", "ONumber", "O10001").toString();
		assertTrue(quotes, quotes.matches(".*\"DISTANCE\":\"\\d+\\.\\d+\".*"));
	}

	@Test
	public void demandWithoutLoginOpensLoginAndRefusalsAreShown() throws Exception {
		DemandActivity a = demand();
		next(a, LoginActivity.class);
		// Logged out, the demand screen opens LoginActivity and finishes itself.
		assertTrue(a.isFinishing());

		// 服务端不认识的会员：显示它的原因，留在本页
		SharedPrefsUtil.putValue(app, "MNumber", "M99999");
		a = demand();
		click(a, R.id.demand_btn_release);
		waitUntil("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// On the refusal no screen is started, and the user stays on the demand page.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void myOrdersFilterByStatusAndOpenTheScreenOfEach() throws Exception {
		mNumber = logIn("13800000001");
		// Orders are taken to statuses 0 to 5 and 9. The array index equals the status for 0 to 5,
		// and o[6] is the cancelled one.
		String[] o = { orderAt(0), orderAt(1), orderAt(2), orderAt(3), orderAt(4), orderAt(5), orderAt(9) };

		MyOrderActivity a = build(MyOrderActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.myorder_plist_list);
		waitUntil("in progress", () -> rows(list).size() == 5);
		// The in-progress list shows the five orders with statuses 0 to 4, newest first. The
		// completed and cancelled orders are left out.
		assertEquals(Arrays.asList("待付款", "服务中", "等待服务", "已报价", "询价中"), statuses(rows(list)));

		// "进行中" 的弹出选项
		click(a, R.id.myorder_tv_loading);
		ListView popup = popupList();
		assertEquals(Arrays.asList("进行中", "询价中", "已报价", "预约中", "等待服务", "服务中", "待付款"),
				rows(popup));
		// Popup position 0 is "进行中", so position 5 is "服务中".
		popup.performItemClick(null, 5, 5);
		waitUntil("in service", () -> statuses(rows(list)).equals(Arrays.asList("服务中")));
		assertEquals("服务中", text(a, R.id.myorder_tv_loading));
		click(a, R.id.myorder_tv_complete);
		waitUntil("completed", () -> statuses(rows(list)).equals(Arrays.asList("已完成")));
		Intent complete = tap(a, list, 0, CompleteActivity.class);
		assertEquals(o[5] + " R1002", complete.getStringExtra("ONumber") + " " + complete.getStringExtra("RNumber"));
		click(a, R.id.myorder_tv_invalid);
		waitUntil("invalid", () -> statuses(rows(list)).equals(Arrays.asList("已失效")));

		// 进行中：各状态打开的界面和它读的参数
		click(a, R.id.myorder_tv_loading);
		popupList().performItemClick(null, 0, 0);
		waitUntil("in progress again", () -> statuses(rows(list)).size() == 5);
		Intent pay = tap(a, list, 0, RepairActivity.class);
		// The awaiting-payment order opens RepairActivity with CanPay 2; the in-service one gets
		// CanPay 1. RPhone is R1002's number.
		assertEquals(o[4] + " 2 02363001002", pay.getStringExtra("ONumber") + " " + pay.getIntExtra("CanPay", 0)
				+ " " + pay.getStringExtra("RPhone"));
		Intent repair = tap(a, list, 1, RepairActivity.class);
		assertEquals(o[3] + " 1", repair.getStringExtra("ONumber") + " " + repair.getIntExtra("CanPay", 0));
		Intent wait = tap(a, list, 2, WaitActivity.class);
		assertEquals(o[2] + " 大坪宝马4S店 02363001002", wait.getStringExtra("ONumber") + " "
				+ wait.getStringExtra("RName") + " " + wait.getStringExtra("RPhone"));
		assertEquals(o[1], tap(a, list, 3, PlaceOrderActivity.class).getStringExtra("ONumber"));
		// An order still asking for quotes opens nothing.
		assertEquals(null, tap(a, list, 4, null));
	}

	@Test
	public void myOrdersPageUpAndReloadThemselves() throws Exception {
		mNumber = logIn("13800000001");
		// Eleven orders fill page 1 with ten and page 2 with one.
		for (int i = 0; i < 11; i++) order();
		ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class).setup();
		PullToRefreshListView list = (PullToRefreshListView) screen.get().findViewById(R.id.myorder_plist_list);
		waitUntil("page 1", () -> rows(list).size() == 10);
		ListView lv = list.getRefreshableView();
		// Scrolls until the last row is visible, with at most 50 tries, because a pull up only
		// loads more from the end.
		for (int i = 0; i < 50 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(200);
		}
		swipe(list, 340, 20);
		waitUntil("page 2 after page 1", () -> rows(list).size() == 11);

		// the 10 s reload leaves the pages pulled up; pulling down shows page 1 anew
		postOk("20001", "ONumber", "O10011", "RNumber", "R1001", "Money", "100");
		// Idling every 50 ms for 11 s outlasts the 10 s period, so a timed reload would have had
		// its chance. The top row must still read "询价中" although O10011 was quoted.
		for (long end = System.currentTimeMillis() + 11000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			idle(); // a reload comes within 10 s
		}
		assertEquals(11, rows(list).size());
		assertEquals("询价中", statuses(rows(list)).get(0));
		swipe(list, 20, 340);
		waitUntil("page 1 again", () -> rows(list).size() == 10 && statuses(rows(list)).get(0).equals("已报价"));

		// on page 1 it reloads itself every 10 s
		postOk("20001", "ONumber", "O10010", "RNumber", "R1001", "Money", "100");
		waitUntil("the reload", () -> statuses(rows(list)).get(1).equals("已报价"));

		// a failed pull ends its refreshing
		server.stop();
		swipe(list, 20, 340);
		String networkerr = app.getString(R.string.networkerr);
		waitUntil("the pull's end", () -> networkerr.equals(ShadowToast.getTextOfLatestToast()) && !list.isRefreshing());

		// leaving the screen ends its reloads
		screen.pause().stop().destroy();
		// reloadThreads() must empty once the screen is destroyed.
		waitUntil("no reload thread", () -> reloadThreads().isEmpty());
	}

	@Test
	public void demandTakesThePlaceWhenLocationIsAlreadyOn() throws Exception {
		mNumber = logIn("13800000001");
		placeDevice(106.55, 29.56);
		// Location is already on before the demand screen opens, and the published order must
		// still carry a place, as the quote's DISTANCE shows.
		app.start(); // the discover tab turned it on
		click(demand(), R.id.demand_btn_release);
		waitUntil("the order", () -> "发布成功，请等待报价".equals(ShadowToast.getTextOfLatestToast()));
		postOk("20001", "ONumber", "O10001", "RNumber", "R1001", "Money", "100");
		String quotes = postOk("10009", "ONumber", "O10001").toString();
		assertTrue(quotes, quotes.matches(".*\"DISTANCE\":\"\\d+\\.\\d+\".*"));
	}

	@Test
	public void repairTabSwitchesPagesOfOrders() throws Exception {
		mNumber = logIn("13800000001");
		orderAt(0);
		orderAt(3);
		orderAt(5);

		MainActivity main = build(MainActivity.class);
		click(main, R.id.main_btn_rep);
		idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.rep_view_pager);
		int[] buttons = { R.id.rep_btn_demand, R.id.rep_btn_placeorder, R.id.rep_btn_orders, R.id.rep_btn_repair,
				R.id.rep_btn_complete };
		// Orders with statuses 0, 3 and 5 give in progress "服务中" then "询价中" (newest first), in
		// service "服务中" alone, and completed "已完成".
		String[][] lists = { { "服务中", "询价中" }, { "服务中", "询价中" }, { "服务中", "询价中" }, { "服务中" }, { "已完成" } };
		int[] page = { 0, 0, 0, 1, 2 }; // 需求、待下单、待成交: the orders in progress; 报告: in service; 已完成
		for (int i = 0; i < 5; i++) {
			main.findViewById(buttons[i]).performClick();
			idle();
			assertEquals(page[i], pager.getCurrentItem());
			// The clicked button must turn black and the other four white.
			for (int j = 0; j < 5; j++) {
				assertEquals(main.getColor(i == j ? R.color.black : R.color.white),
						((ColorDrawable) main.findViewById(buttons[j]).getBackground()).getColor());
			}
			// The page's list is read from the fragment that FragAdapter holds for that page.
			View shown = ((FragAdapter) pager.getAdapter()).getItem(page[i]).getView();
			ListView lv = (ListView) shown.findViewById(R.id.orders_lv_list);
			List<String> want = Arrays.asList(lists[i]);
			waitUntil("page " + i, () -> lv.getAdapter() != null && statuses(rows(lv)).equals(want));
		}
	}

	private Intent addPhoto(DemandActivity a, int button, String action) {
		// Opens the add-photo popup, presses the camera or gallery button, and returns the intent
		// started for a result, so the test can feed that intent a result.
		Intent started = popupRequest(a, R.id.demand_btn_addphoto, button).intent;
		assertEquals(action, started.getAction());
		return started;
	}

	private DemandActivity demand() {
		// DemandType "0" opens the screen the way the home tab's repair entry does.
		return build(DemandActivity.class, new Intent().putExtra("DemandType", "0"));
	}

	private static WheelView wheel(AlertDialog d, int id) {
		return (WheelView) d.findViewById(id);
	}

	private static List<String> statuses(List<String> rows) {
		// The status is the word just before " 预约时间：", so "宝马 5系 询价中 预约时间： ..." gives "询价中".
		return rows.stream().map(r -> r.replaceAll(".* (\\S+) 预约时间：.*", "$1")).collect(Collectors.toList());
	}

	/** 点第 row 行（表头占第 0 位），应打开 screen（null 为不打开） */
	private Intent tap(MyOrderActivity a, PullToRefreshListView list, int row, Class<?> screen) {
		ListView lv = list.getRefreshableView();
		// The header takes position 0, so the row's position and id are row + 1.
		lv.performItemClick(lv.getAdapter().getView(row + 1, null, lv), row + 1, row + 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		// The started screen is compared by class name; null means nothing may start.
		assertEquals(screen == null ? null : screen.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	/**
	 * Counts the orders placed by order() in this test, so it can predict their numbers. This
	 * holds only if the server numbers a test's orders from O10001 and nothing else places one
	 * first.
	 */
	private int orders = 0;

	private String order() throws Exception {
		// Code 10011 places a plain demand for the member with a fixed car and time and no photos.
		postOk("10011", "DemandType", "0", "MNumber", mNumber, "OCarInfo", "奔驰 C级", "OBespeak", "2030-01-01 09:00",
				"PhotoCount", "0");
		return "O" + (10001 + orders++);
	}

	/** 走到 status 的订单：R1002 报价、接单、维修，会员付款或取消 */
	private String orderAt(int status) throws Exception {
		String o = order();
		// Status 9 is a member cancel right after placing, and status 0 stops with the order still
		// asking for quotes.
		if (status == 9) postOk("10016", "ONumber", o, "NowStatus", "9");
		if (status == 9 || status == 0) return o;
		// Code 20001 is R1002's quote of 200, enough for status 1.
		postOk("20001", "ONumber", o, "RNumber", "R1002", "Money", "200");
		// From status 2 on, the member accepts R1002 through code 10010 with an empty MeNumber.
		if (status >= 2) postOk("10010", "ONumber", o, "RNumber", "R1002", "MeNumber", "");
		// Each service step from 3 up to the status is posted in turn, capped at 4. For example,
		// orderAt(4) posts steps 3 and 4, and orderAt(5) posts the same two before the payment.
		for (int s = 3; s <= Math.min(status, 4); s++) {
			postOk("20002", "ONumber", o, "RNumber", "R1002", "OStatus", "" + s, "RRepairerName", "王师傅", "RStatus", "1");
		}
		// Status 5 adds the member's payment of 200, which moves the order to completed.
		if (status == 5) postOk("10016", "ONumber", o, "NowStatus", "4", "MoneyPay", "200");
		return o;
	}
}

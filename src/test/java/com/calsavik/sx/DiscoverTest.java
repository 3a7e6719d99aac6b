/*
 * Drives the discover tab of MainActivity and the shop details screen under Robolectric against
 * the test server held by AppTestCase. The tests check the shop rows, the area, type and sort
 * popups, paging by pulling, the collection filter, collecting, dialing and booking a shop through
 * DemandActivity. Answers arrive asynchronously, so each test acts through the base class's click,
 * build and swipe helpers and then polls with waitUntil. The private helpers read the list through
 * its HeaderViewListAdapter. choose and pull keep the wrapped adapter from before they act and
 * wait until a different adapter object appears, which marks a finished reload.
 */
package com.calsavik.sx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calsavik.sx.view.activity.DemandActivity;
import com.calsavik.sx.view.activity.MyOrderActivity;
import com.calsavik.sx.view.activity.RepairshopdetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The discover tab: shop list, my collection, shop details, collecting, ordering at a shop. */
public class DiscoverTest extends AppTestCase {

	@Test
	public void discoverTabListsShopsWithDistanceFromTheDeviceAndNearestFirst() throws Exception {
		// Placing the device at the first shop's own coordinates makes that shop's distance read 0
		// Km.
		placeDevice(106.5776, 29.5582); // 解放碑快修's own place
		MainActivity main = discover();
		// Showing the discover tab is expected to have turned on location tracking; moving the
		// pager back to the home tab at the end of the test must turn it off again.
		assertTrue(app.isStarted());
		List<String> rows = rows(list(main));
		// The first page has ten rows, each made of name, distance, stars, order count and address
		// joined by spaces.
		assertEquals(10, rows.size());
		assertEquals("解放碑快修 0 Km 4 星 128 单 重庆市渝中区民权路28号", rows.get(0));
		assertTrue(rows.get(1), rows.get(1).startsWith("大坪宝马4S店 5 Km 4 星 356 单"));

		// After the nearest-first sort, the loop pulls out each row's whole kilometres and the
		// list must equal its own sorted copy, that is, ascending.
		choose(main, R.id.dicover_tv_order, "附近优先");
		assertEquals("附近优先", text(main, R.id.dicover_tv_order));
		List<Double> km = new ArrayList<Double>();
		for (String row : rows(list(main))) {
			// The regex keeps only the digits before " Km": "大坪宝马4S店 5 Km 4 星 ..." becomes "5" and
			// then 5.0. A row without that pattern is left whole by replaceAll, and parseDouble
			// then throws.
			km.add(Double.parseDouble(row.replaceAll(".* (\\d+) Km .*", "$1")));
		}
		assertTrue(rows(list(main)).get(0).startsWith("解放碑快修"));
		List<Double> sorted = new ArrayList<Double>(km);
		// A null comparator sorts the Double values in their natural, ascending order.
		sorted.sort(null);
		assertEquals(sorted, km);

		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(0);
		// idle lets the page change be handled before isStarted is read.
		idle();
		assertFalse(app.isStarted());
	}

	@Test
	public void myCollectionInMeTabShowsOnlyCollectedShops() throws Exception {
		// Collecting needs a logged-in member; logged out, detailsRefusalsShowTheirTexts expects a
		// nologin toast instead.
		logIn("13800000001");
		RepairshopdetailsActivity details = details("R1005");
		click(details, R.id.repairshopdetails_btn_collect);
		// Collecting is asynchronous, so the count text is polled until it reads "1 收藏" rather
		// than asserted right after the click.
		waitUntil("collected", () -> "1 收藏".equals(text(details, R.id.repairshopdetails_tv_collectioncount)));

		MainActivity main = build(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// Page 2 is the profile tab. Its my-collection entry is expected to move the pager to page
		// 1 with the type filter set to the collection.
		pager.setCurrentItem(2);
		idle();
		click(main, R.id.profile_txt_mycollection);
		idle();
		assertEquals(1, pager.getCurrentItem());
		// A non-null wrapped adapter means the collection answer has arrived.
		waitUntil("the collection", () -> shops(main) != null);
		assertEquals("收藏店", text(main, R.id.dicover_tv_type));
		// Only the shop collected above, R1005, should be listed.
		assertEquals(1, rows(list(main)).size());
		assertTrue(rows(list(main)).get(0).startsWith("回兴快修中心"));
	}

	@Test
	public void tappingAShopShowsItsDetailsCallsItAndGoesBack() throws Exception {
		MainActivity main = discover();
		ListView lv = list(main).getRefreshableView();
		// The list's first child is the pull-to-refresh header, so the shops start at position 1
		// and position 10 is expected to be R1010.
		lv.performItemClick(lv.getChildAt(0), 10, 10); // header row first: position 10 is the 10th shop
		Intent open = next(main, RepairshopdetailsActivity.class);
		assertEquals("R1010", open.getStringExtra("RNUMBER"));

		// Building the details screen from the intent the list click produced covers the "RNUMBER"
		// extra on both the sending and the receiving side.
		RepairshopdetailsActivity details = build(RepairshopdetailsActivity.class, open);
		// The name view stays empty until the details answer fills it.
		waitUntil("the details", () -> !text(details, R.id.repairshopdetails_tv_name).isEmpty());
		assertEquals("观音桥汽车修理厂", text(details, R.id.repairshopdetails_tv_name));
		assertEquals("类型：修理厂", text(details, R.id.repairshopdetails_tv_type));
		assertEquals("地址：重庆市江北区建新北路99号", text(details, R.id.repairshopdetails_tv_address));
		assertEquals("电话：02367001010", text(details, R.id.repairshopdetails_tv_phone));
		assertEquals("5 星", text(details, R.id.repairshopdetails_tv_star));
		assertEquals("300 单", text(details, R.id.repairshopdetails_tv_ordercount));
		assertEquals("0 收藏", text(details, R.id.repairshopdetails_tv_collectioncount));
		assertEquals(Arrays.asList("维修", "钣金喷漆", "轮胎", "道路救援"), rows(details, R.id.repairshopdetails_lv_service));
		assertEquals(Arrays.asList("国产车", "日韩车", "德系车", "美系车"), rows(details, R.id.repairshopdetails_lv_servicecate));
		// An evaluation row puts the stars, four spaces and the time on one line and the text on
		// the next.
		assertEquals(Arrays.asList("5 星    2024/06/03 16:45:00\n师傅很专业，当天就修好了。"),
				rows(details, R.id.repairshopdetails_lv_evaluation));

		// Tapping the phone number must start a dial intent, not a direct call, with the number as
		// a tel: URI.
		click(details, R.id.repairshopdetails_tv_phone);
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:02367001010", call.getDataString());

		click(details, R.id.title_img_back);
		assertTrue(details.isFinishing());
	}

	@Test
	public void collectAndUncollectInDetailsToggleCountAndButton() throws Exception {
		logIn("13800000002");
		RepairshopdetailsActivity details = details("R1001");
		Button collect = (Button) details.findViewById(R.id.repairshopdetails_btn_collect);
		// Each click toggles the button between "收藏" and "取消收藏", moves the count between 0 and 1,
		// and shows the matching toast.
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
		// After uncollecting, the collection filter yields an adapter with zero rows rather than
		// null, so an empty answer still sets a new adapter.
		assertEquals(0, shops(main).getCount());
	}

	@Test
	public void orderHereBooksTheShopAndMyOrdersListItUnderBooking() throws Exception {
		logIn("13800000003");
		RepairshopdetailsActivity details = details("R1003");
		click(details, R.id.repairshopdetails_btn_order);
		Intent open = next(details, DemandActivity.class);
		// Booking from a shop passes DemandType "1", while the home tab's repair entry passes "0".
		// The shop number and the MeNumber expected for R1003 ride along.
		assertEquals("1", open.getStringExtra("DemandType"));
		assertEquals("R1003", open.getStringExtra("RNumber"));
		assertEquals("ME1003", open.getStringExtra("MeNumber"));

		DemandActivity demand = build(DemandActivity.class, open);
		// Only the description is filled; the booking is expected to succeed without a chosen car
		// or photos.
		fill(demand, R.id.demand_et_describe, "刹车异响");
		click(demand, R.id.demand_btn_release);
		waitUntil("the booking", () -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
		MyOrderActivity my = start(demand, MyOrderActivity.class);
		click(my, R.id.myorder_tv_loading);
		ListView status = popupList();
		PullToRefreshListView orderList = (PullToRefreshListView) my.findViewById(R.id.myorder_plist_list);
		// The adapter is kept before picking so the wait can tell the filtered reload apart from
		// the screen's first load.
		ListAdapter before = orderList.getRefreshableView().getAdapter();
		pick(status, "预约中");
		waitUntil("the booked orders", () -> orderList.getRefreshableView().getAdapter() != before);
		List<String> rows = rows(orderList);
		assertEquals(1, rows.size());
		// R1003's row must show both its name and the booking status.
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
		// Choosing the whole city clears the area filter, so the sorts below see every shop.
		choose(main, R.id.dicover_tv_address, "重庆市");

		choose(main, R.id.dicover_tv_order, "评分最高");
		// The highest-rated sort and the order-count sort put the highest value first. For
		// example, 大坪宝马4S店 with 356 orders comes second by order count.
		assertEquals(Arrays.asList("观音桥汽车修理厂", "两路丰田4S店", "解放碑快修"), names(main).subList(0, 3));
		choose(main, R.id.dicover_tv_order, "接单数");
		assertEquals(Arrays.asList("两路丰田4S店", "大坪宝马4S店", "观音桥汽车修理厂"), names(main).subList(0, 3));

		choose(main, R.id.dicover_tv_type, "4S店");
		assertEquals("4S店", text(main, R.id.dicover_tv_type));
		assertEquals(Arrays.asList("两路丰田4S店", "大坪宝马4S店", "北碚大众4S店"), names(main));
	}

	/**
	 * Each page holds ten shops. Pulling up at the end appends page 2 (two more shops here), and
	 * pulling down reloads page 1 alone.
	 */
	@Test
	public void pullingUpLoadsTheNextPageAndPullingDownThePageOne() throws Exception {
		MainActivity main = discover();
		assertEquals(10, names(main).size());
		pullUp(main);
		assertEquals(12, names(main).size());
		assertEquals(Arrays.asList("解放碑快修", "北碚大众4S店", "车友连锁(巴南店)"),
				Arrays.asList(names(main).get(0), names(main).get(10), names(main).get(11)));
		pull(main, true);
		assertEquals(10, names(main).size());
		assertEquals("解放碑快修", names(main).get(0));

		// a filter chosen after pulling up starts at its page 1
		pullUp(main);
		// Right after paging to 2, the area filter must show exactly the two 渝中区 shops, which
		// holds only if the filtered request starts again at page 1.
		choose(main, R.id.dicover_tv_address, "渝中区");
		assertEquals(Arrays.asList("解放碑快修", "大坪宝马4S店"), names(main));

		// a failed pull ends its refreshing
		server.stop();
		// With the server stopped, a drag from y 50 to y 450 is a manual pull down. It must toast
		// networkerr and also leave the refreshing state.
		swipe(list(main), 50, 450);
		String networkerr = main.getString(R.string.networkerr);
		waitUntil("the pull's end", () -> networkerr.equals(ShadowToast.getTextOfLatestToast()) && !list(main).isRefreshing());
	}

	@Test
	public void discoverFirstShownAfterTheRepairTabLoadsItsShops() throws Exception {
		// setIndex(3, app) makes the repair tab the first page shown, so the discover fragment is
		// not shown at start. Clicking its tab button later must still start its first load.
		MainActivity.setIndex(3, app);
		MainActivity main = build(MainActivity.class);
		click(main, R.id.main_btn_dicover);
		waitUntil("the shops", () -> shops(main) != null);
		assertEquals(10, shops(main).getCount());
	}

	@Test
	public void detailsRefusalsShowTheirTexts() throws Exception {
		// logged out: collecting shows nologin and changes nothing
		RepairshopdetailsActivity details = details("R1001");
		// Logged out, collecting only toasts nologin and leaves the count at "0 收藏".
		click(details, R.id.repairshopdetails_btn_collect);
		assertEquals(details.getString(R.string.nologin), ShadowToast.getTextOfLatestToast());
		assertEquals("0 收藏", text(details, R.id.repairshopdetails_tv_collectioncount));

		// an unknown shop: the server's msg
		RepairshopdetailsActivity unknown = build(RepairshopdetailsActivity.class, new Intent().putExtra("RNUMBER", "R9999"));
		// For an unknown shop the toast carries the message from the server's answer, and the name
		// view stays empty.
		waitUntil("the refusal", () -> "维修厂不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(unknown, R.id.repairshopdetails_tv_name));

		// no server: the network error
		server.stop();
		MainActivity main = build(MainActivity.class);
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
		String networkerr = main.getString(R.string.networkerr);
		waitUntil("the network error", () -> networkerr.equals(ShadowToast.getTextOfLatestToast()));
		// On a network failure no adapter is set, so shops stays null.
		assertEquals(null, shops(main));
	}

	// ---------- helpers ----------

	/** MainActivity switched to the discover tab, its first answer shown. */
	private MainActivity discover() throws Exception {
		MainActivity main = build(MainActivity.class);
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
		// A non-null wrapped adapter is the sign of the first answer; discover returns only after
		// it.
		waitUntil("the shops", () -> shops(main) != null);
		return main;
	}

	private RepairshopdetailsActivity details(String rNumber) throws Exception {
		RepairshopdetailsActivity details = build(RepairshopdetailsActivity.class, new Intent().putExtra("RNUMBER", rNumber));
		// Waiting for the collection count, the field the collect tests compare, means they start
		// from the loaded count.
		waitUntil("the details", () -> !text(details, R.id.repairshopdetails_tv_collectioncount).isEmpty());
		return details;
	}

	private static PullToRefreshListView list(MainActivity main) {
		return (PullToRefreshListView) main.findViewById(R.id.dicover_lv_list);
	}

	private static ListAdapter shops(MainActivity main) {
		// The list view wraps the shop adapter in a HeaderViewListAdapter for its pull header. The
		// unwrapped adapter is a new object for each answer and is null before any answer.
		ListAdapter a = list(main).getRefreshableView().getAdapter();
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	private static List<String> names(MainActivity main) {
		List<String> names = new ArrayList<String>();
		for (String row : rows(list(main))) {
			// A name is the text before the first space of a row, so a shop name containing a
			// space would be cut short; "车友连锁(巴南店)" has none.
			names.add(row.substring(0, row.indexOf(' ')));
		}
		return names;
	}

	private static List<String> rows(android.app.Activity a, int id) {
		return rows((ListView) a.findViewById(id));
	}

	private static void pick(ListView lv, String name) {
		List<String> names = rows(lv);
		// The row is found by its text, and the assertion message lists the available rows when
		// the name is missing.
		int position = names.indexOf(name);
		assertTrue(name + " in " + names, position >= 0);
		// The clicked row's view is made with getView for that position and passed together with
		// the position and id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Clicks a filter, picks a row of its popup, waits for the reload. */
	private void choose(MainActivity main, int textId, String name) throws Exception {
		// The filter is clicked first to open its popup. The adapter is kept after that click but
		// before the pick, so the wait ends only when the pick has reloaded. A pick that loads
		// nothing new would leave the wait unmet.
		main.findViewById(textId).performClick();
		ListAdapter before = shops(main);
		pick(popupList(), name);
		waitUntil(name, () -> shops(main) != before);
	}

	/** Scrolls to the end of the list and pulls up. */
	private void pullUp(MainActivity main) throws Exception {
		ListView lv = list(main).getRefreshableView();
		// Thirty scrolls of 100 px, 3000 px in all, are taken to reach the last of ten rows,
		// because a pull up is only expected to load more from the end.
		for (int i = 0; i < 30; i++) {
			lv.scrollListBy(100); // a finger scrolling to the end of the page
		}
		pull(main, false);
	}

	/** A finger pulling the list down from its top (or up from its end), then letting go. */
	private void pull(MainActivity main, boolean down) throws Exception {
		PullToRefreshListView plv = list(main);
		ListAdapter before = shops(main);
		// Down starts 50 px below the top and drags 400 px lower; up starts 50 px above the bottom
		// and drags 400 px higher. With a height of 800, up goes from 750 to 350.
		float y = down ? 50 : plv.getHeight() - 50;
		swipe(plv, y, down ? y + 400 : y - 400);
		waitUntil("the reload", () -> shops(main) != before);
		// After the new adapter appears, idle lets the list finish its refreshing before the next
		// assertion.
		idle();
	}
}

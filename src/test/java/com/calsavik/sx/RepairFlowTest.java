/*
 * Drives the repair part of an order's life through the app's screens against the stub server. It
 * covers quotes and choosing a shop, waiting and cancelling, repair records and payment, and the
 * completed order with its evaluation, receipt, call and bill. Each test first plays an order up
 * to the status it needs with orderAt, which logs the member in and posts the shop's side of the
 * flow directly. Screens are then built with the same extras MyOrderActivity would put (see
 * extras). Results are checked on screen and by reading the order back with myOrder.
 */
package com.calsavik.sx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.calsavik.sx.apputils.DateStyle;
import com.calsavik.sx.apputils.DateUtil;
import com.calsavik.sx.view.activity.CompleteActivity;
import com.calsavik.sx.view.activity.MyOrderActivity;
import com.calsavik.sx.view.activity.PlaceOrderActivity;
import com.calsavik.sx.view.activity.RepairActivity;
import com.calsavik.sx.view.activity.WaitActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Quotes, waiting, repair and payment, completion. */
public class RepairFlowTest extends AppTestCase {

	/**
	 * Pattern for the times shown in record and evaluation rows: minutes, no seconds, e.g.
	 * "2024-06-03 16:45".
	 */
	private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}";
	/**
	 * Member number from the first orderAt call; JUnit builds a fresh instance for each test, so
	 * each test logs in once.
	 */
	private String mNumber;

	@Test
	public void quotesAreListedAndTheConfirmedOneMovesTheOrderToWaiting() throws Exception {
		String o = orderAt(0);
		// Only these two shops quote, since orderAt(0) adds no quote; the 350.8 quote is expected
		// as 350 in its row, so the list shows only the whole part.
		postOk("20001", "ONumber", o, "RNumber", "R1001", "Money", "350.8");
		postOk("20001", "ONumber", o, "RNumber", "R1003", "Money", "120");
		// Distances are read from the server's own quote list, so the expected rows do not depend
		// on how distance is computed.
		JsonArray quotes = post("10009", "ONumber", o).getAsJsonArray("Obj");

		Activity a = build(PlaceOrderActivity.class, new Intent().putExtra("ONumber", o));
		ListView list = (ListView) a.findViewById(R.id.placeorder_lv_list);
		waitUntil("the quotes", () -> list.getAdapter() != null);
		List<String> rows = rows(list);
		assertEquals("解放碑快修 报价： 350 元 距离： " + dist(quotes, 0) + " Km", rows.get(0));
		assertEquals("南坪汽车修理厂 报价： 120 元 距离： " + dist(quotes, 1) + " Km", rows.get(1));

		// Selects the second row, R1003's quote of 120, so the confirmed order must carry that
		// shop's name.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		a.findViewById(R.id.placeorder_btn_ensure).performClick();
		// The right button of the confirmation dialog confirms; the order then shows under status
		// 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		waitNext(a, MyOrderActivity.class);
		assertTrue(ShadowToast.showedToast("下单成功"));

		JsonObject order = myOrder("2", o);
		assertEquals("2", order.get("OSTATUS").getAsString());
		assertEquals("南坪汽车修理厂", order.get("RNAME").getAsString());
	}

	@Test
	public void waitingShowsTheShopAndCancelledOrderBecomesInvalid() throws Exception {
		String o = orderAt(2);
		// orderAt(2) leaves the order chosen but not started, so extras gives WaitActivity the
		// shop's name, address and phone.
		Activity a = build(WaitActivity.class, extras(myOrder("2", o)));
		assertEquals("南坪汽车修理厂", text(a, R.id.wait_tv_repairshopname));
		assertEquals("电话：02362001003", text(a, R.id.wait_tv_phone));

		a.findViewById(R.id.wait_btn_canncel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		waitNext(a, MyOrderActivity.class);
		assertTrue(ShadowToast.showedToast("订单已取消"));
		// A cancelled order is found by querying OStatus 98 and reports OSTATUS 9.
		assertEquals("9", myOrder("98", o).get("OSTATUS").getAsString());
	}

	@Test
	public void choosingAndCancellingAskFirstAndShowTheServersRefusal() throws Exception {
		String o = orderAt(1);
		Activity a = build(PlaceOrderActivity.class, new Intent().putExtra("ONumber", o));
		ListView list = (ListView) a.findViewById(R.id.placeorder_lv_list);
		waitUntil("the quotes", () -> list.getAdapter() != null);
		// Confirming before any row is selected only toasts the request to pick a shop.
		a.findViewById(R.id.placeorder_btn_ensure).performClick();
		assertTrue(ShadowToast.showedToast("请选择修理厂"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		a.findViewById(R.id.placeorder_btn_ensure).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The left button dismisses the confirmation without choosing, so the order stays at
		// status 1.
		confirm.findViewById(R.id.btnLeft).performClick();
		assertTrue(!confirm.isShowing());
		assertEquals("1", myOrder("1", o).get("OSTATUS").getAsString());

		// the shop starts while the waiting screen is open: cancelling is refused with the server's word
		String busy = orderAt(2);
		Activity w = build(WaitActivity.class, extras(myOrder("2", busy)));
		// The shop starts after the screen was built, so the screen still offers cancel with its
		// status-2 extras.
		progress(busy, "3", "0", "张师傅", false);
		w.findViewById(R.id.wait_btn_canncel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		waitUntil("the refusal", () -> ShadowToast.showedToast("该订单当前不能取消"));
		// A refused cancel leaves the screen in place: no activity was started.
		assertNull(shadowOf(w).peekNextStartedActivity());
		assertEquals("3", myOrder("3", busy).get("OSTATUS").getAsString());
	}

	@Test
	public void aGatewayPageInsteadOfTheAnswerShowsADataError() throws Exception {
		String o = orderAt(4);
		// The order's extras are read before gatewayPageHost changes the host.
		Intent order = extras(myOrder("4", o));
		gatewayPageHost();
		String dataerror = app.getString(R.string.dataerror);

		Activity w = build(WaitActivity.class, order);
		w.findViewById(R.id.wait_btn_canncel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		waitUntil("the cancel's data error", () -> dataerror.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(w).peekNextStartedActivity());

		// Clears the cancel's toast so the next wait can only be met by RepairActivity's own data
		// error.
		ShadowToast.reset();
		Activity r = build(RepairActivity.class, order);
		waitUntil("the records' data error", () -> dataerror.equals(ShadowToast.getTextOfLatestToast()));
		// No adapter is set when the records answer cannot be read.
		assertNull(((ListView) r.findViewById(R.id.repair_lv_list)).getAdapter());
	}

	@Test
	public void repairRecordsAreListedAndPayingCompletesTheOrder() throws Exception {
		String o = orderAt(4);
		Activity a = build(RepairActivity.class, extras(myOrder("4", o)));
		ListView list = (ListView) a.findViewById(R.id.repair_lv_list);
		waitUntil("the records", () -> list.getAdapter() != null);
		List<String> rows = rows(list);
		// orderAt(4) posts three progress records, two under status 3 by 张师傅 and one under status
		// 4 by 李师傅, which appear as the three rows in that order.
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).matches("准备修车 " + TIME + " 维修人员： 张师傅"));
		assertTrue(rows.get(1), rows.get(1).matches("车辆修理中 " + TIME + " 维修人员： 张师傅"));
		assertTrue(rows.get(2), rows.get(2).matches("等待付款 " + TIME + " 维修人员： 李师傅"));

		View pay = a.findViewById(R.id.repair_ll_pay);
		// The pay panel stays hidden until the pay button is pressed, which in turn hides the
		// button row.
		assertEquals(View.GONE, pay.getVisibility());
		a.findViewById(R.id.repair_btn_onpay).performClick();
		assertEquals(View.VISIBLE, pay.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.repair_ll_btn).getVisibility());
		((EditText) a.findViewById(R.id.paymoney_et_des)).setText("380");
		a.findViewById(R.id.paymoney_btn_resrue).performClick();
		waitNext(a, MyOrderActivity.class);
		assertTrue(ShadowToast.showedToast("付款成功"));
		// Paying 380 moves the order to status 5.
		assertEquals("5", myOrder("5", o).get("OSTATUS").getAsString());
	}

	@Test
	public void repairOffersPayOnlyWhenAwaitedAndShowsARefusal() throws Exception {
		// in service (MyOrderActivity puts CanPay 1): records, no pay buttons
		Activity busy = build(RepairActivity.class, extras(myOrder("3", orderAt(3))));
		// A status-3 order gets CanPay 1 from extras, and the screen then hides the button row.
		assertEquals(View.GONE, busy.findViewById(R.id.repair_ll_btn).getVisibility());
		assertEquals("车辆维修中", text(busy, R.id.title_txt_title));

		String o = orderAt(4);
		Activity a = build(RepairActivity.class, extras(myOrder("4", o)));
		a.findViewById(R.id.repair_btn_onpay).performClick();
		// Confirming with no amount entered is refused with a toast; no screen opens and the order
		// stays at 4.
		a.findViewById(R.id.paymoney_btn_resrue).performClick();
		waitUntil("the refusal", () -> ShadowToast.showedToast("请输入正确的金额"));
		assertNull(shadowOf(a).peekNextStartedActivity());
		assertEquals("4", myOrder("4", o).get("OSTATUS").getAsString());

		// the server's time is reformatted; anything else is shown as it came
		assertEquals("2024-06-03 16:45", DateUtil.StringToString("2024/06/03 16:45:00", DateStyle.YYYY_MM_DD_HH_MM));
		assertEquals("昨天", DateUtil.StringToString("昨天", DateStyle.YYYY_MM_DD_HH_MM));
	}

	@Test
	public void completionShowsTheOrderAndTakesScoresComplaintAndMessage() throws Exception {
		String o = orderAt(5);
		Intent done = extras(myOrder("5", o));
		Activity a = build(CompleteActivity.class, done);
		// The shop fields fill in once the order's details arrive, so the test waits for the shop
		// name before reading any of them.
		waitUntil("the shop", () -> text(a, R.id.complete_tv_repairshop).length() > 0);
		assertEquals("南坪汽车修理厂", text(a, R.id.complete_tv_repairshop));
		assertEquals("评分: 3.5 星", text(a, R.id.complete_tv_score));
		assertEquals("88 单", text(a, R.id.complete_tv_listcount));
		assertEquals("380", text(a, R.id.complete_tv_moneypay));

		// The four rating bars and the scores set on them, checked again after reopening.
		int[] bars = { R.id.complete_rb_quality, R.id.complete_rb_price, R.id.complete_rb_attitude, R.id.complete_rb_speed };
		float[] scores = { 5, 4, 5, 4 };
		for (int i = 0; i < 4; i++) {
			((RatingBar) a.findViewById(bars[i])).setRating(scores[i]);
		}
		a.findViewById(R.id.complete_btn_ensure).performClick();
		waitUntil("the scores sent", () -> ShadowToast.showedToast("评价成功"));
		// Complaint and message are sent separately through their popups after the scores.
		write(a, R.id.complete_tv_complaint, "等了两个小时");
		write(a, R.id.complete_tv_msg, "师傅手艺好");

		// A fresh screen for the same order reads the stored evaluation back: the shop score shown
		// moves from 3.5 to 5 and each bar holds exactly the score set.
		Activity again = build(CompleteActivity.class, done);
		waitUntil("the stored evaluation", () -> text(again, R.id.complete_tv_repairshop).length() > 0);
		assertEquals("评分: 5 星", text(again, R.id.complete_tv_score));
		for (int i = 0; i < 4; i++) {
			assertEquals(scores[i], ((RatingBar) again.findViewById(bars[i])).getRating(), 0f);
		}
		again.findViewById(R.id.complete_tv_complaint).performClick();
		// Opening the complaint or message popup again shows the text sent earlier in its edit
		// field.
		assertEquals("等了两个小时", texts(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.complete_et_des)));
		again.findViewById(R.id.complete_tv_msg).performClick();
		assertEquals("师傅手艺好", texts(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.complete_et_des)));

		MainActivity main = build(MainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.msg_lv_CotEvalution);
		waitUntil("the evaluations", () -> list.getAdapter() != null);
		// The newest evaluation in MainActivity's list carries the member's phone, 5 stars, the
		// shop, the message and a time.
		String newest = rows(list).get(0);
		assertTrue(newest, newest.matches("13800000001 5 星 评价维修店： 南坪汽车修理厂 师傅手艺好 " + TIME));
	}

	@Test
	public void completionShowsTheReceiptOpensTheBillAndCallsTheShop() throws Exception {
		String o = orderAt(5);
		Activity a = build(CompleteActivity.class, extras(myOrder("5", o)));
		waitUntil("the shop", () -> text(a, R.id.complete_tv_repairshop).length() > 0);

		a.findViewById(R.id.complete_btn_record).performClick();
		PopupWindow receipt = shadowOf(app).getLatestPopupWindow();
		ImageView photo = (ImageView) receipt.getContentView().findViewById(R.id.view_alert_photo_img_photo);
		waitUntil("the receipt picture", () -> photo.getDrawable() != null);
		// The receipt's address is the server URL plus the ODELIST path from the order detail
		// answer (10013); Universal Image Loader's memory cache keys start with the URL followed
		// by "_" and the size, so a matching key shows the picture came from that address.
		String receiptUrl = server.url() + post("10013", "ONumber", o, "RNumber", "R1003", "MNumber", mNumber)
				.getAsJsonObject("Obj").getAsJsonArray("RepairShop").get(0).getAsJsonObject().get("ODELIST").getAsString();
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(receiptUrl + "_")));
		// Tapping the photo closes the popup.
		photo.performClick();
		assertTrue(!receipt.isShowing());

		// The phone icon dials the shop's number directly with ACTION_CALL.
		a.findViewById(R.id.complete_iv_phone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02362001003", call.getDataString());

		a.findViewById(R.id.complete_btn_bill).performClick();
		// The bill opens RepairActivity with CanPay 0, which gives a read-only record list: its
		// own title, no pay title, no buttons.
		Intent bill = waitNext(a, RepairActivity.class);
		assertEquals(0, bill.getIntExtra("CanPay", -1));
		Activity records = build(RepairActivity.class, bill);
		ListView list = (ListView) records.findViewById(R.id.repair_lv_list);
		waitUntil("the records", () -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("车辆维修记录", text(records, R.id.title_txt_title));
		assertEquals(View.GONE, records.findViewById(R.id.repair_tv_title).getVisibility());
		assertEquals(View.GONE, records.findViewById(R.id.repair_ll_btn).getVisibility());
	}

	// ---------- helpers ----------

	// 投诉 / 留言: open the popup, write, send
	private void write(Activity a, int button, String words) throws InterruptedException {
		// Reset first: scores, complaint and message all toast the same success text, so an
		// earlier toast would end the wait before this send is answered.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.complete_et_des)).setText(words);
		popup.findViewById(R.id.completeview_btn_resrue).performClick();
		waitUntil("sent " + words, () -> ShadowToast.showedToast("评价成功"));
	}

	/**
	 * Distance of quote i as the server reports it, in the form the row prints.
	 */
	private static String dist(JsonArray quotes, int i) {
		return quotes.get(i).getAsJsonObject().get("DISTANCE").getAsString();
	}

	/** The extras MyOrderActivity's item click puts for an order of status 2, 3, 4 or 5. */
	private static Intent extras(JsonObject order) {
		// Each case follows the status: 2 carries the shop's address, name and phone for
		// WaitActivity; 3 only the phone with CanPay 1; 4 the shop number and phone with CanPay 2;
		// any other status, such as 5, only the shop number.
		Intent i = new Intent().putExtra("ONumber", order.get("ONUMBER").getAsString());
		switch (order.get("OSTATUS").getAsString()) {
		case "2":
			i.putExtra("RAddress", order.get("RADDRESS").getAsString()).putExtra("RName", order.get("RNAME").getAsString());
			return i.putExtra("RPhone", order.get("RPHONE").getAsString());
		case "3":
			return i.putExtra("RPhone", order.get("RPHONE").getAsString()).putExtra("CanPay", 1);
		case "4":
			i.putExtra("RNumber", order.get("RNUMBER").getAsString()).putExtra("RPhone", order.get("RPHONE").getAsString());
			return i.putExtra("CanPay", 2);
		default:
			return i.putExtra("RNumber", order.get("RNUMBER").getAsString());
		}
	}

	private JsonObject myOrder(String oStatus, String oNumber) throws Exception {
		// Looks only at page 1 of the member's orders with that status; an order not there fails
		// the test naming the order and status instead of returning null.
		for (com.google.gson.JsonElement e : post("10012", "MNumber", mNumber, "OStatus", oStatus, "Page", "1").getAsJsonArray("Obj")) {
			if (e.getAsJsonObject().get("ONUMBER").getAsString().equals(oNumber)) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError(oNumber + " not listed under OStatus " + oStatus);
	}

	/** Logs a member in (once) as LoginActivity does, publishes a demand and plays the shop R1003 up to the status. */
	private String orderAt(int status) throws Exception {
		if (mNumber == null) {
			mNumber = logIn("13800000001");
		}
		postOk("10011", "DemandType", "0", "MNumber", mNumber, "Lon", "106.55", "Lat", "29.56", "ODescribe", "刹车异响",
				"CCategoryId", "1", "CBrandId", "1", "CCategoryName", "大众", "CBrandName", "朗逸", "OCarInfo", "大众 朗逸",
				"OBespeak", "2025-01-02 09:30", "ONowAddress", "重庆市渝中区", "OIsAid", "0", "PhotoCount", "0");
		// The first order listed under status 0 is taken as the one just published.
		String o = post("10012", "MNumber", mNumber, "OStatus", "0", "Page", "1").getAsJsonArray("Obj").get(0)
				.getAsJsonObject().get("ONUMBER").getAsString();
		// Each step builds on the one before: 1 adds R1003's quote of 360; 2 chooses that shop
		// with ME1003; 3 posts two status-3 records (RStatus 0, then 1); 4 a status-4 record with
		// the receipt picture; 5 pays 380 from status 4. orderAt(4), for example, runs the first
		// four steps and leaves three records.
		if (status >= 1) postOk("20001", "ONumber", o, "RNumber", "R1003", "Money", "360");
		if (status >= 2) postOk("10010", "ONumber", o, "RNumber", "R1003", "MeNumber", "ME1003");
		if (status >= 3) {
			progress(o, "3", "0", "张师傅", false);
			progress(o, "3", "1", "张师傅", false);
		}
		if (status >= 4) progress(o, "4", "3", "李师傅", true);
		if (status >= 5) postOk("10016", "ONumber", o, "NowStatus", "4", "MoneyPay", "380");
		return o;
	}

	/** 20002 as multipart, with a receipt picture when asked. */
	private void progress(String o, String oStatus, String rStatus, String repairer, boolean receipt) throws Exception {
		// The multipart body is built by hand: each field is a part opened by -- and the boundary,
		// then its header, a blank line and the value; the body ends with the boundary followed by
		// --.
		String b = "----flowtest";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[] kv = { "ONumber", o, "RNumber", "R1003", "OStatus", oStatus, "RRepairerName", repairer, "RStatus", rStatus };
		for (int i = 0; i < kv.length; i += 2) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		// The receipt goes as a PNG file part named Delist, its bytes read from the stub server's
		// upload folder.
		if (receipt) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"Delist\"; filename=\"receipt.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(Files.readAllBytes(Paths.get("stubs/server/upload/shop3.png")));
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// The content type names the same boundary the parts use, which is how a multipart body is
		// split into fields.
		ok("20002", send("20002", "multipart/form-data; boundary=" + b, body.toByteArray()));
	}
}

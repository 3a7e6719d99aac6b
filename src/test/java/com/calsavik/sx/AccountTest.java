/*
 * Robolectric tests that drive the account screens against the server replacement that AppTestCase
 * starts. They cover registering, resetting a password, logging in, the profile tab, saving
 * personal information with a picture, and choosing a car category. Each test builds activities,
 * fills fields and clicks views, then pumps the main looper until toasts, finishing screens or
 * adapter contents show the server's answers. Direct post calls seed or check server state: 10002
 * registers a phone, 10001 logs in and 10004 reads a member. This lets results be checked both on
 * screen and on the server.
 */
package com.calsavik.sx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.activity.CarCategoryActivity;
import com.calsavik.sx.view.activity.LoginActivity;
import com.calsavik.sx.view.activity.MyOrderActivity;
import com.calsavik.sx.view.activity.PersonalInformationActivity;
import com.calsavik.sx.view.activity.RegActivity;
import com.calsavik.sx.view.activity.RetrieveActivity;
import com.calsavik.sx.view.activity.SettingActivity;
import com.calsavik.sx.view.widget.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The account: register, retrieve password, login, the "me" tab, personal information, car category. */
public class AccountTest extends AppTestCase {

	/**
	 * Eleven digits, the length RegActivity demands; a 10-digit number is refused in
	 * registerRefusesBadInputAndAKnownPhone.
	 */
	static final String PHONE = "13800000001";

	@Test
	public void registerFromLoginScreen() throws Exception {
		LoginActivity login = build(LoginActivity.class);
		click(login, R.id.title_txt_right);
		RegActivity reg = start(login, RegActivity.class);
		assertEquals("注  册", text(reg, R.id.title_txt_title));
		fill(reg, R.id.reg_et_phone, PHONE, R.id.reg_et_password, "abc123", R.id.reg_et_repassword, "abc123");
		click(reg, R.id.reg_btn_reg);
		// Registration is answered asynchronously; waitUntil pumps the looper until RegActivity
		// finishes itself.
		waitUntil("back to login", () -> reg.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		start(reg, LoginActivity.class);
		// A server-side check: logging in with the MD5 of the typed password returns Code 1, so
		// the screen stored exactly that hash.
		assertEquals(1, post("10001", "MPhone", PHONE, "MPassWord", Utils.getMD5("abc123")).get("Code").getAsInt());
	}

	@Test
	public void retrievePasswordThenOnlyTheNewOneLogsIn() throws Exception {
		// Seeds the account with the old password before any screen runs.
		post("10002", "MPhone", PHONE, "MPassWord", Utils.getMD5("old111"));
		LoginActivity login = build(LoginActivity.class);
		click(login, R.id.login_tv_retrieve);
		RetrieveActivity retrieve = start(login, RetrieveActivity.class);
		assertEquals("找回密码 找回密码", text(retrieve, R.id.title_txt_title) + " " + text(retrieve, R.id.reg_btn_reg));
		fill(retrieve, R.id.reg_et_phone, PHONE, R.id.reg_et_password, "new222", R.id.reg_et_repassword, "new222");
		click(retrieve, R.id.reg_btn_reg);
		waitUntil("back to login", () -> retrieve.isFinishing());
		assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

		// The login screen started after the reset refuses the old password and leaves LoginState
		// false, so the reset replaced the password.
		assertEquals("手机号或密码错误", login(start(retrieve, LoginActivity.class), PHONE, "old111"));
		assertFalse(SharedPrefsUtil.getValue(app, "LoginState", false));
		assertEquals("登录成功", login(build(LoginActivity.class), PHONE, "new222"));
		assertTrue(SharedPrefsUtil.getValue(app, "LoginState", false));
	}

	@Test
	public void loginReturnsToTheMeTabShowingNameAndPhone() throws Exception {
		post("10002", "MPhone", PHONE, "MPassWord", Utils.getMD5("abc123"));
		ActivityController<MainActivity> controller = meTab();
		MainActivity main = controller.get();
		// the repair tab beside this one loads its two pages' orders, refused while logged out
		waitUntil("the repair tab's answers", () -> ShadowToast.shownToastCount() == 2);
		click(main, R.id.frofile_rl_undl);
		// Pausing makes the later resume() a real return to the tab, as when LoginActivity closes
		// on a device.
		controller.pause();
		LoginActivity login = start(main, LoginActivity.class);
		assertEquals("登录成功", login(login, PHONE, "abc123"));
		assertTrue(login.isFinishing());
		String stored = "";
		for (String key : new String[] { "MNumber", "MName", "MGradeName", "MHeadimg", "BindTag" }) {
			// "?" marks a missing key; a new member's MName and MGradeName both hold the phone,
			// MHeadimg is empty and BindTag is "User".
			stored += "[" + SharedPrefsUtil.getValue(app, key, "?") + "]";
		}
		assertEquals("[M10001][" + PHONE + "][" + PHONE + "][][User]", stored);

		controller.resume();
		idle();
		// Index 2 of main_viewpager is the profile tab that the login returned to.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		assertEquals(View.GONE, main.findViewById(R.id.frofile_rl_undl).getVisibility());
		assertEquals(PHONE + " " + PHONE, texts(main.findViewById(R.id.frofile_rl_dl)));
	}

	@Test
	public void loginAnsweredAfterTheScreenIsGoneIsKept() throws Exception {
		post("10002", "MPhone", PHONE, "MPassWord", Utils.getMD5("abc123"));
		// Holding the server's lock keeps the answer back until the screen is destroyed, so the
		// answer only lands after LoginActivity is gone.
		hold(() -> {
			ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
			fill(login.get(), R.id.login_et_usertel, PHONE, R.id.login_et_password, "abc123");
			click(login.get(), R.id.login_btn_login);
			login.pause().stop().destroy(); // e.g. turned
		});
		waitUntil("the login", () -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		// LoginState is stored although no login screen is alive to receive it.
		assertTrue(SharedPrefsUtil.getValue(app, "LoginState", false));
	}

	@Test
	public void meTabLoggedOutAndLoggedIn() throws Exception {
		ActivityController<MainActivity> loggedOut = meTab();
		MainActivity main = loggedOut.get();
		assertEquals("登录 / 注册", texts(main.findViewById(R.id.frofile_rl_undl)));
		for (int id : new int[] { R.id.profile_txt_myorder, R.id.profile_txt_mycollection }) {
			// Resetting before each click makes the check see this click's toast, not the previous
			// one's.
			ShadowToast.reset();
			main.findViewById(id).performClick();
			assertEquals(main.getString(R.string.nologin), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		loggedOut.pause().stop().destroy();

		// logIn returns the member number; action 10018 for R1003 under that member sets up what
		// the collection list below must show.
		post("10018", "RNumber", "R1003", "MNumber", logIn(PHONE));
		main = meTab().get();
		assertEquals(PHONE + " " + PHONE, texts(main.findViewById(R.id.frofile_rl_dl)));
		click(main, R.id.frofile_rl_dl);
		start(main, PersonalInformationActivity.class);
		click(main, R.id.profile_txt_myorder);
		start(main, MyOrderActivity.class);
		click(main, R.id.profile_txt_setup);
		start(main, SettingActivity.class);
		click(main, R.id.profile_txt_mycollection);
		// My collection does not start an activity; it switches to tab 1 with the type set to 收藏店.
		idle();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		assertEquals("收藏店", text(main, R.id.dicover_tv_type));
		ListView shops = ((PullToRefreshListView) main.findViewById(R.id.dicover_lv_list)).getRefreshableView();
		waitUntil("the collected shops", () -> shops.getAdapter() != null);
		String rows = rows(shops).toString();
		// Checking that one shop is present and another absent shows the list is filtered to
		// collections; the row dump is the failure message.
		assertTrue(rows, rows.contains("南坪汽车修理厂") && !rows.contains("解放碑快修"));
	}

	@Test
	public void personalInformationSavesValuesCarAndGalleryPicture() throws Exception {
		logIn(PHONE);
		ActivityController<MainActivity> controller = meTab();
		MainActivity main = controller.get();
		click(main, R.id.frofile_rl_dl);
		// Paused so that resume() later re-reads the saved values, as on a device.
		controller.pause();
		PersonalInformationActivity info = start(main, PersonalInformationActivity.class);
		// The screen loads member data asynchronously, and the filled phone field marks its
		// arrival; a new member's nickname equals the phone and the gender starts as man.
		waitUntil("the member's data", () -> PHONE.equals(text(info, R.id.perinfo_et_phone)));
		assertEquals(PHONE, text(info, R.id.perinfo_et_nickname));
		assertTrue(((RadioButton) info.findViewById(R.id.perinfo_rb_man)).isChecked());
		fill(info, R.id.perinfo_et_nickname, "老王", R.id.perinfo_et_age, "35", R.id.perinfo_et_carnumber, "渝A12345");
		click(info, R.id.perinfo_rb_woman);

		click(info, R.id.perinfo_et_carcagte);
		IntentForResult car = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(CarCategoryActivity.class.getName(), car.intent.getComponent().getClassName());
		// Feeds back the four extras and result code 2 that CarCategoryActivity returns; the field
		// then joins category and brand with two spaces.
		shadowOf(info).receiveResult(car.intent, 2, new Intent().putExtra("CCategoryId", "2")
				.putExtra("CCategoryName", "宝马").putExtra("CBrandId", "203").putExtra("CBrandName", "X1"));
		assertEquals("宝马  X1", text(info, R.id.perinfo_et_carcagte));

		IntentForResult pick = popupRequest(info, R.id.perinfo_iv_headimg, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Media.path = picture(new File(app.getCacheDir(), "photo.jpg"), 1600, 1200).getPath();
		// Media answers every query with Media.path, so the picked content Uri resolves to the
		// 1600x1200 file.
		Robolectric.setupContentProvider(Media.class, "test.gallery");
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/7")));
		// The served picture is scaled by one factor so that its width becomes 800: 1600x1200 is
		// halved to 800x600.
		assertEquals("800x600", save(info));

		// A fresh screen reloads from the server, so these checks show what was saved rather than
		// what the old screen held.
		PersonalInformationActivity again = build(PersonalInformationActivity.class);
		waitUntil("the saved data", () -> "老王".equals(text(again, R.id.perinfo_et_nickname)));
		assertEquals("35 渝A12345 宝马  X1", text(again, R.id.perinfo_et_age) + " "
				+ text(again, R.id.perinfo_et_carnumber) + " " + text(again, R.id.perinfo_et_carcagte));
		assertTrue(((RadioButton) again.findViewById(R.id.perinfo_rb_woman)).isChecked());

		controller.resume();
		idle();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		assertEquals("老王 " + PHONE, texts(main.findViewById(R.id.frofile_rl_dl)));
		ImageView head = (ImageView) main.findViewById(R.id.frofile_iv_head);
		// The head image is fetched from the host after resume, so the test waits for its
		// drawable.
		waitUntil("the head image from the host", () -> head.getDrawable() != null);
	}

	@Test
	public void carCategoryLettersJumpAndBrandReturnsToCaller() throws Exception {
		CarCategoryActivity car = build(CarCategoryActivity.class);
		ListView cates = (ListView) car.findViewById(R.id.carcategory_lv_cate);
		waitUntil("the categories", () -> cates.getAdapter() != null);
		// The first row of each letter carries that letter's heading: ten rows under A, B, C, D,
		// F, R and X.
		assertEquals("[A 奥迪, B 宝马, 奔驰, 本田, C 长安, D 大众, F 丰田, 福特, R 日产, X 现代]",
				rows(cates).toString());
		touch(car, MotionEvent.ACTION_DOWN, "D");
		assertEquals("D", text(car, R.id.carcategory_tv_dialog));
		// D is the fifth heading row, index 5 (0 A, 1 B, 2 奔驰, 3 本田, 4 C, 5 D).
		assertEquals(5, cates.getFirstVisiblePosition());
		touch(car, MotionEvent.ACTION_MOVE, "E"); // no category under E: the list stays
		assertEquals("E", text(car, R.id.carcategory_tv_dialog));
		assertEquals(5, cates.getFirstVisiblePosition());

		// Position 1 is 宝马; its brands load into the drawer list.
		cates.performItemClick(null, 1, 1);
		ListView brands = (ListView) car.findViewById(R.id.carcategory_lv_leftdrawer);
		waitUntil("the brands", () -> brands.getAdapter() != null);
		assertEquals("[3系, 5系, X1]", rows(brands).toString());
		// Drawing frames lets the drawer's opening animation finish before isDrawerOpen is
		// checked.
		frames(car);
		assertTrue(((DrawerLayout) car.findViewById(R.id.carcategory_drawer_layout)).isDrawerOpen(brands));
		// Position 2 is X1; the screen returns code 2 with the ids and names, the same data the
		// personal information test feeds back.
		brands.performItemClick(null, 2, 2);
		assertEquals(2, shadowOf(car).getResultCode());
		String result = "";
		for (String key : new String[] { "CCategoryId", "CCategoryName", "CBrandId", "CBrandName" }) {
			result += shadowOf(car).getResultIntent().getStringExtra(key) + " ";
		}
		assertEquals("2 宝马 203 X1 ", result);
		assertTrue(car.isFinishing());
	}

	@Test
	public void registerRefusesBadInputAndAKnownPhone() throws Exception {
		RegActivity reg = build(RegActivity.class);
		// Each case breaks one rule: a 10-digit phone, an empty password, or a repeat that
		// differs.
		String[][] cases = { { "1380000000", "abc123", "abc123", "请输入11位手机号码" },
				{ PHONE, "", "", "密码不能为空" }, { PHONE, "abc123", "abc124", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			fill(reg, R.id.reg_et_phone, c[0], R.id.reg_et_password, c[1], R.id.reg_et_repassword, c[2]);
			click(reg, R.id.reg_btn_reg);
			idle();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// A null latest dialog is taken as the sign that validation stopped before any request
			// was sent.
			assertNull("nothing sent", ShadowDialog.getLatestDialog());
		}
		post("10002", "MPhone", PHONE, "MPassWord", Utils.getMD5("x"));
		// The phone field still holds PHONE from the last case, so only the passwords are
		// refilled; the server now knows that phone.
		fill(reg, R.id.reg_et_password, "abc123", R.id.reg_et_repassword, "abc123");
		click(reg, R.id.reg_btn_reg);
		waitUntil("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndNoServer() throws Exception {
		LoginActivity login = build(LoginActivity.class);
		String[][] cases = { { "", "abc123", "电话号码不能为空" }, { PHONE, "", "密码不能为空" } };
		for (String[] c : cases) {
			fill(login, R.id.login_et_usertel, c[0], R.id.login_et_password, c[1]);
			click(login, R.id.login_btn_login);
			idle();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull("nothing sent", ShadowDialog.getLatestDialog());
		}
		post("10002", "MPhone", PHONE, "MPassWord", Utils.getMD5("abc123"));
		assertEquals("手机号或密码错误", login(login, PHONE, "abc999"));
		// With the server stopped, the next attempt fails in the network and shows the networkerr
		// string.
		server.stop();
		assertEquals(login.getString(R.string.networkerr), login(login, PHONE, "abc123"));
		assertFalse(login.isFinishing());
		assertFalse(SharedPrefsUtil.getValue(app, "LoginState", false));
	}

	@Test
	public void cameraPictureIsScaledAndUploaded() throws Exception {
		logIn(PHONE);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY); // the device's scanner
		PersonalInformationActivity info = build(PersonalInformationActivity.class);
		waitUntil("the member's data", () -> PHONE.equals(text(info, R.id.perinfo_et_phone)));
		IntentForResult take = popupRequest(info, R.id.perinfo_iv_headimg, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		// The picture is written where the camera result is read, image.jpg in external storage,
		// because RESULT_OK comes with a null intent.
		picture(new File(Environment.getExternalStorageDirectory(), "image.jpg"), 1000, 500);
		shadowOf(info).receiveResult(take.intent, Activity.RESULT_OK, null);
		// Taking the picture first broadcasts a media scan of the file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
		// A 1000x500 picture is scaled by 0.8 to a width of 800, giving 800x400.
		assertEquals("800x400", save(info));
	}

	// ---------- helpers ----------

	private ActivityController<MainActivity> meTab() {
		// setup() runs create, start and resume; the profile button then shows the profile tab
		// once the looper idles.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		click(controller.get(), R.id.main_btn_profile);
		idle();
		return controller;
	}

	/** Logs in through LoginActivity; returns the toast that answers. */
	private String login(LoginActivity login, String phone, String password) throws Exception {
		// Resetting makes the wait end only on this attempt's toast.
		ShadowToast.reset();
		fill(login, R.id.login_et_usertel, phone, R.id.login_et_password, password);
		click(login, R.id.login_btn_login);
		waitUntil("the login answer", () -> ShadowToast.getTextOfLatestToast() != null);
		// Runs what the answer queued after its toast, such as finishing the screen.
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Saves personal information; returns the size of the head image the server then serves. */
	private String save(PersonalInformationActivity info) throws Exception {
		ShadowToast.reset();
		click(info, R.id.title_txt_right);
		waitUntil("the save", () -> info.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String head = SharedPrefsUtil.getValue(app, "MHeadimg", "");
		// M10001 is the member number the fresh server gives the first member; the stored path
		// must match the server's MHEADIMG.
		assertEquals(head, post("10004", "MNumber", "M10001").getAsJsonArray("Obj").get(0).getAsJsonObject()
				.get("MHEADIMG").getAsString());
		// The image is downloaded from the server URL plus the stored path and measured.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + head).openConnection();
		assertEquals(200, c.getResponseCode());
		BufferedImage img = ImageIO.read(c.getInputStream());
		return img.getWidth() + "x" + img.getHeight();
	}

	/** Touches the side bar in the middle of a letter's band. */
	private static void touch(Activity car, int action, String letter) {
		SideBar bar = (SideBar) car.findViewById(R.id.carcategory_sb_sidrbar);
		// The bar is split into 27 equal bands, A to Z then #; y is the middle of the letter's
		// band. D is index 3, so a 540-pixel bar gives 3.5 × 540 / 27 = 70.
		float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
		idle();
	}

	/** Lets animations run: half a second of frames drawn in software. */
	private static void frames(Activity a) {
		Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// Five rounds of 100 ms, each followed by a draw of the whole window, advance views that
		// animate as they are drawn.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			a.getWindow().getDecorView().draw(screen);
		}
	}
}

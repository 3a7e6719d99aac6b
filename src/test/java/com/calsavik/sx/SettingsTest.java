/*
 * Exercises the settings area against the stub server: opening settings from the me tab, sending
 * feedback, the about screen's version check and update download, and logging out. Each test
 * builds the screens, clicks through them and checks toasts, dialogs, started activities, stored
 * preferences and written files. The last test covers refusals, cancelled dialogs, a missing SD
 * card and a stopped server. It also covers a second server, started from a patched copy of the
 * seed data, whose version equals the app's.
 */
package com.calsavik.sx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.view.activity.AboutActivity;
import com.calsavik.sx.view.activity.FeedBackActivity;
import com.calsavik.sx.view.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;

import stubserver.ApiServer;

/** Settings, feedback, about with the version check and the update download, and logout. */
public class SettingsTest extends AppTestCase {

	/**
	 * Version description the stub server sends with its newer version; both update dialogs show
	 * it as their message.
	 */
	private static final String VDES = "1. 新增维修进度查看\n2. 修复已知问题";

	@Test
	public void meTabSettingsOpensFeedbackAboutChecksVersionAndBackReturnsToMeTab() throws Exception {
		MainActivity main = build(MainActivity.class);
		click(main, R.id.main_btn_profile);
		idle();
		click(main, R.id.profile_txt_setup);
		// The intent that opened SettingActivity, reused to build each fresh settings screen.
		Intent open = next(main, SettingActivity.class);

		SettingActivity setting = build(SettingActivity.class, open);
		assertEquals("设置", text(setting, R.id.title_txt_title));
		click(setting, R.id.setting_txt_opinion);
		next(setting, FeedBackActivity.class);
		// Opening feedback finishes settings, so a new settings screen is built for each later
		// step.
		assertTrue(setting.isFinishing());

		setting = build(SettingActivity.class, open);
		click(setting, R.id.setting_txt_about);
		next(setting, AboutActivity.class);

		// 版本更新: the server's 2.0 is newer than the manifest's 1.0
		setting = build(SettingActivity.class, open);
		click(setting, R.id.setting_txt_versionupd);
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals("请升级APP至版本", shadowOf(update).getTitle().toString());
		assertEquals(VDES, shadowOf(update).getMessage().toString());

		// Back finishes settings; a MainActivity that comes to the front is expected on page 2 of
		// its pager, the me tab.
		click(setting, R.id.title_img_back);
		assertTrue(setting.isFinishing());
		// MainActivity shows the "me" tab when it comes to the front
		MainActivity back = build(MainActivity.class);
		assertEquals(2, ((ViewPager) back.findViewById(R.id.main_viewpager)).getCurrentItem());
	}

	@Test
	public void feedbackSendsTextAndToastsServerAnswer() throws Exception {
		FeedBackActivity feedback = build(FeedBackActivity.class);
		TextView confirm = (TextView) feedback.findViewById(R.id.title_txt_right);
		// The title's right-hand text serves as the send button.
		assertEquals("确认", confirm.getText().toString());
		((EditText) feedback.findViewById(R.id.feedback_et_con)).setText("预约时间能再灵活一些");
		confirm.performClick();
		waitUntil("the server's answer", () -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// the loading dialog shown while sending is gone
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aboutShowsVersionAndDownloadsNewerVersionWithoutInstalling() throws Exception {
		// External storage is reported as mounted so the download goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdcard = new File("/sdcard");
		// Remembers whether /sdcard existed, so the cleanup removes it only when the test created
		// it.
		boolean hadSdcard = sdcard.exists();
		File apk = new File("/sdcard/Lfh/Lfh.apk");
		try {
			AboutActivity about = build(AboutActivity.class);
			assertEquals("V1.0", text(about, R.id.about_tv_version));
			click(about, R.id.about_btn_upd);
			waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("请升级APP至2.0版本", shadowOf(update).getTitle().toString());
			assertEquals(VDES, shadowOf(update).getMessage().toString());

			update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TextView percent = (TextView) update.findViewById(R.id.view_alert_download_tv);
			waitUntil("the download", () -> "100%".equals(percent.getText().toString()));
			// Once finished, the speed field reads 0kb/s and the bar is full.
			assertEquals("0kb/s", ((TextView) update.findViewById(R.id.view_alert_download_speed)).getText().toString());
			assertEquals(100, ((ProgressBar) update.findViewById(R.id.view_alert_download_pb)).getProgress());
			// the dialog stays up with the finished download
			assertTrue(update.isShowing());
			// The file written to /sdcard/Lfh/Lfh.apk matches the served file byte for byte.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/upload/app-2.0.txt")), Files.readAllBytes(apk.toPath()));
			// the served file is no archive of this package: nothing installs
			assertNull(shadowOf(about).getNextStartedActivity());
		} finally {
			// Deletes the file, then its folder; File.delete removes a folder only when it is
			// empty.
			apk.delete();
			apk.getParentFile().delete();
			if (!hadSdcard) {
				sdcard.delete();
			}
		}
	}

	@Test
	public void logoutClearsLoginUnbindsGoesHomeAndExits() throws Exception {
		// Starts logged in and bound as User so the logout has something to clear.
		SharedPrefsUtil.putValue(app, "LoginState", true);
		app.bindForApp("User");
		SettingActivity setting = build(SettingActivity.class);
		click(setting, R.id.setting_btn_exit);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("退出当前账号", ((TextView) confirm.findViewById(R.id.dialog_tv_title)).getText().toString());

		SecurityManager old = System.getSecurityManager();
		// A security manager that permits everything but System.exit, which it turns into an
		// exception carrying the status, so the test sees the exit while the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			confirm.findViewById(R.id.btnRight).performClick();
			// Reached only if the confirmation returned without exiting.
			fail("System.exit was not called");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored whatever happens.
			System.setSecurityManager(old);
		}
		// The default of true makes this check fail unless LoginState was written as false.
		assertFalse(SharedPrefsUtil.getValue(app, "LoginState", true));
		assertNull(SharedPrefsUtil.getValue(app, "BindTag", null));
		Intent home = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Only the NEW_TASK bit is checked; other flags may also be set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void refusalsCancelsAndUnreachableServer() throws Exception {
		String networkerr = app.getString(R.string.networkerr);

		// an empty feedback: the server refuses it (Code 0), which the screen shows as networkerr
		FeedBackActivity feedback = build(FeedBackActivity.class);
		// Sends with the feedback field left empty.
		click(feedback, R.id.title_txt_right);
		waitUntil("the refusal", () -> networkerr.equals(ShadowToast.getTextOfLatestToast()));

		// logout cancelled: still logged in
		SharedPrefsUtil.putValue(app, "LoginState", true);
		app.bindForApp("User");
		SettingActivity setting = build(SettingActivity.class);
		click(setting, R.id.setting_btn_exit);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The left button cancels the logout: nothing is cleared and no activity starts.
		confirm.findViewById(R.id.btnLeft).performClick();
		assertFalse(confirm.isShowing());
		assertTrue(SharedPrefsUtil.getValue(app, "LoginState", false));
		assertEquals("User", SharedPrefsUtil.getValue(app, "BindTag", null));
		assertNull(shadowOf(setting).getNextStartedActivity());

		// no SD card: the update's OK downloads nothing
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AboutActivity about = build(AboutActivity.class);
		click(about, R.id.about_btn_upd);
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("SD卡不可用，请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertEquals("0%", ((TextView) update.findViewById(R.id.view_alert_download_tv)).getText().toString());

		// the server unreachable: each screen toasts networkerr and stays
		server.stop();
		ShadowToast.reset();
		click(setting, R.id.setting_txt_versionupd);
		waitUntil("settings' network error", () -> networkerr.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(setting.isFinishing());
		ShadowToast.reset();
		click(about, R.id.about_btn_upd);
		waitUntil("about's network error", () -> networkerr.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		((EditText) feedback.findViewById(R.id.feedback_et_con)).setText("反馈");
		click(feedback, R.id.title_txt_right);
		waitUntil("feedback's network error", () -> networkerr.equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog was shown for the send and is dismissed again after the error.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// a server whose version is the manifest's 1.0: about's check toasts bestnewver and opens no dialog
		Path dir = Files.createTempDirectory("stubs"), seed = dir.resolve("seed.json");
		// A copy of the seed data in a temporary folder, with the version changed from 2.0 to the
		// app's own 1.0.
		Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json"))
				.replace("\"VNUMBER\": \"2.0\"", "\"VNUMBER\": \"1.0\""));
		// stubs.dir points at the copy only around start; afterwards it is set back to its
		// previous value, or cleared if it had none.
		String stubsDir = System.getProperty("stubs.dir");
		System.setProperty("stubs.dir", dir.toString());
		ApiServer same = ApiServer.start(0);
		if (stubsDir == null) {
			System.clearProperty("stubs.dir");
		} else {
			System.setProperty("stubs.dir", stubsDir);
		}
		try {
			// Points the app's Host preference at the second server.
			SharedPrefsUtil.putValue(app, "Host", same.url());
			ShadowToast.reset();
			click(about, R.id.about_btn_upd);
			waitUntil("the version answer", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(app.getString(R.string.bestnewver), ShadowToast.getTextOfLatestToast());
			// The alert dialog from the earlier check is still the latest, so no new update dialog
			// opened.
			assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			same.stop();
			// The seed file goes before its folder, which must be empty to be deleted.
			Files.delete(seed);
			Files.delete(dir);
		}
	}
}

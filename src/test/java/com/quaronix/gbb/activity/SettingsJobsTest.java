package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.image.down.FileCache;
import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.dbutil.UserDao;
import com.quaronix.gbb.vo.BaseVo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The settings screen, reached from the main menu's MyFragment row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private static final String PHONE = "13800000004";

	@Rule
	public ServerRule serverRule = new ServerRule();
	private final Phones phones = new Phones(serverRule);

	private ActivityController<MainMenuActivityRadioBtn> mainScreen;
	private MainMenuActivityRadioBtn main;

	@Before
	public void signIn() throws Exception {
		serverRule.register(PHONE, "secret4", BaseVo.UserInfo.newBuilder().setNickName("李雷"));
		mainScreen = Robolectric.buildActivity(MainMenuActivityRadioBtn.class, serverRule.signIn(PHONE, "secret4")).setup();
		main = mainScreen.get();
	}

	/** Tab 4 (MyFragment), its settings row, then one row of SetActivity; returns the screen that row opens. */
	private <T extends Activity> T fromSettings(int row, Class<T> screen) {
		SetActivity set = Phones.settings(main);
		set.findViewById(row).performClick();
		return Robolectric.buildActivity(screen, shadowOf(set).getNextStartedActivity()).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void type(Activity screen, String... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) screen.findViewById(screen.getResources().getIdentifier(idsAndTexts[i], "id", screen.getPackageName())))
					.setText(idsAndTexts[i + 1]);
		}
	}

	@Test
	public void changedPasswordIsStoredAndThenLogsIn() throws Exception {
		ChangePassWordActivity change = fromSettings(R.id.setactivity_tablelayout_item0, ChangePassWordActivity.class);
		type(change, "edit_oldpwd", "secret4", "edit_pwd", "secret9", "edit_pwdconfirm", "secret9");
		change.findViewById(R.id.button_fix).performClick();
		assertTrue(ServerRule.waitFor(() -> "密码修改成功".equals(toast())));
		assertTrue(change.isFinishing());
		assertEquals("secret9", new UserDao().findByLandUsername(PHONE).landPassword);
		assertNull(phones.login(PHONE, "secret4"));
		assertEquals(MainMenuActivityRadioBtn.class.getName(), serverRule.signIn(PHONE, "secret9").getComponent().getClassName());
	}

	@Test
	public void changePasswordChecks() throws Exception {
		ChangePassWordActivity change = fromSettings(R.id.setactivity_tablelayout_item0, ChangePassWordActivity.class);
		String[][] steps = {
				{ "", "secret9", "secret9", "旧密码不能为空" },
				{ "secret4", "abc", "abc", "密码至少6位" },
				// the length check comes first, so an empty new password gets its message
				{ "secret4", "", "", "密码至少6位" },
				{ "secret4", "secret9", "", "新密码与确认密码不一致" },
				{ "secret4", "secret9", "secret8", "新密码与确认密码不一致" } };
		for (String[] step : steps) {
			type(change, "edit_oldpwd", step[0], "edit_pwd", step[1], "edit_pwdconfirm", step[2]);
			change.findViewById(R.id.button_fix).performClick();
			assertEquals(step[3], toast());
		}
		type(change, "edit_oldpwd", "wrong4", "edit_pwd", "secret9", "edit_pwdconfirm", "secret9");
		change.findViewById(R.id.button_fix).performClick();
		assertTrue(ServerRule.waitFor(() -> "原密码错误".equals(toast())));
		assertFalse(change.isFinishing());
		assertEquals("secret4", new UserDao().findByLandUsername(PHONE).landPassword);
	}

	@Test
	public void profileNamesAreSavedOnTheServerAndLocally() throws Exception {
		MyInfoActivity info = fromSettings(R.id.setactivity_tablelayout_item00, MyInfoActivity.class);
		mainScreen.pause().stop();
		assertEquals(PHONE, Phones.text(info, R.id.edit_landusername));
		assertEquals("李雷", Phones.text(info, R.id.edit_nick));
		type(info, "edit_nick", "");
		info.findViewById(R.id.button_updateuser).performClick();
		assertEquals("昵称不能为空", toast());
		type(info, "edit_nick", "李雷");
		info.findViewById(R.id.button_updateuser).performClick();
		assertEquals("没有信息被修改", toast());

		type(info, "edit_nick", "李磊", "edit_name", "李小雷");
		info.findViewById(R.id.button_updateuser).performClick();
		assertTrue(ServerRule.waitFor(() -> "资料更新成功".equals(toast())));
		BaseVo.UserInfo onServer = phones.login(PHONE, "secret4");
		assertEquals("李磊", onServer.getNickName());
		assertEquals("李小雷", onServer.getRealName());
		UserInfo local = new UserDao().findByLandUsername();
		assertEquals("李磊", local.nickName);
		assertEquals("李小雷", local.realName);
		assertEquals("李磊", UserInfo.getInstance(false).nickName);
		// back on the main menu, the 我的 tab shows the new nick
		mainScreen.restart().start().resume();
		assertEquals("李磊", Phones.text(main, R.id.myfragment_username));
	}

	@Test
	public void versionCheckFromSettingsSaysLatestWhenTheServerHasNoNewer() {
		// the check at start (after 2 s) shows nothing either
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		long replied = System.currentTimeMillis() + 1000;
		ServerRule.waitFor(() -> System.currentTimeMillis() > replied);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SetActivity set = Phones.settings(main);
		set.findViewById(R.id.setactivity_tablelayout_item2).performClick();
		assertTrue(ServerRule.waitFor(() -> "当前版本已\ufe0f是最新版本".equals(toast())));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Sends the typed text from UserIdeaActivity; returns what the stand-in server printed. */
	private String feedback(String typed) throws Exception {
		UserIdeaActivity idea = fromSettings(R.id.setactivity_tablelayout_item444, UserIdeaActivity.class);
		type(idea, "edit_idea", typed);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			idea.findViewById(R.id.button_updateuser).performClick();
			assertTrue(ServerRule.waitFor(() -> "感谢您的宝贵意见".equals(toast())));
		} finally {
			System.setOut(out);
		}
		assertTrue(idea.isFinishing());
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void feedbackGoesWithTheCrashReportAndTheTypedTextNotTheRunLog() throws Exception {
		// MyApplication and the main menu have written the run log, beside the crash folder
		File log = new File(Environment.getExternalStorageDirectory(), "gbb/log/log.txt");
		assertTrue(String.join("", Files.readAllLines(log.toPath())).contains("MainMenuActivity被创建"));
		// an uncaught exception is written to the crash folder by CustomCrashHandler
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("试验崩溃");
		});
		crash.start();
		crash.join();
		File[] crashFolder = new File(Environment.getExternalStorageDirectory(), "gbb/crash").listFiles();
		assertEquals(1, crashFolder.length);
		File first = crashFolder[0];
		assertTrue(first.getName().startsWith("crash-"));

		String typed = "希望增加夜间模式";
		StringBuilder sent = new StringBuilder();
		for (String line : Files.readAllLines(first.toPath())) {
			sent.append(line).append("\n");
		}
		sent.append(PHONE).append(first.getName()).append(typed);
		String server = feedback(typed);
		assertTrue(server, sent.toString().contains("试验崩溃") && server.contains("): " + sent + "\n"));
	}

	@Test
	public void feedbackOver4000CharactersIsCutTo3999() throws Exception {
		String typed = "很好用".repeat(1400);
		String server = feedback(typed);
		assertTrue(server, server.contains("): " + typed.substring(0, 3999) + "\n"));
	}

	@Test
	public void clearingThePictureCacheEmptiesIt() throws Exception {
		File cached = new FileCache(RuntimeEnvironment.getApplication()).getFile("http://127.0.0.1/files/1");
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		SetActivity set = Phones.settings(main);
		set.findViewById(R.id.setactivity_tablelayout_item1).performClick();
		assertTrue(cached.exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("清除成功", toast());
		assertFalse(cached.exists());
	}

	@Test
	public void aboutUsShowsTheVersion() {
		AboutUsActivity about = fromSettings(R.id.setactivity_tablelayout_item4, AboutUsActivity.class);
		assertEquals("Ver1.0", Phones.text(about, R.id.textview_version));
	}

	@Test
	public void exitClosesEveryScreenAndTheChatService() {
		ServiceController<ImService> im = Robolectric.buildService(ImService.class, shadowOf(main).getNextStartedService()).create();
		SetActivity set = Phones.settings(main);
		set.findViewById(R.id.setactivity_tablelayout_item5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(im.get()).isStoppedBySelf());
		assertFalse(set.isFinishing());
		// 500 ms later MyApplication.exit() ends the process (System.exit), which a test can't run
	}
}

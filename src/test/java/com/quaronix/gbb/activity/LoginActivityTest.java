package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.ExternalVo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 1, log in: LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private static final String PHONE = "13800000001";
	private static final String PASSWORD = "secret1";

	@Rule
	public ServerRule serverRule = new ServerRule();

	/** Signs the user up on the server: the verification code is read from its output (the SMS). */
	@Before
	public void signUp() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			post(1007, ExternalVo.CmdGetIdentifyCode.newBuilder().setLandUserName(PHONE).build().toByteArray());
		} finally {
			System.setOut(out);
		}
		Matcher code = Pattern.compile("验证码 (\\d+)").matcher(sms.toString("UTF-8"));
		assertTrue(code.find());
		byte[] reply = post(1002, ExternalVo.CmdRegist.newBuilder().setIdentifyCode(code.group(1))
				.setUserInfo(BaseVo.UserInfo.newBuilder().setLandUserName(PHONE).setLandPassword(PASSWORD).setNickName("李雷"))
				.build().toByteArray());
		assertEquals(0, ExternalVo.CmdRegist.parseFrom(reply).getResponse().getStateCode());
	}

	private byte[] post(int cid, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + serverRule.server.getHttpPort() + "/").openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("cid", String.valueOf(cid));
		connection.setDoOutput(true);
		try (OutputStream os = connection.getOutputStream()) {
			os.write(body);
		}
		try (InputStream is = connection.getInputStream()) {
			return is.readAllBytes();
		}
	}

	private LoginActivity logIn(String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.EditText_UserName)).setText(PHONE);
		((EditText) activity.findViewById(R.id.EditText_PassWord)).setText(password);
		activity.findViewById(R.id.login_land_btn).performClick();
		// A toast the click itself shows (CommandCenter's first start) is not the answer.
		ShadowToast.reset();
		// The reply comes back on a worker thread and is posted to the main looper.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null
				&& ShadowToast.getLatestToast() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		return activity;
	}

	@Test
	public void goodLoginOpensTheMainMenu() {
		LoginActivity activity = logIn(PASSWORD);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainMenuActivityRadioBtn.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(PHONE, UserInfo.getInstance(false).landUsername);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity activity = logIn("wrong1");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}

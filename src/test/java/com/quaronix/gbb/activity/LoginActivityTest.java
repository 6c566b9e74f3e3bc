package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.vo.BaseVo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in: LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private static final String PHONE = "13800000001";
	private static final String PASSWORD = "secret1";

	@Rule
	public ServerRule serverRule = new ServerRule();

	@Before
	public void signUp() throws Exception {
		serverRule.register(PHONE, PASSWORD, BaseVo.UserInfo.newBuilder().setNickName("李雷"));
	}

	@Test
	public void goodLoginOpensTheMainMenu() {
		Intent next = serverRule.signIn(PHONE, PASSWORD);
		assertEquals(MainMenuActivityRadioBtn.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, UserInfo.getInstance(false).landUsername);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.EditText_UserName)).setText(PHONE);
		((EditText) activity.findViewById(R.id.EditText_PassWord)).setText("wrong1");
		activity.findViewById(R.id.login_land_btn).performClick();
		ShadowToast.reset();
		assertTrue(ServerRule.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}

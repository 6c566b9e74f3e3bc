package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.vo.BaseVo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import gbbhost.AppStart;

/** The verification code and the three sign-up pages of RegistActivity, opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
	private static final String PHONE = "13900000002";

	@Rule
	public ServerRule serverRule = new ServerRule();
	private final Phones phones = new Phones(serverRule);

	private RegistActivity regist;

	/** The launcher's sign-up button opens RegistActivity. */
	private void open() {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppStart.launcher(app)).setup().get();
		login.findViewById(R.id.login_regist_btn).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		regist = Robolectric.buildActivity(RegistActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EditText edit(int id) {
		return (EditText) regist.findViewById(id);
	}

	private void next() {
		regist.findViewById(R.id.regist_btn).performClick();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Page 1 (nick, sex from the dialog, birthday from the picker) and page 2 (the place spinners). */
	private void fillFirstPages() {
		edit(R.id.edit_nick).setText("小明");
		edit(R.id.edit_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", Phones.text(regist, R.id.edit_sex));
		edit(R.id.edit_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2000, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2000-01-05", Phones.text(regist, R.id.edit_birthday));
		next();
		shadowOf(Looper.getMainLooper()).idle();
		// the spinners come filled from raw/areas; 上海 -> 上海市 -> 复旦大学 -> its second department
		Spinner province = (Spinner) regist.findViewById(R.id.spinner_provinces);
		assertEquals(3, province.getCount());
		select(province, 1);
		select((Spinner) regist.findViewById(R.id.spinner_city), 0);
		select((Spinner) regist.findViewById(R.id.spinner_school), 0);
		select((Spinner) regist.findViewById(R.id.spinner_schoolpar), 1);
		next();
		assertEquals("注册", Phones.text(regist, R.id.regist_btn));
	}

	/** A pick in a spinner: the real selection, reported after layout with the row's view as on a device. */
	private void select(Spinner spinner, int position) {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		spinner.setSelection(position);
		System.clearProperty("robolectric.useRealSpinnerSelection");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The clock runs on a second at a time, as the countdown's ticks do. */
	private static void seconds(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void verificationCodeCountsDownOnTheButton() {
		open();
		fillFirstPages();
		Button code = (Button) regist.findViewById(R.id.button_idenifitycode);
		code.performClick();
		assertEquals("请填写手机号码", toast());
		for (String wrong : new String[] { "1390000000", "23900000002" }) {
			edit(R.id.edit_phone).setText(wrong);
			code.performClick();
			assertEquals(wrong, "请填写正确的手机号码", toast());
		}
		assertNull(serverRule.smsCode(PHONE));

		edit(R.id.edit_phone).setText(PHONE);
		code.performClick();
		assertTrue(ServerRule.waitFor(() -> "短信发送中，请注意查看短信".equals(toast())));
		String sms = serverRule.smsCode(PHONE);
		assertNotNull(sms);
		seconds(1);
		assertEquals("60", code.getText().toString().trim());
		seconds(1);
		assertEquals("59", code.getText().toString().trim());
		// a tap while it counts asks for no second code
		code.performClick();
		seconds(59);
		assertEquals("0", code.getText().toString().trim());
		assertEquals(sms, serverRule.smsCode(PHONE));
		seconds(1);
		assertEquals("重新发送", code.getText().toString());
	}

	@Test
	public void registeringSignsTheNewUserIn() throws Exception {
		BaseVo.UserInfo friend = phones.register("13700000007", "韩梅梅");
		open();
		fillFirstPages();
		edit(R.id.edit_phone).setText(PHONE);
		regist.findViewById(R.id.button_idenifitycode).performClick();
		assertTrue(ServerRule.waitFor(() -> serverRule.smsCode(PHONE) != null));
		edit(R.id.edit_idenifitycode).setText(serverRule.smsCode(PHONE));
		edit(R.id.edit_pwd).setText("secret2");
		edit(R.id.edit_pwdconfirm).setText("secret2");
		regist.findViewById(R.id.textview_duty).performClick();
		assertEquals(DutyActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
		next();
		assertTrue(ServerRule.waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null));
		Intent menu = shadowOf(regist).getNextStartedActivity();
		assertEquals(MainMenuActivityRadioBtn.class.getName(), menu.getComponent().getClassName());

		// the server holds the user as typed; later requests carry its id
		BaseVo.UserInfo me = phones.login(PHONE, "secret2");
		assertEquals("小明", me.getNickName());
		assertEquals(0, me.getSexuality());
		assertEquals("上海市 201 复旦大学 2001 经济学院 200102", me.getCity() + " " + me.getCityId() + " " + me.getSchool() + " "
				+ me.getSchoolId() + " " + me.getSchoolDepartment() + " " + me.getSchoolDepartmentId());
		assertEquals("2000-01-05", me.getBirthday());
		assertNotEquals(0, me.getUserId());
		assertEquals(me.getUserId(), BaseDatas.getRequest(0).getUserId());

		// the main menu shows the new user and starts ImService, whose WebSocket gets the pushes for him
		MainMenuActivityRadioBtn main = Robolectric.buildActivity(MainMenuActivityRadioBtn.class, menu).setup().get();
		main.findViewById(R.id.radioButton4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小明", Phones.text(main, R.id.myfragment_username));
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(ImService.class.getName(), service.getComponent().getClassName());
		ServiceController<ImService> im = Robolectric.buildService(ImService.class, service).create().startCommand(0, 1);
		// 韩梅梅 writes to him until the push reaches his phone
		assertTrue(ServerRule.waitFor(() -> {
			phones.say(friend, me, "你好");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.anyMatch(i -> ImService.DISPATCHCMD.equals(i.getAction()) && i.getLongExtra("sendid", 0) == friend.getUserId());
		}));
		im.destroy();
	}

	@Test
	public void eachFieldCheckShowsItsMessage() {
		open();
		next();
		assertEquals("昵称不能为空", toast());
		edit(R.id.edit_nick).setText("小明");
		next();
		assertEquals("性别不能为空", toast());
		fillFirstPages();
		String[][] steps = {
				{ "", "", "", "", "手机号不能为空" },
				{ "1390000000", "", "", "", "手机号码不足11位" },
				{ "23900000002", "", "", "", "请填写正确的手机号码" },
				{ PHONE, "", "", "", "密码不能为空" },
				{ PHONE, "abc", "abd", "", "密码与确认密码不一致" },
				{ PHONE, "abc", "abc", "", "密码至少为6位" },
				{ PHONE, "secret2", "secret2", "", "验证码填写有误,请重新填写" } };
		for (String[] step : steps) {
			edit(R.id.edit_phone).setText(step[0]);
			edit(R.id.edit_pwd).setText(step[1]);
			edit(R.id.edit_pwdconfirm).setText(step[2]);
			edit(R.id.edit_idenifitycode).setText(step[3]);
			next();
			assertEquals(step[4], toast());
		}
		edit(R.id.edit_idenifitycode).setText("123456");
		regist.findViewById(R.id.griditem_imageSelect).performClick();
		next();
		assertEquals("请阅读并同意使用条款和隐私政策", toast());
		// ticked again, the server refuses a code it never sent
		regist.findViewById(R.id.griditem_imageSelect).performClick();
		next();
		assertTrue(ServerRule.waitFor(() -> "请先获取验证码".equals(toast())));
		assertNull(shadowOf(regist).getNextStartedActivity());
	}
}

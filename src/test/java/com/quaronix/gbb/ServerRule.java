package com.quaronix.gbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.protobuf.Message;
import com.quaronix.gbb.activity.LoginActivity;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.ExternalVo;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gbbhost.AppStart;
import gbbserver.StandInServer;

/**
 * Installs the app on the device as the start does, runs the stand-in server on free loopback
 * ports for one test and points the app at it. Used as a @Rule, so it starts after Robolectric's
 * application has read raw/client. The server's output (its SMS) is kept for smsCode.
 */
public class ServerRule extends ExternalResource {
	public final StandInServer server = new StandInServer();
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private PrintStream out;

	@Override
	protected void before() throws Exception {
		AppStart.install();
		out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public synchronized void write(int b) {
				out.write(b);
				output.write(b);
			}
		}, true, "UTF-8"));
		server.start(0, 0);
		ConfigDatas.HOST = "http://127.0.0.1:" + server.getHttpPort() + "/";
		ConfigDatas.IM_HOST = "ws://127.0.0.1:" + server.getWsPort();
	}

	@Override
	protected void after() {
		System.setOut(out);
		try {
			server.stop();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The last verification code the server sent to this phone (its SMS is its output). */
	public String smsCode(String phone) {
		Matcher code = Pattern.compile("短信 " + phone + ": 验证码 (\\d+)").matcher(new String(output.toByteArray(), StandardCharsets.UTF_8));
		String last = null;
		while (code.find()) {
			last = code.group(1);
		}
		return last;
	}

	/** One request straight to the server, as another phone would send it. */
	public byte[] post(int cid, Message request) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/").openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("cid", String.valueOf(cid));
		connection.setDoOutput(true);
		try (OutputStream os = connection.getOutputStream()) {
			os.write(request.toByteArray());
		}
		try (InputStream is = connection.getInputStream()) {
			return is.readAllBytes();
		}
	}

	/** Signs a user up from another phone; returns the new user. */
	public BaseVo.UserInfo register(String phone, String password, BaseVo.UserInfo.Builder info) throws Exception {
		post(1007, ExternalVo.CmdGetIdentifyCode.newBuilder().setLandUserName(phone).build());
		ExternalVo.CmdRegist reply = ExternalVo.CmdRegist.parseFrom(post(1002, ExternalVo.CmdRegist.newBuilder()
				.setIdentifyCode(smsCode(phone)).setUserInfo(info.setLandUserName(phone).setLandPassword(password)).build()));
		assertEquals(0, reply.getResponse().getStateCode());
		return reply.getUserInfo();
	}

	/** Logs in through the launcher; returns the intent it opens the main menu with. */
	public Intent signIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppStart.launcher(org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
		((EditText) login.findViewById(R.id.EditText_UserName)).setText(phone);
		((EditText) login.findViewById(R.id.EditText_PassWord)).setText(password);
		login.findViewById(R.id.login_land_btn).performClick();
		assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
		ShadowToast.reset();
		return shadowOf(login).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (replies come back from worker threads); false after 10 s. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		return true;
	}
}

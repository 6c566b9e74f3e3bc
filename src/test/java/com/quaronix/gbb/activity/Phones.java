package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.google.protobuf.ByteString;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.ExternalVo;
import com.quaronix.gbb.vo.FirstPageVo;
import com.quaronix.gbb.vo.MyVo;
import com.rennemex.ImageInfo;
import com.rennemex.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Test support: what other phones put on the stand-in server, small pictures, rows of a shown list. */
class Phones {
	static final String PASSWORD = "secret1";
	private final ServerRule server;

	Phones(ServerRule server) {
		this.server = server;
	}

	BaseVo.UserInfo register(String phone, String nick) throws Exception {
		return server.register(phone, PASSWORD, BaseVo.UserInfo.newBuilder().setNickName(nick).setSchoolDepartment(nick + "的学院"));
	}

	/** A portrait as MyFragment uploads it (1005); returns its URL. */
	String portrait(BaseVo.UserInfo user) throws Exception {
		return ExternalVo.CmdUploadPortrait.parseFrom(server.post(1005, ExternalVo.CmdUploadPortrait.newBuilder()
				.setRequest(as(user)).setFileContent(ByteString.copyFrom(jpeg(Color.GREEN))).build())).getPortraitUrl();
	}

	static BaseVo.Request.Builder as(BaseVo.UserInfo user) {
		return BaseVo.Request.newBuilder().setUserId(user.getUserId());
	}

	/** A post as the app sends it (Command 2001): each picture under one group flag, then the text. */
	void post(BaseVo.UserInfo user, String text, int pictures) throws Exception {
		String group = "g" + System.nanoTime();
		for (int i = 0; i < pictures; i++) {
			server.post(2001, FirstPageVo.CmdFirstPageUploadWeiBo.newBuilder().setRequest(as(user))
					.setFileContent(ByteString.copyFrom(jpeg(Color.RED))).addImageNumber(1001 + i).setImageGroupFlag(group)
					.setReceiveType(0).build());
		}
		FirstPageVo.CmdFirstPageUploadWeiBo.Builder text1 = FirstPageVo.CmdFirstPageUploadWeiBo.newBuilder().setRequest(as(user))
				.setContent(text).setLocation(BaseVo.Location.newBuilder()).setReceiveType(1);
		if (pictures > 0)
			text1.setImageGroupFlag(group);
		for (int i = 0; i <= pictures; i++)
			text1.addImageNumber(1000 + i);
		server.post(2001, text1.build());
	}

	/** type 0 follows, 1 unfollows. */
	void follow(BaseVo.UserInfo who, BaseVo.UserInfo whom, int type) throws Exception {
		server.post(2008, FirstPageVo.CmdFirstPagegFollow.newBuilder().setRequest(as(who)).setUserId(whom.getUserId() + "")
				.setType(type).build());
	}

	/** The nick names the server lists for this user (3003): 1 whom he follows, 2 his followers. */
	List<String> following(BaseVo.UserInfo user, int type) throws Exception {
		List<String> names = new ArrayList<String>();
		for (MyVo.PersionInfo p : MyVo.CmdUseHomePageGetPersionInfo.parseFrom(server.post(3003, MyVo.CmdUseHomePageGetPersionInfo
				.newBuilder().setRequest(as(user)).setUserId(user.getUserId() + "").setSearchReleationType(type).build())).getPersionInfoList())
			names.add(p.getNickName());
		return names;
	}

	/**
	 * The screen has just asked the picker (com.rennemex.MainActivity) for pictures: hands it back what
	 * the picker returns, small JPEG files on the card.
	 */
	static void pick(Activity screen, String... names) throws Exception {
		Intent asked = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), asked.getComponent().getClassName());
		ArrayList<ImageInfo> picked = new ArrayList<ImageInfo>();
		for (int i = 0; i < names.length; i++) {
			ImageInfo info = new ImageInfo();
			info.setImagePath(jpegFile(names[i]));
			info.setSmallImageId(String.valueOf(i + 1));
			picked.add(info);
		}
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(MainActivity.INTENT_KEY_PHOTOLIST, picked));
	}

	/** The screen "from", started by "to" with the intent "asked", has finished: hands its result back. */
	static void returnResult(Activity from, Activity to, Intent asked) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** How many posts the server holds for this user (3002, first page). */
	int posts(BaseVo.UserInfo user) {
		try {
			return MyVo.CmdUserHomePageGetWeiBoInfo.parseFrom(server.post(3002, MyVo.CmdUserHomePageGetWeiBoInfo.newBuilder()
					.setRequest(as(user)).setUserId(user.getUserId() + "").build())).getMsgInfoCount();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** An address where no server listens. */
	static String unreachable() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	static byte[] jpeg(int colour) {
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A small JPEG file on the device's card, as the camera or the gallery leaves one. */
	static String jpegFile(String name) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(Color.BLUE));
		}
		return file.getPath();
	}

	/** The rows the list's adapter shows, without the list's own header and footer. */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view the list shows at this position (its header counted), laid out as on a screen; null if it has none. */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		int index = position - list.getFirstVisiblePosition();
		return index < list.getChildCount() && position < list.getCount() - list.getFooterViewsCount() ? list.getChildAt(index) : null;
	}
}

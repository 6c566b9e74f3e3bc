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
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.ExternalVo;
import com.quaronix.gbb.vo.FindVo;
import com.quaronix.gbb.vo.FirstPageVo;
import com.quaronix.gbb.vo.MyVo;
import com.rennemex.ImageInfo;
import com.rennemex.MainActivity;

import org.robolectric.RuntimeEnvironment;

import me.maxwin.view.XListView;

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

	/** One question to the server and its reply. */
	private <T> T ask(int cid, Message request, Parser<T> reply) {
		try {
			return reply.parseFrom(server.post(cid, request));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A post as the app sends it (Command 2001): each picture under one group flag, then the text. */
	void post(BaseVo.UserInfo user, String text, int pictures) throws Exception {
		String group = "g" + System.nanoTime();
		for (int i = 0; i < pictures; i++) {
			server.post(2001, FirstPageVo.CmdFirstPageUploadWeiBo.newBuilder().setRequest(as(user))
					.setFileContent(ByteString.copyFrom(jpeg(Color.RED))).addImageNumber(1001 + i).setImageGroupFlag(group)
					.setReceiveType(0).build());
		}
		FirstPageVo.CmdFirstPageUploadWeiBo.Builder message = FirstPageVo.CmdFirstPageUploadWeiBo.newBuilder().setRequest(as(user))
				.setContent(text).setLocation(BaseVo.Location.newBuilder()).setReceiveType(1);
		if (pictures > 0)
			message.setImageGroupFlag(group);
		for (int i = 0; i <= pictures; i++)
			message.addImageNumber(1000 + i);
		server.post(2001, message.build());
	}

	/** type 0 follows, 1 unfollows. */
	void follow(BaseVo.UserInfo who, BaseVo.UserInfo whom, int type) throws Exception {
		server.post(2008, FirstPageVo.CmdFirstPagegFollow.newBuilder().setRequest(as(who)).setUserId(whom.getUserId() + "")
				.setType(type).build());
	}

	/** The nick names the server lists for this user (3003): 1 whom he follows, 2 his followers. */
	List<String> following(BaseVo.UserInfo user, int type) {
		List<String> names = new ArrayList<String>();
		for (MyVo.PersionInfo p : ask(3003, MyVo.CmdUseHomePageGetPersionInfo.newBuilder().setRequest(as(user))
				.setUserId(user.getUserId() + "").setSearchReleationType(type).build(), MyVo.CmdUseHomePageGetPersionInfo.parser())
				.getPersionInfoList())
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
		return ask(3002, MyVo.CmdUserHomePageGetWeiBoInfo.newBuilder().setRequest(as(user)).setUserId(user.getUserId() + "")
				.build(), MyVo.CmdUserHomePageGetWeiBoInfo.parser()).getMsgInfoCount();
	}

	/** An activity launched as FindCommand sends it (4004); returns its id. */
	String activity(BaseVo.UserInfo user, String title) throws Exception {
		return FindVo.CmdActivitySubmit.parseFrom(server.post(4004, FindVo.CmdActivitySubmit.newBuilder().setRequest(as(user))
				.setTitle(title).setDescription(title + "的说明").setFileContent(ByteString.copyFrom(jpeg(Color.YELLOW))).build()))
				.getActivityId();
	}

	/** A response with a picture (4005). */
	void respond(BaseVo.UserInfo user, String activityId, String text) throws Exception {
		server.post(4005, FindVo.CmdActivityResponse.newBuilder().setRequest(as(user)).setActivityId(activityId)
				.setDescription(text).setFileContent(ByteString.copyFrom(jpeg(Color.CYAN))).build());
	}

	/** A photo for the chart (4001): type 0 girls, 1 boys. */
	void chartPhoto(BaseVo.UserInfo user, int type) throws Exception {
		server.post(4001, FindVo.CmdChartsSubmitPhoto.newBuilder().setRequest(as(user)).setType(type)
				.setFileContent(ByteString.copyFrom(jpeg(Color.MAGENTA))).build());
	}

	void vote(BaseVo.UserInfo user, BaseVo.UserInfo entrant) throws Exception {
		server.post(4008, FindVo.CmdChartsVote.newBuilder().setRequest(as(user)).setTargetId(entrant.getUserId() + "").build());
	}

	/** The activities this user sees (4006): type 0 hot, 1 latest. */
	List<FindVo.ActivityInfo> activities(BaseVo.UserInfo viewer, int type) {
		return ask(4006, FindVo.CmdFindGetActivity.newBuilder().setRequest(as(viewer)).setGetType(type).build(),
				FindVo.CmdFindGetActivity.parser()).getActivityInfoList();
	}

	/** An activity's responses (4007), newest first. */
	List<FindVo.ActivityResInfo> responses(BaseVo.UserInfo viewer, String activityId) {
		return ask(4007, FindVo.CmdActivityGetDetailInfo.newBuilder().setRequest(as(viewer)).setActivityId(activityId).build(),
				FindVo.CmdActivityGetDetailInfo.parser()).getActivityResInfoList();
	}

	/** An entrant as this user sees her in the chart (4002), null if she is not in it. */
	FindVo.ChartsPhotoInfo entrant(BaseVo.UserInfo viewer, int type, BaseVo.UserInfo user) {
		for (FindVo.ChartsPhotoInfo info : ask(4002, FindVo.CmdFindGetCharts.newBuilder().setRequest(as(viewer)).setType(type)
				.build(), FindVo.CmdFindGetCharts.parser()).getChartsPhotoInfoList())
			if (info.getUserId().equals(user.getUserId() + ""))
				return info;
		return null;
	}

	/** How many photos this user has in the charts (4003). */
	int chartPhotos(BaseVo.UserInfo user) {
		return ask(4003, FindVo.CmdChartsGetUserPhotoInfo.newBuilder().setRequest(as(user)).setTargetUserId(user.getUserId() + "")
				.build(), FindVo.CmdChartsGetUserPhotoInfo.parser()).getChartsUserPhotoInfoCount();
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

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the list's "load more" footer. */
	static void more(ListView list) {
		((XListView) list).mFooterView.performClick();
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

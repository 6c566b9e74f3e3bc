package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.quaronix.gbb.DeviceMedia;
import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.ExternalVo;
import com.quaronix.gbb.vo.FindVo;
import com.quaronix.gbb.vo.FirstPageVo;
import com.quaronix.gbb.vo.FriendVo;
import com.quaronix.gbb.vo.ImVo;
import com.quaronix.gbb.vo.MyVo;
import com.rennemex.ImageInfo;
import com.rennemex.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.zennovel.gbb.fragmentview.FriendFragment;

import me.maxwin.view.XListView;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test support: what other phones put on the stand-in server, the device's camera and picker, rows of a shown list. */
public class Phones {
	public static final String PASSWORD = "secret1";
	private final ServerRule server;

	public Phones(ServerRule server) {
		this.server = server;
	}

	public BaseVo.UserInfo register(String phone, String nick) throws Exception {
		return server.register(phone, PASSWORD, BaseVo.UserInfo.newBuilder().setNickName(nick).setSchoolDepartment(nick + "的学院"));
	}

	/** Signs in through the launcher and opens the main menu it leads to. */
	public MainMenuActivityRadioBtn mainMenu(String phone) {
		return mainMenuScreen(phone).get();
	}

	/** The same main menu, as a screen the test can pause and resume. */
	public ActivityController<MainMenuActivityRadioBtn> mainMenuScreen(String phone) {
		return Robolectric.buildActivity(MainMenuActivityRadioBtn.class, server.signIn(phone, PASSWORD)).setup();
	}

	/** The user as a login from another phone gets him (1001); null if the server refuses. */
	BaseVo.UserInfo login(String phone, String password) {
		ExternalVo.CmdLogin reply = ask(1001, ExternalVo.CmdLogin.newBuilder().setLandUserName(phone).setLandPassWord(password).build(),
				ExternalVo.CmdLogin.parser());
		return reply.getResponse().getStateCode() == 0 ? reply.getUserInfo() : null;
	}

	/** A portrait as MyFragment uploads it (1005); returns its URL. */
	String portrait(BaseVo.UserInfo user) {
		return ask(1005, ExternalVo.CmdUploadPortrait.newBuilder().setRequest(as(user)).setFileContent(ByteString.copyFrom(DeviceMedia.jpeg(Color.GREEN)))
				.build(), ExternalVo.CmdUploadPortrait.parser()).getPortraitUrl();
	}

	static BaseVo.Request.Builder as(BaseVo.UserInfo user) {
		return BaseVo.Request.newBuilder().setUserId(user.getUserId());
	}

	/** One question to the server and its reply. */
	<T> T ask(int cid, Message request, Parser<T> reply) {
		try {
			return reply.parseFrom(server.post(cid, request));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A post as the app sends it (Command 2001): a picture of each colour under one group flag, then the text; returns its id. */
	public long post(BaseVo.UserInfo user, String text, int... colours) {
		return post(user, FirstPageVo.CmdFirstPageUploadWeiBo.newBuilder().setContent(text), colours);
	}

	long post(BaseVo.UserInfo user, FirstPageVo.CmdFirstPageUploadWeiBo.Builder message, int... colours) {
		String group = "g" + System.nanoTime();
		for (int i = 0; i < colours.length; i++) {
			ask(2001, FirstPageVo.CmdFirstPageUploadWeiBo.newBuilder().setRequest(as(user)).setFileContent(ByteString.copyFrom(DeviceMedia.jpeg(colours[i])))
					.addImageNumber(1001 + i).setImageGroupFlag(group).setReceiveType(0).build(), FirstPageVo.CmdFirstPageUploadWeiBo.parser());
		}
		message.setRequest(as(user)).setLocation(BaseVo.Location.newBuilder()).setReceiveType(1);
		if (colours.length > 0)
			message.setImageGroupFlag(group);
		for (int i = 0; i <= colours.length; i++)
			message.addImageNumber(1000 + i);
		return ask(2001, message.build(), FirstPageVo.CmdFirstPageUploadWeiBo.parser()).getImageId();
	}

	/** The posts this user's feed shows (2002, first page), newest first. */
	List<FirstPageVo.MsgInfoDetail> feed(BaseVo.UserInfo viewer) {
		List<FirstPageVo.MsgInfoDetail> posts = new ArrayList<FirstPageVo.MsgInfoDetail>();
		for (FirstPageVo.MsgInfo info : ask(2002, FirstPageVo.CmdFirstPageGetWeiBo.newBuilder().setRequest(as(viewer))
				.setSearchCondition(FirstPageVo.SearchCondition.newBuilder()).build(), FirstPageVo.CmdFirstPageGetWeiBo.parser()).getMsgInfoList())
			posts.add(info.getMsgInfoDirect());
		return posts;
	}

	/** type 0 follows, 1 unfollows. */
	void follow(BaseVo.UserInfo who, BaseVo.UserInfo whom, int type) {
		ask(2008, FirstPageVo.CmdFirstPagegFollow.newBuilder().setRequest(as(who)).setUserId(whom.getUserId() + "").setType(type).build(),
				FirstPageVo.CmdFirstPagegFollow.parser());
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

	/** A friend request (5002); asked both ways, the two are friends. */
	void askFriend(BaseVo.UserInfo from, BaseVo.UserInfo to) {
		ask(5002, FriendVo.CmdAddFriendByContact.newBuilder().setRequest(as(from)).addLandUserName(to.getLandUserName()).build(),
				FriendVo.CmdAddFriendByContact.parser());
	}

	void befriend(BaseVo.UserInfo one, BaseVo.UserInfo other) {
		askFriend(one, other);
		askFriend(other, one);
	}

	/** A text message sent from the one user's phone to the other (6001). */
	void say(BaseVo.UserInfo from, BaseVo.UserInfo to, String text) {
		ask(6001, ImVo.CmdUploadSessionInfoByCurrentUser.newBuilder().setRequest(as(from)).setSenderUploadInfo(ImVo.UploadSessionInfo.newBuilder()
				.setSenderID(from.getUserId()).setReceiverID(to.getUserId()).setMsgContent(text).setMsgType(0).setReceiverType(1)).build(),
				ImVo.CmdUploadSessionInfoByCurrentUser.parser());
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
			info.setImagePath(DeviceMedia.jpeg(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/" + names[i] + ".jpg", Color.BLUE).getPath());
			info.setSmallImageId(String.valueOf(i + 1));
			picked.add(info);
		}
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(MainActivity.INTENT_KEY_PHOTOLIST, picked));
	}

	/** The screen has just started the camera app: it writes a small JPEG where the capture intent says and returns RESULT_OK. */
	static void camera(Activity screen, int color) throws Exception {
		Intent capture = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		DeviceMedia.jpeg(DeviceMedia.path((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), color);
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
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
	String activity(BaseVo.UserInfo user, String title) {
		return ask(4004, FindVo.CmdActivitySubmit.newBuilder().setRequest(as(user)).setTitle(title).setDescription(title + "的说明")
				.setFileContent(ByteString.copyFrom(DeviceMedia.jpeg(Color.YELLOW))).build(), FindVo.CmdActivitySubmit.parser()).getActivityId();
	}

	/** A response with a picture (4005). */
	void respond(BaseVo.UserInfo user, String activityId, String text) {
		ask(4005, FindVo.CmdActivityResponse.newBuilder().setRequest(as(user)).setActivityId(activityId).setDescription(text)
				.setFileContent(ByteString.copyFrom(DeviceMedia.jpeg(Color.CYAN))).build(), FindVo.CmdActivityResponse.parser());
	}

	/** A photo for the chart (4001): type 0 girls, 1 boys. */
	void chartPhoto(BaseVo.UserInfo user, int type) {
		ask(4001, FindVo.CmdChartsSubmitPhoto.newBuilder().setRequest(as(user)).setType(type)
				.setFileContent(ByteString.copyFrom(DeviceMedia.jpeg(Color.MAGENTA))).build(), FindVo.CmdChartsSubmitPhoto.parser());
	}

	void vote(BaseVo.UserInfo user, BaseVo.UserInfo entrant) {
		ask(4008, FindVo.CmdChartsVote.newBuilder().setRequest(as(user)).setTargetId(entrant.getUserId() + "").build(), FindVo.CmdChartsVote.parser());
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

	/** The main menu's friends tab, once its list is there. */
	static FriendFragment friendsTab(MainMenuActivityRadioBtn menu) {
		menu.findViewById(R.id.radioButton3).performClick();
		FriendFragment friends = (FriendFragment) menu.arrayFm[2];
		assertTrue(ServerRule.waitFor(() -> friends.eListView != null));
		return friends;
	}

	/** The main menu's MyFragment tab, its settings row: the settings screen. */
	static SetActivity settings(MainMenuActivityRadioBtn menu) {
		menu.findViewById(R.id.radioButton4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.myfragment_tablelayout_item5).performClick();
		Intent set = shadowOf(menu).getNextStartedActivity();
		assertEquals(SetActivity.class.getName(), set.getComponent().getClassName());
		return Robolectric.buildActivity(SetActivity.class, set).setup().get();
	}

	/** What the server serves at this URL. */
	static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Opens the main menu's ArcMenu and taps its item (0 thought, 1 camera, 2 photo, 3 place). */
	public static void arcItem(Activity menu, int item) {
		ViewGroup arc = menu.findViewById(R.id.arc_menu_2);
		arc.getChildAt(0).performClick();
		arc.getChildAt(item + 1).performClick();
	}

	/** The device's location provider gets a fix there. */
	static void deviceAt(double lat, double lon) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
	}

	/** Runs animations, delayed posts and layout. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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

	/** The row on screen whose view (id) shows this text. */
	static View row(ViewGroup list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = list.getChildAt(i).findViewById(id);
			if (view != null && text.equals(view.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not shown");
	}

	/** The texts of one view (id) in each row on screen, in order. */
	static List<String> shown(ViewGroup list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(id);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}
}

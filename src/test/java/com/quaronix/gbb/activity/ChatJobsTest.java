package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.image.down.FileCache;
import com.quaronix.gbb.DeviceMedia;
import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.bean.HFUserInfoObj;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.dbutil.CommunicateDao;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.view.PullToRefreshListView2;
import com.quaronix.gbb.vo.ImVo;
import com.zennovel.gbb.fragmentview.FriendFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Chat with a friend, opened from the friends tab, and the pushes that reach a signed-in phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2500dp")
public class ChatJobsTest {
	@Rule
	public ServerRule serverRule = new ServerRule();
	private final Phones phones = new Phones(serverRule);

	private BaseVo.UserInfo me, lucy;

	@Before
	public void signUp() throws Exception {
		// Robolectric keeps the app's statics, and so its database, from one test to the next; a fresh install has no chats.
		new CommunicateDao().deleteAll();
		me = phones.register("13800000001", "韩梅梅");
		lucy = phones.register("13800000002", "lucy");
		phones.befriend(me, lucy);
	}

	@Test
	public void aConversationShowsLocalHistoryThenNewerMessagesAndOlderOnPullDown() throws Exception {
		for (int i = 1; i <= 15; i++) {
			phones.say(lucy, me, "消息" + i);
		}
		ActivityController<MsgSendImActivty> chat = chatWith(mainMenu(), "lucy");
		assertTrue(ServerRule.waitFor(() -> shown(chat.get()).size() == 10));
		assertEquals("消息6", shown(chat.get()).get(0));
		pullDown(chat.get());
		assertTrue(ServerRule.waitFor(() -> shown(chat.get()).size() == 15));
		assertEquals("消息1", shown(chat.get()).get(0));
		chat.pause().stop().destroy();

		phones.say(lucy, me, "消息16");
		// The server is asked only for what is newer than the local history.
		ActivityController<MsgSendImActivty> again = chatWith(mainMenu(), "lucy");
		assertTrue(ServerRule.waitFor(() -> shown(again.get()).size() == 11));
		assertEquals("消息6", shown(again.get()).get(0));
		assertEquals("消息16", shown(again.get()).get(10));
		pullDown(again.get());
		assertTrue(ServerRule.waitFor(() -> shown(again.get()).size() == 16));
		assertEquals("消息1", shown(again.get()).get(0));
	}

	@Test
	public void textAndEmojiAreSentAnEmptyTextIsNot() throws Exception {
		MsgSendImActivty chat = chatWith(mainMenu(), "lucy").get();
		EditText text = chat.findViewById(R.id.comment_content);
		text.setText("   ");
		assertEquals(View.GONE, chat.findViewById(R.id.sendtext).getVisibility());
		chat.findViewById(R.id.sendtext).performClick();
		Phones.settle();
		assertEquals(0, shown(chat).size());

		text.setText("你好");
		touch(text, text.getWidth() - 2, MotionEvent.ACTION_DOWN);
		touch(text, text.getWidth() - 2, MotionEvent.ACTION_UP);
		Phones.settle();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.linearlayout_icon).getVisibility());
		GridView faces = ((ViewGroup) chat.findViewById(R.id.gallery)).getChildAt(0).findViewById(R.id.gridviewphoto);
		faces.performItemClick(faces.getChildAt(2), 2, 0);
		assertEquals("你好ffff002", text.getText().toString());
		chat.findViewById(R.id.sendtext).performClick();
		assertTrue(ServerRule.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("[你好ffff002]", shown(chat).toString());
		assertEquals("", text.getText().toString());
		assertEquals("[你好ffff002]", messages(lucy, me).toString());
	}

	@Test
	public void picturesFromTheCameraOrThePickerAreSentAndShownFromTheirUrls() throws Exception {
		DeviceMedia.install();
		MsgSendImActivty chat = chatWith(mainMenu(), "lucy").get();
		chat.findViewById(R.id.sharepicture).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.bottomButton_layout).getVisibility());
		// 拍照, 相册 and 表情 are offered; 标签 (labels, which the chat has none of) is not
		for (int i = 0; i < 4; i++) {
			assertEquals(i < 3, chat.findViewById(R.id.radiobutton0 + i).isShown());
		}
		chat.findViewById(R.id.radiobutton0).performClick();
		Phones.camera(chat, Color.RED);
		assertTrue(ServerRule.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));

		chat.findViewById(R.id.radiobutton1).performClick();
		Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(com.rennemex.MainActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(9, picker.getIntExtra("select_max_num", 0));
		// no media ids (Phones.pick gives them), so a bubble shows no local picture: what it shows comes from its URL
		ArrayList<com.rennemex.ImageInfo> picked = new ArrayList<com.rennemex.ImageInfo>();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			com.rennemex.ImageInfo info = new com.rennemex.ImageInfo();
			info.setImagePath(DeviceMedia.jpeg(chat.getExternalFilesDir(null) + "/" + name, Color.RED).getPath());
			picked.add(info);
		}
		ShadowToast.reset();
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(com.rennemex.MainActivity.INTENT_KEY_PHOTOLIST, picked));
		assertTrue(ServerRule.waitFor(() -> ShadowToast.shownToastCount() == 2));

		List<ImVo.SessionResponseObj> onServer = conversation(lucy, me);
		assertEquals(3, onServer.size());
		Phones.settle();
		ListView list = ((PullToRefreshListView2) chat.findViewById(R.id.contentlist)).getRefreshableView();
		FileCache files = new FileCache(chat);
		for (int i = 0; i < 3; i++) {
			ImVo.SessionResponseObj sent = onServer.get(2 - i);
			assertEquals(1, sent.getMsgType());
			View bubble = list.getChildAt(i).findViewById(R.id.image_button);
			assertEquals(View.VISIBLE, bubble.getVisibility());
			assertTrue(ServerRule.waitFor(() -> files.getFile(sent.getThumbImageUrl()).exists() && bubble.getBackground() != null));
			bubble.performClick();
			assertEquals(sent.getImageUrl(), shadowOf(chat).getNextStartedActivity().getStringExtra("downloadurl"));
		}
	}

	@Test
	public void holdingTheSpeakButtonSendsAVoiceMessagePlayedOnTapTooShortAlerts() throws Exception {
		MsgSendImActivty chat = chatWith(mainMenu(), "lucy").get();
		chat.findViewById(R.id.chang_to_text).performClick();
		View speak = chat.findViewById(R.id.speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		touch(speak, 10, MotionEvent.ACTION_DOWN);
		touch(speak, 10, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.alert).getVisibility());
		assertTrue(chat.findViewById(R.id.alert_notice).isShown());
		assertEquals("录音时间太短", Phones.text(chat, R.id.alert_notice));
		Phones.settle();
		Phones.settle();
		assertEquals(View.GONE, chat.findViewById(R.id.alert).getVisibility());

		touch(speak, 10, MotionEvent.ACTION_DOWN);
		// Robolectric's MediaRecorder writes no file: the test plays the microphone and writes it.
		byte[] voice = "#!AMR\n 3 seconds of voice".getBytes("UTF-8");
		Files.write(chat.mRecAudioFile.toPath(), voice);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		touch(speak, 10, MotionEvent.ACTION_UP);
		assertTrue(ServerRule.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
		List<ImVo.SessionResponseObj> onServer = conversation(lucy, me);
		assertEquals(1, onServer.size());
		assertEquals(2, onServer.get(0).getMsgType());
		assertEquals(3, onServer.get(0).getPlayDuration());
		assertEquals(new String(voice, "UTF-8"), new String(Phones.download(onServer.get(0).getMediaurl()), "UTF-8"));

		Phones.settle();
		View bubble = ((PullToRefreshListView2) chat.findViewById(R.id.contentlist)).getRefreshableView().getChildAt(0);
		assertEquals("3", Phones.text(bubble, R.id.seconds));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat.mRecAudioFile.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		bubble.findViewById(R.id.saycontent).performClick();
		assertTrue(((CheckBox) bubble.findViewById(R.id.voice_button)).isChecked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertFalse(((CheckBox) bubble.findViewById(R.id.voice_button)).isChecked());
	}

	@Test
	public void aMessageThatFailedToSendIsKeptAndResentFromItsLongPressMenu() throws Exception {
		MainMenuActivityRadioBtn menu = mainMenu();
		ActivityController<MsgSendImActivty> chat = chatWith(menu, "lucy");
		Phones.settle();
		String server = ConfigDatas.HOST;
		ConfigDatas.HOST = Phones.unreachable();
		((EditText) chat.get().findViewById(R.id.comment_content)).setText("在吗");
		chat.get().findViewById(R.id.sendtext).performClick();
		assertTrue(ServerRule.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast())));
		chat.pause().stop().destroy();

		ConfigDatas.HOST = server;
		MsgSendImActivty again = chatWith(menu, "lucy").get();
		Phones.settle();
		View bubble = ((PullToRefreshListView2) again.findViewById(R.id.contentlist)).getRefreshableView().getChildAt(0);
		assertEquals("在吗", Phones.text(bubble, R.id.msgContent));
		assertEquals("发送失败", Phones.text(bubble, R.id.saytimes));
		bubble.findViewById(R.id.msgContent).performLongClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重发", options.getListView().getAdapter().getItem(0));
		shadowOf(options).clickOnItem(0);
		assertTrue(ServerRule.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
		Phones.settle();
		bubble = ((PullToRefreshListView2) again.findViewById(R.id.contentlist)).getRefreshableView().getChildAt(0);
		assertEquals(conversation(lucy, me).get(0).getMsgTime(), Phones.text(bubble, R.id.saytimes));
		assertEquals("[在吗]", messages(lucy, me).toString());
	}

	@Test
	public void theReceiverIsPushedItsBadgeShowsItsChatListRefreshesAndAnOpenChatFetches() throws Exception {
		MainMenuActivityRadioBtn menu = mainMenu();
		ServiceController<ImCmdService> sync = services();
		assertEquals(View.GONE, menu.imageNews.getVisibility());
		phones.say(lucy, me, "在吗");
		assertTrue(ServerRule.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
		sync.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
		assertTrue(ServerRule.waitFor(() -> menu.imageNews.getVisibility() == View.VISIBLE));
		List<HFUserInfoObj> chats = new CommunicateDao().getUserList(true);
		assertEquals(1, chats.size());
		assertEquals("lucy 在吗 1", chats.get(0).userName + " " + chats.get(0).lastMsgContent + " " + chats.get(0).msgCount);

		MsgSendImActivty chat = chatWith(menu, "lucy").get();
		assertTrue(ServerRule.waitFor(() -> shown(chat).size() == 1));
		phones.say(lucy, me, "还在吗");
		assertTrue(ServerRule.waitFor(() -> shown(chat).size() == 2));
		assertEquals("[在吗, 还在吗]", shown(chat).toString());
		chat.sendBroadcast(new Intent(BaseActivity.INTENTFILTER_EXIT));
		Phones.settle();
	}

	@Test
	public void signingInAsTheSameUserOnAnotherDeviceTellsTheFirstOne() throws Exception {
		ActivityController<MainMenuActivityRadioBtn> first = Robolectric.buildActivity(MainMenuActivityRadioBtn.class,
				serverRule.signIn(me.getLandUserName(), Phones.PASSWORD)).setup();
		services();
		phones.login(me.getLandUserName(), Phones.PASSWORD);
		WebSocketClient other = new WebSocketClient(new URI(ConfigDatas.IM_HOST + "/weist/sendmessage?userid=" + me.getUserId() + "&udid=another-phone")) {
			public void onOpen(ServerHandshake handshake) {
			}

			public void onMessage(String message) {
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception e) {
			}
		};
		try {
			assertTrue(other.connectBlocking());
			assertTrue(ServerRule.waitFor(() -> "隔壁班账号在其它设备登录".equals(ShadowToast.getTextOfLatestToast())));
			first.pause().resume();
			assertEquals("账号被其它地方登录，请退出后重新登录", ShadowToast.getTextOfLatestToast());
		} finally {
			other.closeBlocking();
		}
	}

	// ---------- helpers ----------

	/** Starts the services the main menu asked for, as the device does; waits for the WebSocket. */
	private static ServiceController<ImCmdService> services() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent im = app.getNextStartedService();
		assertEquals(ImService.class.getName(), im.getComponent().getClassName());
		Intent sync = app.getNextStartedService();
		assertEquals(ImCmdService.class.getName(), sync.getComponent().getClassName());
		ShadowLog.clear();
		Robolectric.buildService(ImService.class, im).create().startCommand(0, 1);
		ServiceController<ImCmdService> syncService = Robolectric.buildService(ImCmdService.class, sync).create().startCommand(0, 1);
		assertTrue(ServerRule.waitFor(() -> ShadowLog.getLogsForTag("webscoket").stream().anyMatch(l -> l.msg.startsWith("Status: Connected"))));
		return syncService;
	}

	/** The conversation as the server gives it to one side, newest first. */
	private List<ImVo.SessionResponseObj> conversation(BaseVo.UserInfo user, BaseVo.UserInfo with) {
		return phones.ask(6002, ImVo.CmdGetSessionInfoByID4Segment.newBuilder().setRequest(Phones.as(user)).setClientSession4PageInfo(
				ImVo.SessionInfoRequest4Segment.newBuilder().setTargetID(with.getUserId()).setTargetType(1).setMsgNum(100)).build(),
				ImVo.CmdGetSessionInfoByID4Segment.parser()).getSessionResponseObjListList();
	}

	/** The texts of the conversation as the server gives it to one side, oldest first. */
	private List<String> messages(BaseVo.UserInfo user, BaseVo.UserInfo with) {
		List<String> texts = new ArrayList<String>();
		for (ImVo.SessionResponseObj m : conversation(user, with)) {
			texts.add(0, m.getMsgContent());
		}
		return texts;
	}

	private static void touch(View view, float x, int action) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, view.getHeight() / 2, 0));
	}

	private MainMenuActivityRadioBtn mainMenu() {
		return phones.mainMenu(me.getLandUserName());
	}

	/** The friends tab's row for the friend, its "发消息" button. */
	private static ActivityController<MsgSendImActivty> chatWith(MainMenuActivityRadioBtn menu, String nick) {
		FriendFragment friends = Phones.friendsTab(menu);
		assertTrue(ServerRule.waitFor(() -> friends.eListView.getExpandableListAdapter().getGroupCount() > 0));
		Phones.settle();
		Phones.row(friends.eListView, R.id.name, nick).findViewById(R.id.example_row_b_action_1).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(MsgSendImActivty.class.getName(), intent.getComponent().getClassName());
		ShadowToast.reset();
		return Robolectric.buildActivity(MsgSendImActivty.class, intent).setup();
	}

	/** A finger pulls the message list down from its top. */
	private static void pullDown(MsgSendImActivty chat) {
		View list = chat.findViewById(R.id.contentlist);
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 60, 200, 400 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		Phones.settle();
	}

	/** The texts of the message bubbles on screen, oldest first. */
	private static List<String> shown(MsgSendImActivty chat) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return Phones.shown(((PullToRefreshListView2) chat.findViewById(R.id.contentlist)).getRefreshableView(), R.id.msgContent);
	}
}

package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.bean.PersonInfo;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.FriendVo;
import com.zennovel.gbb.fragmentview.FriendFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Friends and finding people, from the main menu's friends tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class FriendJobsTest {
	private static final double LAT = 35.0, LON = 118.0;

	@Rule
	public ServerRule serverRule = new ServerRule();
	private final Phones phones = new Phones(serverRule);

	private BaseVo.UserInfo me;
	private int users;

	@Before
	public void signUp() throws Exception {
		// A fresh process has no fix yet.
		MyApplication.lat = MyApplication.lon = "";
		me = user("韩梅梅", 7);
	}

	@Test
	public void friendsTabGroupsFriendsAtoZAndOpensAChatOrRemovesOne() throws Exception {
		for (String nick : new String[] { "李雷", "Bob", "9527", "lucy" }) {
			phones.befriend(me, user(nick, 7));
		}
		phones.askFriend(me, user("Zed", 7));
		MainMenuActivityRadioBtn menu = mainMenu();
		FriendFragment friends = Phones.friendsTab(menu);
		assertTrue(ServerRule.waitFor(() -> friends.eListView.getExpandableListAdapter().getGroupCount() == 3));
		Phones.settle();
		assertEquals("[#, 9527, B, Bob, L, lucy, 李雷]", Phones.shown(friends.eListView, R.id.name).toString());

		Phones.row(friends.eListView, R.id.name, "Bob").findViewById(R.id.example_row_b_action_1).performClick();
		Intent chat = shadowOf(menu).getNextStartedActivity();
		assertEquals(MsgSendImActivty.class.getName(), chat.getComponent().getClassName());
		assertEquals("Bob", ((PersonInfo) chat.getSerializableExtra(MsgSendImActivty.KEY_TARGETINFO)).nickName);

		String server = ConfigDatas.HOST;
		ConfigDatas.HOST = Phones.unreachable();
		Phones.row(friends.eListView, R.id.name, "Bob").findViewById(R.id.example_row_b_action_2).performClick();
		assertTrue(ServerRule.waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
		ConfigDatas.HOST = server;
		Phones.settle();
		assertEquals("[#, 9527, B, Bob, L, lucy, 李雷]", Phones.shown(friends.eListView, R.id.name).toString());

		Phones.row(friends.eListView, R.id.name, "李雷").findViewById(R.id.example_row_b_action_2).performClick();
		assertTrue(ServerRule.waitFor(() -> friends.eListView.getExpandableListAdapter().getChildrenCount(2) == 1));
		Phones.settle();
		assertEquals("[#, 9527, B, Bob, L, lucy]", Phones.shown(friends.eListView, R.id.name).toString());
		assertEquals("[lucy, 9527, Bob]", friendsOf(me).toString());
	}

	@Test
	public void findFriendsHubOpensContactsNearbySchoolmatesAndShake() {
		FindFriendsActivity hub = hub(mainMenu());
		int[] rows = { R.id.relativelayout_addfriend, R.id.relativelayout_nearperson, R.id.relativelayout_findschoolfriend, R.id.relativelayout_sametimeperson };
		String[] opened = { ContactActivity.class.getName() + " 添加好友 0", UserinfoActivity.class.getName() + " 附近的人 5003",
				UserinfoActivity.class.getName() + " 找校友 5005", ShakeActivity.class.getName() + " 摇一摇 5004" };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			Intent next = shadowOf(hub).getNextStartedActivity();
			assertEquals(opened[i], next.getComponent().getClassName() + " " + next.getStringExtra("title") + " " + next.getIntExtra(UserinfoActivity.KEY_CMDID, 0));
		}
	}

	@Test
	public void peopleNearbyShowTheirDistanceFromTheDevicesLocation() throws Exception {
		UserinfoActivity nearby = open(hub(mainMenu()), R.id.relativelayout_nearperson, UserinfoActivity.class);
		assertTrue(ServerRule.waitFor(() -> "无法获取您的位置".equals(ShadowToast.getTextOfLatestToast())));

		locate(user("远方", 8), LAT + 0.1);
		locate(user("邻居", 8), LAT + 0.003);
		Phones.deviceAt(LAT, LON);
		nearby = open(hub(mainMenu()), R.id.relativelayout_nearperson, UserinfoActivity.class);
		ViewGroup list = nearby.findViewById(R.id.xlistview);
		assertTrue(ServerRule.waitFor(() -> Phones.shown(list, R.id.textview_name).size() == 2));
		assertEquals("[邻居, 远方]", Phones.shown(list, R.id.textview_name).toString());
		assertEquals("[300米内, 5公里外]", Phones.shown(list, R.id.textview_distance).toString());
	}

	@Test
	public void schoolmatesOfMySchoolLoadMore() throws Exception {
		for (int i = 0; i < 27; i++) {
			user("同学" + i, i == 0 ? 8 : 7);
		}
		UserinfoActivity schoolmates = open(hub(mainMenu()), R.id.relativelayout_findschoolfriend, UserinfoActivity.class);
		assertTrue(ServerRule.waitFor(() -> schoolmates.contentListUserCare.size() == 25));
		assertEquals("同学26", schoolmates.contentListUserCare.get(0).getNickName());
		Phones.more(schoolmates.findViewById(R.id.xlistview));
		assertTrue(ServerRule.waitFor(() -> schoolmates.contentListUserCare.size() == 26));
		assertEquals("同学1", schoolmates.contentListUserCare.get(25).getNickName());
	}

	@Test
	public void twoWhoShakeAtTheSameTimeNearEachOtherSeeEachOther() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Phones.deviceAt(LAT, LON);
		ShakeActivity shake = open(hub(mainMenu()), R.id.relativelayout_sametimeperson, ShakeActivity.class);
		shake(sensors);
		assertTrue(ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("抱歉，暂时没有找到")));

		BaseVo.UserInfo lucy = user("lucy", 8);
		List<BaseVo.UserInfo> lucySees = FriendVo.CmdSameTimePerson.parseFrom(serverRule.post(5004, FriendVo.CmdNearPerson.newBuilder()
				.setRequest(Phones.as(lucy)).setLocation(BaseVo.Location.newBuilder().setLat(LAT + 0.0005 + "").setLon(LON + "")).build())).getUserInfoList();
		assertEquals("[韩梅梅]", nicks(lucySees).toString());
		assertEquals(56, lucySees.get(0).getDistance());
		shake(sensors);
		assertTrue(ServerRule.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textview_name) != null));
		PopupWindow found = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("lucy 相距56米", Phones.text(found.getContentView(), R.id.textview_name) + " "
				+ Phones.text(found.getContentView(), R.id.textview_schoolDepartMent));
		found.getContentView().performClick();
		UserinfoActivity one = next(shake, UserinfoActivity.class);
		assertEquals("[lucy]", Phones.shown(one.findViewById(R.id.xlistview), R.id.textview_name).toString());
	}

	@Test
	public void addingAFriendFromTheNearbyListShowsWaiting() throws Exception {
		BaseVo.UserInfo lucy = locate(user("lucy", 8), LAT);
		Phones.deviceAt(LAT, LON);
		UserinfoActivity nearby = open(hub(mainMenu()), R.id.relativelayout_nearperson, UserinfoActivity.class);
		ViewGroup list = nearby.findViewById(R.id.xlistview);
		assertTrue(ServerRule.waitFor(() -> Phones.shown(list, R.id.textview_name).size() == 1));
		Button add = Phones.row(list, R.id.textview_name, "lucy").findViewById(R.id.button_addfriend);
		assertEquals("添加", add.getText().toString());
		add.performClick();
		assertEquals("等待验证", add.getText().toString());
		assertTrue(ServerRule.waitFor(() -> requestsOf(lucy).contains("韩梅梅")));
	}

	@Test
	public void addingAFriendFromThePhonesContactsShowsWaiting() throws Exception {
		Robolectric.buildContentProvider(Contacts.class).create(providerInfo());
		ContactActivity contacts = open(hub(mainMenu()), R.id.relativelayout_addfriend, ContactActivity.class);
		assertEquals("通讯录中没有联系人", ShadowToast.getTextOfLatestToast());

		BaseVo.UserInfo lucy = user("lucy", 8);
		contact("Lucy", "+86 " + lucy.getLandUserName());
		contact("陌生人", "139-9999-9999");
		contacts = open(hub(mainMenu()), R.id.relativelayout_addfriend, ContactActivity.class);
		ViewGroup list = contacts.findViewById(R.id.listview);
		Phones.settle();
		assertEquals("[Lucy, 陌生人]", Phones.shown(list, R.id.textview_name).toString());
		Button add = Phones.row(list, R.id.textview_name, "Lucy").findViewById(R.id.button_addfriend);
		add.performClick();
		assertEquals("等待验证", add.getText().toString());
		assertTrue(ServerRule.waitFor(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(requestsOf(lucy).contains("韩梅梅"));
		Phones.row(list, R.id.textview_name, "陌生人").findViewById(R.id.button_addfriend).performClick();
		assertTrue(ServerRule.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void acceptingAFriendRequestMakesBothFriends() throws Exception {
		BaseVo.UserInfo lucy = user("lucy", 8);
		phones.askFriend(lucy, me);
		ActivityController<MainMenuActivityRadioBtn> menuScreen = phones.mainMenuScreen(me.getLandUserName());
		MainMenuActivityRadioBtn menu = menuScreen.get();
		FriendFragment friends = Phones.friendsTab(menu);
		TextView waiting = menu.findViewById(R.id.text_newfriendsnumber);
		assertTrue(ServerRule.waitFor(() -> waiting.getVisibility() == View.VISIBLE));
		assertEquals("1", waiting.getText().toString());
		menu.findViewById(R.id.relativelayout_newfindfriend).performClick();
		UserinfoActivity requests = next(menu, UserinfoActivity.class);
		menuScreen.pause().stop();
		ViewGroup list = requests.findViewById(R.id.xlistview);
		assertTrue(ServerRule.waitFor(() -> Phones.shown(list, R.id.textview_name).size() == 1));
		Button accept = Phones.row(list, R.id.textview_name, "lucy").findViewById(R.id.button_addfriend);
		assertEquals("接受", accept.getText().toString());
		accept.performClick();
		assertTrue(ServerRule.waitFor(() -> "已添加".equals(accept.getText().toString())));
		assertEquals("[lucy]", friendsOf(me).toString());
		assertEquals("[韩梅梅]", friendsOf(lucy).toString());
		// back on the main menu, the 好友 tab lists the new friend and no request waits
		menuScreen.restart().start().resume();
		assertTrue(ServerRule.waitFor(() -> waiting.getVisibility() == View.GONE));
		Phones.settle();
		assertEquals("[L, lucy]", Phones.shown(friends.eListView, R.id.name).toString());
	}

	// ---------- helpers ----------

	private BaseVo.UserInfo user(String nick, int school) throws Exception {
		return serverRule.register(String.valueOf(13900000000L + ++users), Phones.PASSWORD, BaseVo.UserInfo.newBuilder().setNickName(nick)
				.setSchoolId(school).setSchool("临沂大学").setSchoolDepartment("信息学院"));
	}

	private List<String> friendsOf(BaseVo.UserInfo user) {
		return nicks(phones.ask(5001, FriendVo.CmdFriendGet.newBuilder().setRequest(Phones.as(user)).build(), FriendVo.CmdFriendGet.parser()).getUserInfoList());
	}

	/** Whom the user's requests come from, as the server holds them. */
	private List<String> requestsOf(BaseVo.UserInfo user) {
		return nicks(phones.ask(5006, FriendVo.CmdGetFriendInfo.newBuilder().setRequest(Phones.as(user)).build(), FriendVo.CmdGetFriendInfo.parser())
				.getUserInfoList());
	}

	/** The user's phone tells the server where it is. */
	private BaseVo.UserInfo locate(BaseVo.UserInfo user, double lat) throws Exception {
		serverRule.post(5003, FriendVo.CmdNearPerson.newBuilder().setRequest(Phones.as(user))
				.setLocation(BaseVo.Location.newBuilder().setLat(lat + "").setLon(LON + "")).build());
		return user;
	}

	/** A hard jolt of the accelerometer, then the two seconds the screen waits before asking. */
	private static void shake(ShadowSensorManager sensors) {
		for (float x : new float[] { 0, 40 }) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] { x, 0, 9.8f })
					.setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0)).setTimestamp(System.nanoTime()).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	private void contact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	private static ProviderInfo providerInfo() {
		ProviderInfo info = new ProviderInfo();
		info.authority = Phone.CONTENT_URI.getAuthority();
		return info;
	}

	private MainMenuActivityRadioBtn mainMenu() {
		return phones.mainMenu(me.getLandUserName());
	}

	private static FindFriendsActivity hub(MainMenuActivityRadioBtn menu) {
		Phones.friendsTab(menu);
		menu.findViewById(R.id.relativelayout_findfriend).performClick();
		return next(menu, FindFriendsActivity.class);
	}

	private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
		from.findViewById(row).performClick();
		return next(from, screen);
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ShadowToast.reset();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static List<String> nicks(List<BaseVo.UserInfo> users) {
		List<String> nicks = new ArrayList<String>();
		for (BaseVo.UserInfo u : users) {
			nicks.add(u.getNickName());
		}
		return nicks;
	}

	/** The phone's contacts, as the device's contacts provider keeps them (names and numbers only). */
	public static class Contacts extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return Phone.CONTENT_ITEM_TYPE;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}

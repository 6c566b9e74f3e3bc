package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.quaronix.gbb.DeviceMedia;
import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.FirstPageVo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.maxwin.view.XListView;

/** Posting from the main menu's ArcMenu (the camera and the picture viewer on the way). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostJobsTest.DeviceGeocoder.class)
public class PostJobsTest {
	@Rule
	public ServerRule serverRule = new ServerRule();
	private final Phones phones = new Phones(serverRule);
	private BaseVo.UserInfo me, bob;

	@Before
	public void signUp() throws Exception {
		me = phones.register("13800000001", "李雷");
		bob = phones.register("13800000002", "韩梅梅");
		DeviceMedia.install();
	}

	/** The device's geocoder: every Geocoder names the one place it was told. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static Address place;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return place == null ? Collections.<Address>emptyList() : Collections.singletonList(place);
		}
	}

	/** The device gets a fix (and the geocoder its address). */
	private static void locate(double lat, double lon, String address) {
		DeviceGeocoder.place = new Address(Locale.CHINA);
		DeviceGeocoder.place.setAddressLine(0, address);
		Phones.deviceAt(lat, lon);
	}

	/** Two camera shots, an emoji, a label and the place; shown at once, stored with its pictures. */
	@Test
	public void postAStatusWithEmojiLabelPlaceAndPictures() throws Exception {
		locate(39.9, 116.3, "北京市海淀区");
		MainMenuActivityRadioBtn menu = phones.mainMenu("13800000001");
		Phones.arcItem(menu, 1);
		Intent open = shadowOf(menu).getNextStartedActivityForResult().intent;
		MsgSendActivty send = Robolectric.buildActivity(MsgSendActivty.class, open).setup().get();
		Phones.camera(send, 0xFFFF0000);
		send.findViewById(R.id.radiobutton0).performClick();
		Phones.camera(send, 0xFF00FF00);
		GridView photos = send.findViewById(R.id.gridviewphoto);
		assertEquals(3, photos.getAdapter().getCount());
		Bitmap first = ((BitmapDrawable) ((ImageView) photos.getAdapter().getView(0, null, photos).findViewById(R.id.image)).getDrawable()).getBitmap();
		assertTrue(Color.red(first.getPixel(5, 5)) > 0xF0);

		EditText text = send.findViewById(R.id.edittext);
		text.requestFocus();
		text.setText("今天天气好");
		send.findViewById(R.id.radiobutton2).performClick();
		assertEquals(View.VISIBLE, send.findViewById(R.id.linearlayout_icon).getVisibility());
		Gallery gallery = send.findViewById(R.id.gallery);
		GridView icons = gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.gridviewphoto);
		icons.performItemClick(null, 2, 0);
		assertEquals("今天天气好ffff002", text.getText().toString());

		send.findViewById(R.id.radiobutton3).performClick();
		GridView labels = gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.gridviewphoto);
		labels.getAdapter().getView(1, null, labels).findViewById(R.id.griditem_image).performClick();
		assertEquals("标签添加成功", ShadowToast.getTextOfLatestToast());
		labels.getAdapter().getView(1, null, labels).findViewById(R.id.griditem_image).performClick();
		assertEquals("此标签已添加", ShadowToast.getTextOfLatestToast());
		GridView chosen = send.findViewById(R.id.gridview_label);
		assertEquals(1, chosen.getAdapter().getCount());

		send.findViewById(R.id.title_right).performClick();
		assertTrue(send.isFinishing());
		shadowOf(menu).receiveResult(open, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		XListView list = menu.findViewById(R.id.fragemetn_firstpage_contentlist);
		assertEquals(1, Phones.rows(list));
		View row = Phones.row(list, 1);
		assertEquals("今天天气好ffff002", Phones.text(row, R.id.textview_descripton));
		assertEquals(2, ((GridView) row.findViewById(R.id.gridviewphoto)).getAdapter().getCount());

		assertTrue(ServerRule.waitFor(() -> phones.feed(bob).size() == 1));
		FirstPageVo.MsgInfoDetail post = phones.feed(bob).get(0);
		assertEquals("今天天气好ffff002", post.getContent());
		assertEquals(me.getUserId(), post.getSendUserId());
		assertEquals("2", post.getLabelType(0));
		assertEquals("39.9", post.getLocation().getLat());
		assertEquals("116.3", post.getLocation().getLon());
		assertEquals(2, post.getImageInfoCount());
		byte[] bytes = Phones.download(post.getImageInfo(0).getImageUrl());
		int pixel = BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(5, 5);
		assertTrue(Color.red(pixel) > 0xF0 && Color.green(pixel) < 0x10);
	}

	@Test
	public void checkInPostsWhereIAm() throws Exception {
		MainMenuActivityRadioBtn menu = phones.mainMenu("13800000001");
		locate(31.2, 121.5, "上海市徐汇区");
		Phones.arcItem(menu, 3);
		assertEquals("正在签到", ShadowToast.getTextOfLatestToast());
		XListView list = menu.findViewById(R.id.fragemetn_firstpage_contentlist);
		String text = "hi,我在上海市徐汇区,小伙伴快来找我呀！";
		assertEquals(text, Phones.text(Phones.row(list, 1), R.id.textview_descripton));
		assertTrue(ServerRule.waitFor(() -> phones.feed(bob).size() == 1));
		FirstPageVo.MsgInfoDetail post = phones.feed(bob).get(0);
		assertEquals(text, post.getContent());
		assertEquals("31.2", post.getLocation().getLat());
		assertEquals("121.5", post.getLocation().getLon());
	}

	/** The place switch turned off, and a check-in before the device knows its address: both still post. */
	@Test
	public void postsWithoutAPlace() throws Exception {
		MyApplication.address = "";
		MainMenuActivityRadioBtn menu = phones.mainMenu("13800000001");
		Phones.arcItem(menu, 3);
		assertEquals("获取位置信息失败，请稍候再试", ShadowToast.getTextOfLatestToast());
		assertTrue(ServerRule.waitFor(() -> phones.feed(bob).size() == 1));
		assertEquals("hi,我在,小伙伴快来找我呀！", phones.feed(bob).get(0).getContent());

		locate(39.9, 116.3, "北京市海淀区");
		Phones.arcItem(menu, 0);
		Intent open = shadowOf(menu).getNextStartedActivityForResult().intent;
		MsgSendActivty send = Robolectric.buildActivity(MsgSendActivty.class, open).setup().get();
		((EditText) send.findViewById(R.id.edittext)).setText("不告诉你我在哪");
		send.findViewById(R.id.myslipswitch).performClick();
		send.findViewById(R.id.title_right).performClick();
		shadowOf(menu).receiveResult(open, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		assertTrue(ServerRule.waitFor(() -> phones.feed(bob).size() == 2));
		FirstPageVo.MsgInfoDetail post = phones.feed(bob).get(0);
		assertEquals("不告诉你我在哪", post.getContent());
		assertEquals("", post.getLocation().getLat());
	}

	/** The post screen's emoji gallery starts a timer thread; closing the screen ends it. */
	@Test
	public void closingThePostScreenEndsItsGallerysTimer() throws Exception {
		MainMenuActivityRadioBtn menu = phones.mainMenu("13800000001");
		Set<Thread> before = timerThreads();
		Phones.arcItem(menu, 0);
		ActivityController<MsgSendActivty> send = Robolectric.buildActivity(MsgSendActivty.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup();
		Set<Thread> started = timerThreads();
		started.removeAll(before);
		assertEquals(1, started.size());
		send.pause().stop().destroy();
		Thread timer = started.iterator().next();
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	/** A camera cancelled: opened by the ArcMenu it closes the post screen, opened from the screen it keeps it. */
	@Test
	public void cancelTheCamera() throws Exception {
		MainMenuActivityRadioBtn menu = phones.mainMenu("13800000001");
		Phones.arcItem(menu, 0);
		MsgSendActivty send = Robolectric.buildActivity(MsgSendActivty.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
		send.findViewById(R.id.radiobutton0).performClick();
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(send.isFinishing());
		Phones.arcItem(menu, 1);
		send = Robolectric.buildActivity(MsgSendActivty.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(send.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(send).getResultCode());
	}

	/** A picture of the post screen, viewed and saved. */
	@Test
	public void viewAndSaveOnePicture() throws Exception {
		MainMenuActivityRadioBtn menu = phones.mainMenu("13800000001");
		Phones.arcItem(menu, 1);
		MsgSendActivty send = Robolectric.buildActivity(MsgSendActivty.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
		Phones.camera(send, Color.BLUE);
		GridView photos = send.findViewById(R.id.gridviewphoto);
		photos.performItemClick(null, 0, 0);
		Intent open = shadowOf(send).getNextStartedActivity();
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
		assertTrue(Color.blue(shown.getPixel(5, 5)) > 0xF0);
		photo.findViewById(R.id.title_right).performClick();
		Intent scan = shadowOf(photo.getApplication()).getBroadcastIntents().get(shadowOf(photo.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File saved = new File(scan.getData().getPath());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
		assertNotEquals("0_1_.jpg", saved.getName());
		assertEquals(new File(open.getStringExtra("imagepath")).length(), saved.length());
	}
}

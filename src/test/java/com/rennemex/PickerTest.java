package com.rennemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaronix.gbb.DeviceMedia;
import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.activity.MainMenuActivityRadioBtn;
import com.quaronix.gbb.activity.MsgSendActivty;
import com.quaronix.gbb.activity.MsgSendImActivty;
import com.quaronix.gbb.activity.Phones;
import com.quaronix.gbb.view.PullToRefreshListView2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListView;

/** The photo picker, as the post screen and the chat screen open it. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	@Rule
	public ServerRule serverRule = new ServerRule();
	private final Phones phones = new Phones(serverRule);

	@Before
	public void pictures() throws Exception {
		phones.register("13800000001", "李雷");
		DeviceMedia.install();
		for (int i = 1; i <= 10; i++) {
			DeviceMedia.addPicture("Camera", "IMG_" + i + ".jpg", 1700000000L + i, Color.RED);
		}
		DeviceMedia.addPicture("Screenshots", "shot.jpg", 1600000000L, Color.GREEN);
	}

	@Test
	public void pickPicturesForAPost() throws Exception {
		MainMenuActivityRadioBtn menu = phones.mainMenu("13800000001");
		Phones.arcItem(menu, 2);
		ActivityController<MsgSendActivty> post = Robolectric.buildActivity(MsgSendActivty.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup();
		MsgSendActivty send = post.pause().stop().get();
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(9, pick.getIntExtra(MainActivity.SELECT_MAX_NUM, 0));

		MainActivity albums = Robolectric.buildActivity(MainActivity.class, pick).setup().get();
		ListView folders = albums.findViewById(R.id.lvImageList);
		assertEquals(2, folders.getAdapter().getCount());
		View camera = folders.getAdapter().getView(0, null, folders);
		assertEquals("Camera", ((TextView) camera.findViewById(R.id.itemTxtImageName)).getText().toString());
		assertEquals("(10)", ((TextView) camera.findViewById(R.id.itemTxtImageInfo)).getText().toString());
		ImageView thumb = camera.findViewById(R.id.itemImgImageInfo);
		assertTrue(ServerRule.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable));
		assertEquals("(1)", ((TextView) folders.getAdapter().getView(1, null, folders).findViewById(R.id.itemTxtImageInfo)).getText().toString());

		folders.performItemClick(camera, 0, 0);
		Intent open = shadowOf(albums).getNextStartedActivityForResult().intent;
		PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, open).setup().get();
		GridView cells = grid.findViewById(R.id.photogridview);
		assertEquals(10, cells.getAdapter().getCount());

		cells.getAdapter().getView(0, null, cells).findViewById(R.id.griditem_image).performClick();
		Intent full = shadowOf(grid).getNextStartedActivityForResult().intent;
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, full).setup().get();
		android.widget.Gallery pages = gallery.findViewById(R.id.photo_gallery);
		assertTrue(((ImageView) pages.getSelectedView().findViewById(R.id.galleryitem_image)).getDrawable() instanceof BitmapDrawable);
		gallery.findViewById(R.id.galleryitem_photoselect).performClick();
		gallery.findViewById(R.id.galleryitem_return).performClick();
		shadowOf(grid).receiveResult(full, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		assertEquals("1", ((Button) grid.findViewById(R.id.griditem_sendNumber)).getText().toString());

		for (int i = 1; i < 10; i++) {
			cells.getAdapter().getView(i, null, cells).findViewById(R.id.griditem_imageSelect).performClick();
		}
		assertEquals("已达到可选择的最大数量", ShadowToast.getTextOfLatestToast());
		assertEquals("9", ((Button) grid.findViewById(R.id.griditem_sendNumber)).getText().toString());

		grid.findViewById(R.id.griditem_send).performClick();
		shadowOf(albums).receiveResult(open, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertTrue(albums.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
		shadowOf(send).receiveResult(pick, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		post.restart().resume();
		GridView photos = send.findViewById(R.id.gridviewphoto);
		assertEquals(View.VISIBLE, photos.getVisibility());
		assertEquals(9, photos.getAdapter().getCount());
		ImageView first = photos.getAdapter().getView(0, null, photos).findViewById(R.id.image);
		assertTrue(first.getDrawable() instanceof BitmapDrawable);

		shadowOf(send).clearNextStartedActivities();
		ShadowToast.reset();
		send.findViewById(R.id.radiobutton0).performClick();
		send.findViewById(R.id.radiobutton1).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("已达到可选图片的最大上限", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(send).getNextStartedActivity());
	}

	@Test
	public void pickAPictureForTheChat() throws Exception {
		phones.post(phones.register("13800000002", "韩梅梅"), "找我聊天");
		MainMenuActivityRadioBtn menu = phones.mainMenu("13800000001");
		XListView feed = menu.findViewById(R.id.fragemetn_firstpage_contentlist);
		assertTrue(ServerRule.waitFor(() -> feed.getAdapter().getCount() == 3));
		shadowOf(Looper.getMainLooper()).idle();
		feed.getChildAt(1).findViewById(R.id.linearlayout).performLongClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		MsgSendImActivty chat = Robolectric.buildActivity(MsgSendImActivty.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView talk = ((PullToRefreshListView2) chat.findViewById(R.id.contentlist)).getRefreshableView();
		int before = talk.getAdapter().getCount();
		shadowOf(chat).clearNextStartedActivities();
		chat.findViewById(R.id.sharepicture).performClick();
		chat.findViewById(R.id.bottomButton_layout).findViewById(R.id.radiobutton1).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(9, pick.getIntExtra(MainActivity.SELECT_MAX_NUM, 0));

		MainActivity albums = Robolectric.buildActivity(MainActivity.class, pick).setup().get();
		ListView folders = albums.findViewById(R.id.lvImageList);
		folders.performItemClick(folders.getAdapter().getView(1, null, folders), 1, 0);
		Intent open = shadowOf(albums).getNextStartedActivityForResult().intent;
		PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, open).setup().get();
		GridView cells = grid.findViewById(R.id.photogridview);
		cells.getAdapter().getView(0, null, cells).findViewById(R.id.griditem_imageSelect).performClick();
		grid.findViewById(R.id.griditem_send).performClick();
		shadowOf(albums).receiveResult(open, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		shadowOf(chat).receiveResult(pick, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		assertEquals(before + 1, talk.getAdapter().getCount());
		View bubble = talk.getAdapter().getView(talk.getAdapter().getCount() - 1, null, talk).findViewById(R.id.image_button);
		assertTrue(ServerRule.waitFor(() -> bubble.getBackground() instanceof BitmapDrawable));
		int pixel = ((BitmapDrawable) bubble.getBackground()).getBitmap().getPixel(5, 5);
		assertTrue(Color.green(pixel) > 0xF0 && Color.red(pixel) < 0x10);
	}
}

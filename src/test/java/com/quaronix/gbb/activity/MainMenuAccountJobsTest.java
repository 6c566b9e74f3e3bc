package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.quaronix.gbb.DeviceMedia;
import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.bean.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The portrait from MyFragment and the long presses the main menu offers 10000000001. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuAccountJobsTest {
	@Rule
	public ServerRule serverRule = new ServerRule();
	private final Phones phones = new Phones(serverRule);

	private MainMenuActivityRadioBtn mainMenu(String phone) throws Exception {
		phones.register(phone, "李雷");
		return phones.mainMenu(phone);
	}

	/** MyFragment's portrait offers 拍照 / 从相册选择; taps the item given. */
	private static void portraitFrom(MainMenuActivityRadioBtn main, int item) {
		main.findViewById(R.id.radioButton4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.myfragment_portrait).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void portraitPickedFromTheGalleryIsUploadedAndShown() throws Exception {
		DeviceMedia.install();
		MainMenuActivityRadioBtn main = mainMenu("13800000006");
		Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				DeviceMedia.addPicture("Camera", "me.jpg", 1700000000L, Color.BLUE));

		portraitFrom(main, 1);
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(ServerRule.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast())));

		String url = phones.login("13800000006", Phones.PASSWORD).getPortraitUrl();
		assertFalse(url.isEmpty());
		assertEquals(url, UserInfo.getInstance(false).portrait_url);
		ImageView portrait = (ImageView) main.findViewById(R.id.myfragment_portrait);
		assertTrue(ServerRule.waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 64));
	}

	@Test
	public void portraitFromTheCameraGoesUpTooAMissingPictureIsRefused() throws Exception {
		DeviceMedia.install();
		MainMenuActivityRadioBtn main = mainMenu("13800000006");
		portraitFrom(main, 1);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		assertEquals("没有找到图片", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserInfo.getInstance(false).portrait_url);

		portraitFrom(main, 0);
		// the camera writes the file behind the row its output became
		Phones.camera(main, Color.BLUE);
		assertTrue(ServerRule.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(UserInfo.getInstance(false).portrait_url.isEmpty());
	}

	@Test
	public void longPressOnTheFirstTabSharesTheAppFor10000000001() throws Exception {
		MainMenuActivityRadioBtn main = mainMenu("10000000001");
		assertTrue(main.findViewById(R.id.radioButton0).performLongClick());
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("选择分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("app.apk"));
	}

	@Test
	public void longPressOnTheFriendsTabOpensTheLogFor10000000001() throws Exception {
		MainMenuActivityRadioBtn main = mainMenu("10000000001");
		assertTrue(main.findViewById(R.id.radioButton3).performLongClick());
		Intent log = shadowOf(main).getNextStartedActivity();
		assertEquals(LogActivity.class.getName(), log.getComponent().getClassName());
		assertTrue(log.getBooleanExtra("my", false));
		LogActivity screen = Robolectric.buildActivity(LogActivity.class, log).setup().get();
		// MyApplication and the main menu have written to the log
		String shown = Phones.text(screen, R.id.textview_opteration);
		assertTrue(shown, shown.contains("MainMenuActivity被创建"));
	}

	/** The badge and exit broadcasts reach the main menu only while it lives. */
	@Test
	public void aDestroyedMainMenuNoLongerHearsItsBroadcasts() throws Exception {
		phones.register("13800000006", "李雷");
		ActivityController<MainMenuActivityRadioBtn> screen = phones.mainMenuScreen("13800000006");
		assertEquals(1, menuReceivers());
		screen.pause().stop().destroy();
		assertEquals(0, menuReceivers());
	}

	private static int menuReceivers() {
		int count = 0;
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.yjr.communicate.updatemenu"))) {
			if (receiver.getClass().getEnclosingClass() == MainMenuActivityRadioBtn.class) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void otherAccountsGetNoLongPressJobs() throws Exception {
		MainMenuActivityRadioBtn main = mainMenu("13800000006");
		assertFalse(main.findViewById(R.id.radioButton0).performLongClick());
		assertFalse(main.findViewById(R.id.radioButton3).performLongClick());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}

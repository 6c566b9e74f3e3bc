package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.ExternalVo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Job 6 (portrait from MyFragment) and jobs 52, 53 (the long presses the main menu offers 10000000001). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuAccountJobsTest {
	@Rule
	public ServerRule serverRule = new ServerRule();

	private MainMenuActivityRadioBtn mainMenu(String phone) throws Exception {
		serverRule.register(phone, "secret6", BaseVo.UserInfo.newBuilder().setNickName("李雷"));
		return Robolectric.buildActivity(MainMenuActivityRadioBtn.class, serverRule.signIn(phone, "secret6")).setup().get();
	}

	/** MyFragment's portrait offers 拍照 / 从相册选择; returns the request the picked item starts. */
	private ShadowActivity.IntentForResult portraitFrom(MainMenuActivityRadioBtn main, int item) {
		main.findViewById(R.id.radioButton4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.myfragment_portrait).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** A small JPEG on the card, as the camera or the gallery leaves it. */
	private static void writePicture(OutputStream out) throws Exception {
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		try (OutputStream o = out) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	@Test
	public void portraitPickedFromTheGalleryIsUploadedAndShown() throws Exception {
		Robolectric.buildContentProvider(MediaRows.class).create(MediaStore.AUTHORITY);
		MainMenuActivityRadioBtn main = mainMenu("13800000006");
		File picture = new File(main.getExternalFilesDir(null), "me.jpg");
		writePicture(new FileOutputStream(picture));
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, picture.getPath());
		Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

		ShadowActivity.IntentForResult gallery = portraitFrom(main, 1);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(ServerRule.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast())));

		String url = ExternalVo.CmdLogin.parseFrom(serverRule.post(1001, ExternalVo.CmdLogin.newBuilder()
				.setLandUserName("13800000006").setLandPassWord("secret6").build())).getUserInfo().getPortraitUrl();
		assertFalse(url.isEmpty());
		assertEquals(url, UserInfo.getInstance(false).portrait_url);
		ImageView portrait = (ImageView) main.findViewById(R.id.myfragment_portrait);
		assertTrue(ServerRule.waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 64));
	}

	@Test
	public void portraitFromTheCameraGoesUpTooAMissingPictureIsRefused() throws Exception {
		MediaRows media = Robolectric.buildContentProvider(MediaRows.class).create(MediaStore.AUTHORITY).get();
		MainMenuActivityRadioBtn main = mainMenu("13800000006");
		ShadowActivity.IntentForResult gallery = portraitFrom(main, 1);
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		assertEquals("没有找到图片", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserInfo.getInstance(false).portrait_url);

		ShadowActivity.IntentForResult camera = portraitFrom(main, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera writes the file behind the row its output became
		writePicture(new FileOutputStream(media.path(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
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
		String shown = ((TextView) screen.findViewById(R.id.textview_opteration)).getText().toString();
		assertTrue(shown, shown.contains("MainMenuActivity被创建"));
	}

	@Test
	public void otherAccountsGetNoLongPressJobs() throws Exception {
		MainMenuActivityRadioBtn main = mainMenu("13800000006");
		assertFalse(main.findViewById(R.id.radioButton0).performLongClick());
		assertFalse(main.findViewById(R.id.radioButton3).performLongClick());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** The device's media store for these tests: a row is a picture's file; the camera's file:// output becomes a row. */
	public static class MediaRows extends ContentProvider {
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		private Uri add(String path) {
			paths.add(path);
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return add(values.getAsString(MediaStore.Images.Media.DATA));
		}

		/** MediaStore.scanFile: the camera's output file gets a row. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		String path(Uri uri) {
			int id = Integer.parseInt(uri.getLastPathSegment());
			return id <= paths.size() ? paths.get(id - 1) : null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if (path(uri) != null) {
				rows.addRow(new Object[] { path(uri) });
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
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

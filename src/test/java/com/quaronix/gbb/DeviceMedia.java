// Test stand-in for the device's media store (the "media" provider): picture rows in SQLite, real picture files,
// thumbnails decoded from the file; scan_file enters a file and answers its content uri.
package com.quaronix.gbb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class DeviceMedia extends ContentProvider {
	private static DeviceMedia installed;
	private SQLiteDatabase db;

	/** Puts the media store on the device. */
	public static void install() {
		if (installed != null) {
			installed.db.close();
		}
		installed = Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	/** A small JPEG (64 x 48) in the colour given, as a camera or the gallery leaves one. */
	public static byte[] jpeg(int color) {
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Writes that JPEG to the path (making its folders). */
	public static File jpeg(String path, int color) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), jpeg(color));
		return file;
	}

	/** A picture taken at the time given (seconds), in a folder of the card; returns its _ID. */
	public static long addPicture(String folder, String name, long dateAdded, int color) throws IOException {
		File file = jpeg(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/" + folder + "/" + name, color);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.SIZE, file.length());
		row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
		// the device's thumbnailer: the micro thumbnail is the picture itself, decoded
		ShadowMediaStore.setStubBitmapForThumbnails(BitmapFactory.decodeFile(file.getPath()));
		return id;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, date_added INTEGER, mime_type TEXT)");
		return true;
	}

	/** The file a media uri stands for (a capture intent's output, once the device has scanned it). */
	public static String path(Uri uri) {
		try (Cursor row = installed.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			row.moveToFirst();
			return row.getString(0);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getLastPathSegment().matches("\\d+")) {
			return db.query("images", projection, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, null);
		}
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	/** scan_file: the file (arg) enters the store; the answer names its uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle answer = new Bundle();
		if ("scan_file".equals(method)) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.MediaColumns.DATA, arg);
			answer.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), db.insert("images", null, row)));
		}
		return answer;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("images", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("images", values, selection, selectionArgs);
	}
}

/*
 * Stand-in for Android's media provider (MediaStore), which Robolectric does not have. It answers
 * queries on content://media/.../images/media by listing the image files that are really on the
 * emulated external storage, with the columns _data, mime_type and date_modified, through an
 * in-memory SQLite table so that any selection and sort order work as on a device.
 * The start (and tests) register it for the authority "media".
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class MediaProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, " + MediaStore.Images.Media.DATA + " TEXT, "
				+ MediaStore.Images.Media.MIME_TYPE + " TEXT, " + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER)");
		scan(db, Environment.getExternalStorageDirectory());
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	// 递归列出目录中的图片文件
	private void scan(SQLiteDatabase db, File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				scan(db, f);
				continue;
			}
			String name = f.getName().toLowerCase();
			String ext = name.substring(name.lastIndexOf('.') + 1);
			String mime = null;
			if (ext.equals("jpg") || ext.equals("jpeg")) {
				mime = "image/jpeg";
			} else if (ext.equals("png") || ext.equals("gif") || ext.equals("webp") || ext.equals("bmp")) {
				mime = "image/" + ext;
			}
			if (mime != null) {
				ContentValues v = new ContentValues();
				v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
				v.put(MediaStore.Images.Media.MIME_TYPE, mime);
				v.put(MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
				db.insert("images", null, v);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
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

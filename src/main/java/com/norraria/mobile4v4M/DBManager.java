/*
 * Keeps one SQLite table of pending downloads behind static methods. The constructor opens the
 * shared helper and database, and every static method then uses that handle, so a DBManager must
 * be constructed before any of them is called. Rows are keyed by the unique full task URL string,
 * which inserts, pause updates and removals match on. The file-manager checks match by file name
 * and stored local path instead.
 */
package com.norraria.mobile4v4M;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norraria.mDownload.services.StorageTarget;
import com.norraria.mDownload.utils.Const;
import com.norraria.mDownload.utils.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The table of unfinished downloads. A row is written when a task starts (or is put aside while
 * waiting for Wi-Fi) and removed when it finishes or is deleted, so what is left is what the
 * download service restores when it starts again. The pause column holds Const.PAUSE_TRUE or
 * Const.PAUSE_FALSE.
 */
public class DBManager {

	private static final String DB_NAME = "norraria_down.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "downfile";

	/**
	 * Static, so all instances and the static methods share one helper and one open database.
	 */
	private static DBHelper helper;
	private static SQLiteDatabase db;

	public DBManager(Context context) {
		Context appContext = context.getApplicationContext();
		// Builds a new helper only when none exists or the existing one belongs to another
		// application context. Using the application context keeps the helper from holding an
		// Activity.
		if (helper == null || helper.context != appContext) helper = new DBHelper(appContext);
		// db is assigned again on every construction. getWritableDatabase returns the helper's
		// already open database when there is one.
		db = helper.getWritableDatabase();
	}

	private static class DBHelper extends SQLiteOpenHelper {
		final Context context;

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The UNIQUE url lets a second insert of the same task be ignored. AUTOINCREMENT _id
			// records the insertion order that selectAll sorts by.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "url TEXT UNIQUE NOT NULL, fold TEXT, name TEXT, localpath TEXT, pause TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Records a task from the map TextUtils.getFTPurl made. The record string is put together
	 * again in setFTPurl's order, so it equals the task's URL. A record already there keeps its
	 * pause mark.
	 */
	public static void insertDownFileDB(HashMap<String, String> urlHashMap) {
		// Joins nine fields with "::", for example "h::21::u::p::f::n::e::100::/a". A missing key
		// appears as the text "null".
		String url = urlHashMap.get(TextUtils.KEY_IP) + "::" + urlHashMap.get(TextUtils.KEY_PORT) + "::"
				+ urlHashMap.get(TextUtils.KEY_USER) + "::" + urlHashMap.get(TextUtils.KEY_PASS) + "::"
				+ urlHashMap.get(TextUtils.KEY_FILE) + "::" + urlHashMap.get(TextUtils.KEY_NAME) + "::"
				+ urlHashMap.get(TextUtils.KEY_EXT) + "::" + urlHashMap.get(TextUtils.KEY_SIZE) + "::"
				+ urlHashMap.get(TextUtils.KEY_FOLDER);

		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("fold", urlHashMap.get(TextUtils.KEY_FOLDER));
		values.put("name", urlHashMap.get(TextUtils.KEY_NAME));
		// localpath is fixed at insert time from the current StorageTarget.FILE_ROOT. A later
		// change of root does not rewrite existing rows.
		values.put("localpath", new File(StorageTarget.FILE_ROOT + urlHashMap.get(TextUtils.KEY_FOLDER),
				urlHashMap.get(TextUtils.KEY_NAME)).getPath());
		values.put("pause", Const.PAUSE_FALSE);
		// When the url already exists, this returns -1 instead of throwing.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public static void removeDownData(String url) {
		// Deleting a url with no row changes nothing and is not an error.
		db.delete(TABLE, "url = ?", new String[] { url });
	}

	/** Every unfinished download, oldest first. */
	public static List<String> selectAll() {
		List<String> urls = new ArrayList<String>();
		Cursor cursor = db.query(TABLE, new String[] { "url" }, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				urls.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return urls;
	}

	public static boolean isPaused(String url) {
		Cursor cursor = db.query(TABLE, new String[] { "pause" }, "url = ?", new String[] { url }, null, null, null);
		try {
			// A url with no row counts as not paused, as does any pause value other than
			// Const.PAUSE_TRUE.
			return cursor.moveToFirst() && Const.PAUSE_TRUE.equals(cursor.getString(0));
		} finally {
			cursor.close();
		}
	}

	public static void setPause(String url, boolean isPause) {
		ContentValues values = new ContentValues();
		values.put("pause", isPause ? Const.PAUSE_TRUE : Const.PAUSE_FALSE);
		// Changes nothing when the url has no row, and never creates one.
		db.update(TABLE, values, "url = ?", new String[] { url });
	}

	public static void setAllSetPause(boolean isPause) {
		ContentValues values = new ContentValues();
		values.put("pause", isPause ? Const.PAUSE_TRUE : Const.PAUSE_FALSE);
		// A null where clause updates every row.
		db.update(TABLE, values, null, null);
	}

	/**
	 * Whether the file at filePath is the target of an unfinished download. isRootDir says the
	 * file lies directly in the storage root, where only downloads whose folder is the root ("/"
	 * or "") can be.
	 */
	public static boolean isOnDowning(String filePath, boolean isRootDir) {
		File file = new File(filePath);
		// The query narrows only by bare file name. The path comparison below decides, so
		// same-named files in other folders do not match.
		Cursor cursor = db.query(TABLE, new String[] { "fold", "localpath" }, "name = ?",
				new String[] { file.getName() }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				String fold = cursor.getString(0);
				// In root mode, rows whose folder is a subfolder are skipped, because a same-named
				// file there is a different file.
				if (isRootDir && !(fold == null || fold.equals("") || fold.equals("/"))) continue;
				// Both sides go through File.getPath, which drops duplicate separators, so
				// "/r//a/x.mp4" equals "/r/a/x.mp4".
				if (new File(cursor.getString(1)).getPath().equals(file.getPath())) return true;
			}
		} finally {
			cursor.close();
		}
		return false;
	}

	/** Whether any unfinished download lies inside the folder, at any depth. */
	public static boolean isOnDowningFolder(String folderPath) {
		// The trailing separator stops a sibling with a longer name from matching. Folder /r/a
		// gives prefix "/r/a/", so /r/ab/x.mp4 is not inside it.
		String prefix = new File(folderPath).getPath() + File.separator;
		Cursor cursor = db.query(TABLE, new String[] { "localpath" }, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				if (cursor.getString(0).startsWith(prefix)) return true;
			}
		} finally {
			cursor.close();
		}
		return false;
	}
}

/*
 * Keeps one row per uid, holding the XinydUser fields with the session and tp users as JSON text.
 * Every call opens the database, does one operation and closes it again. All public methods
 * synchronize on the class, so calls in this process never overlap, and updateUserTpAccount reads
 * and rewrites a row under one lock.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravalio.platform.android.model.LoginSession;
import com.bravalio.platform.android.model.XinydUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users logged in on this device, newest login last, kept in SQLite.
 */
public class UserDBManager {
	private static final String TABLE = "xinyd_users";

	private static SQLiteDatabase open(Context context) {
		// A new helper on each call; onCreate builds the table the first time the file is opened.
		return new SQLiteOpenHelper(context.getApplicationContext(), "xinyd_users.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, session TEXT, user_type INTEGER, tp_users TEXT, last_login_time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static synchronized void insertUser(Context context, XinydUser user) {
		ContentValues values = new ContentValues();
		values.put("uid", user.getUserId());
		values.put("session", user.getSession().toJson());
		values.put("user_type", user.getUserType());
		values.put("tp_users", user.getTpUsers().toString());
		values.put("last_login_time", user.getLastLoginTime());
		SQLiteDatabase db = open(context);
		// uid is the primary key, so saving a known uid replaces its whole row.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public static synchronized void deleteUser(Context context, String uid) {
		SQLiteDatabase db = open(context);
		db.delete(TABLE, "uid = ?", new String[]{uid});
		db.close();
	}

	/**
	 * Stores the account (JSON from XinydUser.getTpUser) under its tp type for the user.
	 */
	public static synchronized void updateUserTpAccount(Context context, String uid, String tpType, String tpUser) {
		// Calling getUser and insertUser from here works because the class lock is reentrant.
		XinydUser user = getUser(context, uid);
		if (user == null) {
			return;
		}
		try {
			JSONObject tpUsers = user.getTpUsers();
			if (tpUser == null) {
				// tpType must be the string key XinydUser uses, such as "2"; a null tpUser removes
				// that account.
				tpUsers.remove(tpType);
			} else {
				tpUsers.put(tpType, new JSONObject(tpUser));
			}
			insertUser(context, user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static synchronized XinydUser getUser(Context context, String uid) {
		return query(context, "uid = ?", new String[]{uid});
	}

	/**
	 * The user who logged in last, or null.
	 */
	public static synchronized XinydUser getLastLoginUser(Context context) {
		return query(context, null, null);
	}

	private static XinydUser query(Context context, String selection, String[] args) {
		SQLiteDatabase db = open(context);
		// Newest last_login_time first, limit 1: with no selection this is the latest login
		// overall, and by uid it is that user's single row, if there is one.
		Cursor c = db.query(TABLE, null, selection, args, null, null, "last_login_time DESC", "1");
		XinydUser user = null;
		if (c.moveToFirst()) {
			user = new XinydUser();
			user.setUserId(c.getString(c.getColumnIndexOrThrow("uid")));
			user.setSession(LoginSession.fromJson(c.getString(c.getColumnIndexOrThrow("session"))));
			user.setUserType(c.getInt(c.getColumnIndexOrThrow("user_type")));
			try {
				// A row with unreadable tp_users keeps the empty object a new XinydUser starts
				// with; an unreadable session becomes an empty one through fromJson.
				user.setTpUsers(new JSONObject(c.getString(c.getColumnIndexOrThrow("tp_users"))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			user.setLastLoginTime(c.getLong(c.getColumnIndexOrThrow("last_login_time")));
		}
		c.close();
		db.close();
		return user;
	}
}

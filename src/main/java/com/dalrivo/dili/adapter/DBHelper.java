/*
 * Records which courses were viewed and which were bought, in one SQLite table. A single helper
 * per application context opens the database on demand. The queries hand back open cursors, and
 * the two writers use SQL conflict clauses so that a bought course is never turned back into one
 * that was only viewed.
 */
package com.dalrivo.dili.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrivo.dili.entry.LookedCourse;

/**
 * The courses viewed on this phone: one row per course, isbuy 1 once it is bought.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper instance;
	private final Context context;

	private DBHelper(Context context) {
		super(context, "dili.db", null, 1);
		this.context = context;
	}

	public static synchronized DBHelper getInstance(Context context) {
		// Keyed to the application context: a different application context gets a fresh helper
		// instead of one bound to the old one.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// courseid is the primary key, so each course has at most one row, and the inserts below
		// rely on that for their conflict clauses.
		db.execSQL("CREATE TABLE course (courseid TEXT PRIMARY KEY, isbuy INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor getBuyCourse() {
		// The caller owns the returned cursor and should close it; "1" selects the bought courses
		// and "0" below selects the viewed ones.
		return getReadableDatabase().rawQuery("SELECT courseid FROM course WHERE isbuy = ?", new String[] { "1" });
	}

	public Cursor getLookedCourse() {
		return getReadableDatabase().rawQuery("SELECT courseid FROM course WHERE isbuy = ?", new String[] { "0" });
	}

	/** Adds a viewed course; a bought one is marked bought, a viewed one keeps its row as it is. */
	public void insertLookedCourse(LookedCourse lookedCourse) {
		// An isBuy of 1 uses REPLACE, turning an existing viewed row into a bought one; any other
		// value uses IGNORE and leaves an existing row alone. Example: with row (12, 1) stored,
		// inserting course 12 with isBuy 0 changes nothing and 12 stays bought.
		getWritableDatabase().execSQL("INSERT OR " + (lookedCourse.getIsBuy() == 1 ? "REPLACE" : "IGNORE")
				+ " INTO course (courseid, isbuy) VALUES (?, ?)",
				new Object[] { lookedCourse.getCourseId(), lookedCourse.getIsBuy() });
	}

	/** Marks the course bought. */
	public void updateIslisten(String courseId) {
		// Creates the row when the course was never viewed.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO course (courseid, isbuy) VALUES (?, 1)",
				new Object[] { courseId });
	}
}

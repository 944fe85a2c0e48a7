/*
 * Checks the app's database schema on a new install and on databases left at older versions.
 * olderDatabase writes the file directly with SQLiteDatabase and stamps a version on it. The next
 * Phone.rows opens RandomReminderStore on that file, which brings it to version 5 before the query
 * runs. columns lists a table's columns in declaration order.
 */
package com.appspot.sohguanh.RandomReminderAd;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private static final List<String> TIME_RANGE_COLUMNS = Arrays.asList("START_TIME_MIN", "END_TIME_MIN", "RANDOM_X", "REPEAT_NEXT_24HR",
			"RINGTONE", "VIBRATE", "REMINDER_NAME", "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN", "BLINK_ON", "BLINK_COLOR");

	private static List<String> columns(String table) {
		return Phone.rows("select name from pragma_table_info('" + table + "') order by cid");
	}

	/** Leaves a database of an older version, as an earlier release of the app wrote it. */
	private static void olderDatabase(int version, String... sql) {
		// Deleting first lets each call start from a new file, even twice in the same test.
		Phone.app().deleteDatabase("RandomReminderAd.db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Phone.app().getDatabasePath("RandomReminderAd.db"), null);
		db.execSQL("CREATE TABLE alarm (NEXT_ACTIVE TEXT, ITERATION INTEGER, ALARM_DATE NUMERIC NOT NULL)");
		db.execSQL("CREATE TABLE app_widgets (WIDGET_ID NUMERIC PRIMARY KEY NOT NULL)");
		db.execSQL("INSERT INTO alarm VALUES ('Y', 0, 545)");
		db.execSQL("INSERT INTO app_widgets VALUES (7)");
		for (String statement : sql) db.execSQL(statement);
		db.setVersion(version);
		db.close();
	}

	@Test
	public void aNewInstallCreatesTheThreeTablesAtVersionFive() {
		// android_metadata is left out because Android adds it to every database it opens.
		assertEquals(Arrays.asList("alarm", "app_widgets", "time_range"),
				Phone.rows("select name from sqlite_master where type='table' and name <> 'android_metadata' order by name"));
		assertEquals(Arrays.asList("IDX_1", "IDX_3"), Phone.rows("select name from sqlite_master where type='index' and name like 'IDX%' order by name"));
		assertEquals(TIME_RANGE_COLUMNS, columns("time_range"));
		assertEquals(Arrays.asList("5"), Phone.rows("pragma user_version"));
	}

	@Test
	public void versionsOneAndTwoAreUpgradedKeepingTheirRows() {
		// Version 1 has no time_range table, so the upgrade creates it with all 16 columns while
		// the alarm and app_widgets rows survive.
		olderDatabase(1);
		assertEquals(TIME_RANGE_COLUMNS, columns("time_range"));
		assertEquals(Arrays.asList("Y 0 545"), Phone.rows("select * from alarm"));
		assertEquals(Arrays.asList("7"), Phone.rows("select * from app_widgets"));

		olderDatabase(2, "CREATE TABLE time_range (START_TIME_MIN INTEGER, END_TIME_MIN INTEGER, RANDOM_X INTEGER, REPEAT_NEXT_24HR INTEGER, RINGTONE TEXT, VIBRATE INTEGER)",
				"INSERT INTO time_range VALUES (540, 600, 3, 1, 'bell', 1)");
		assertEquals(TIME_RANGE_COLUMNS, columns("time_range"));
		// The ten columns added by the upgrade read null in the row that was already there.
		assertEquals(Arrays.asList("540 600 3 1 bell 1 null null null null null null null null null null"), Phone.rows("select * from time_range"));
		assertEquals(Arrays.asList("Y 0 545"), Phone.rows("select * from alarm"));
		assertEquals(Arrays.asList("5"), Phone.rows("pragma user_version"));
	}
}

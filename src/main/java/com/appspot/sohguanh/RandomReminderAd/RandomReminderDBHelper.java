/*
 * Opens or creates the SQLite file RandomReminderAd.db at schema version 5. It holds three tables:
 * alarm, indexed on NEXT_ACTIVE; app_widgets, keyed by widget id; and time_range, indexed on
 * START_TIME_MIN. On a fresh install, onCreate builds the current schema directly. For an older
 * file, onUpgrade runs version-gated steps in ascending order until its columns match
 * DB_TABLE_CREATE_3.
 */
package com.appspot.sohguanh.RandomReminderAd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RandomReminderDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "RandomReminderAd.db";
    /**
     * Raising this value requires a matching step in onUpgrade and the same columns in
     * DB_TABLE_CREATE_3, so that fresh and upgraded databases end up alike.
     */
    private static final int DATABASE_VERSION = 5;  
    public static final String TABLE_NAME = "alarm";
    public static final String TABLE_NAME_2 = "app_widgets";
    public static final String TABLE_NAME_3 = "time_range";
    
    private static final String DB_TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + 
                                                  " (NEXT_ACTIVE TEXT, ITERATION INTEGER, ALARM_DATE NUMERIC NOT NULL);"; 

    /**
     * Because WIDGET_ID is the primary key, inserting the same widget id twice fails with a
     * constraint error.
     */
    private static final String DB_TABLE_CREATE_2 = "CREATE TABLE " + TABLE_NAME_2 + 
                                                  " (WIDGET_ID NUMERIC PRIMARY KEY NOT NULL);"; 

    private static final String DB_TABLE_CREATE_3 = "CREATE TABLE " + TABLE_NAME_3 + 
            									  " (START_TIME_MIN INTEGER, END_TIME_MIN INTEGER, RANDOM_X INTEGER, REPEAT_NEXT_24HR INTEGER, RINGTONE TEXT, " +
                                                  "VIBRATE INTEGER , REMINDER_NAME TEXT, MON INTEGER , TUE INTEGER , WED INTEGER , THU INTEGER , " +
                                                  "FRI INTEGER , SAT INTEGER , SUN INTEGER , BLINK_ON INTEGER , BLINK_COLOR INTEGER);"; 

    private static final String DB_INDEX_CREATE = "CREATE INDEX IDX_1 ON " + TABLE_NAME + " (NEXT_ACTIVE);";

    private static final String DB_INDEX_CREATE_3 = "CREATE INDEX IDX_3 ON " + TABLE_NAME_3 + " (START_TIME_MIN);";
    
	public RandomReminderDBHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override	
	public void onCreate(SQLiteDatabase db) {
		// Each index statement runs after its own table is created, because CREATE INDEX fails on
		// a table that doesn't exist yet.
		db.execSQL(DB_TABLE_CREATE);
		db.execSQL(DB_INDEX_CREATE);
		db.execSQL(DB_TABLE_CREATE_2);
        db.execSQL(DB_TABLE_CREATE_3);
		db.execSQL(DB_INDEX_CREATE_3);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Returning here is required, because the ALTER statements below would add columns that
	    // already exist, and SQLite rejects a duplicate column.
	    if (oldVersion < 2) {
            db.execSQL(DB_TABLE_CREATE_3);
            db.execSQL(DB_INDEX_CREATE_3);
            // The new table already has every later column
            return;
	    }
	    // These checks are independent ifs rather than else-ifs, so the steps add up; for example,
	    // oldVersion 3 runs only the version 4 and version 5 blocks.
	    if (oldVersion < 3) {
	    	// Added REMINDER_NAME column
            db.execSQL("ALTER TABLE " + TABLE_NAME_3 + " ADD COLUMN REMINDER_NAME TEXT");	    	
	    }
        if (oldVersion < 4) {
        	// Added MON, TUE, WED, THU, FRI, SAT, SUN column
            db.execSQL("ALTER TABLE " + TABLE_NAME_3 + " ADD COLUMN MON INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME_3 + " ADD COLUMN TUE INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME_3 + " ADD COLUMN WED INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME_3 + " ADD COLUMN THU INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME_3 + " ADD COLUMN FRI INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME_3 + " ADD COLUMN SAT INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME_3 + " ADD COLUMN SUN INTEGER");
        }
        // No DEFAULT is given, so existing rows get NULL in each added column, here and in the
        // earlier ALTER steps.
        if (oldVersion < 5) {
        	// Added BLINK_ON, BLINK_COLOR field
            db.execSQL("ALTER TABLE " + TABLE_NAME_3 + " ADD COLUMN BLINK_ON INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_NAME_3 + " ADD COLUMN BLINK_COLOR INTEGER");
        }

	}
	
}

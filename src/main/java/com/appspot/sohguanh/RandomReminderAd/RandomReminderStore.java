/*
 * Keeps reminder settings in two places: one reminder held as fixed keys in SharedPreferences, and
 * rows in three SQLite tables (alarm, app_widgets, time_range) opened through
 * RandomReminderDBHelper. Reads go through a readable handle and writes through a writable handle,
 * both taken from the same helper in the constructor. Each write first checks that the writable
 * handle is open and not read-only, and otherwise returns a sentinel: 0 for delete and update, -1
 * for insert. Callers build the store, use it, then call close(), which shuts both handles and the
 * helper.
 */
package com.appspot.sohguanh.RandomReminderAd;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Map;

public class RandomReminderStore
{
	/**
	 * Preferences store for the single reminder read and written by getFromStore and putToStore;
	 * its editor below is created once and reused, so staged puts build up until writeToDisk
	 * commits them.
	 */
	private SharedPreferences m_appInfo;
	private SharedPreferences.Editor m_appInfoEditor;
	private RandomReminderDBHelper m_sqlHelper;
	/**
	 * Both handles come from the one helper; queries use m_dbRead, while every insert, update and
	 * delete uses m_dbWrite.
	 */
	private SQLiteDatabase m_dbRead;
	private SQLiteDatabase m_dbWrite;
	private Map<String, ?> m_mapAppInfo;
	
	private static String TAG = "RandomReminderStore";
	
	/**
	 * The editor is taken before the try, so the preference methods still work if opening the
	 * database throws.
	 */
	public RandomReminderStore (SharedPreferences prefs, Context context)
	{
		m_appInfo = prefs;
		m_appInfoEditor = m_appInfo.edit();
		try
		{
			m_sqlHelper = new RandomReminderDBHelper(context);
			m_dbRead = m_sqlHelper.getReadableDatabase();
			m_dbWrite = m_sqlHelper.getWritableDatabase();
		}
		catch(SQLiteException ex)
		{
			//--- database could not be opened; handles stay unset
		}
	}
	
	/**
	 * Reports true only when both handles are open; after close() it reports false.
	 */
	public boolean isOpen()
	{
		return (m_dbWrite.isOpen() && m_dbRead.isOpen());
	}
	
	/**
	 * Writable handle first, then readable, then the helper; afterwards the write methods see a
	 * closed handle and return their sentinel instead of touching the table.
	 */
	public void close()
	{
		m_dbWrite.close();
		m_dbRead.close();
		m_sqlHelper.close();
	}
	
	/**
	 * The caller owns the returned cursor and must close it, as getStore3MaxRowId does.
	 */
	public Cursor getFromStoreRawQuery(String sql, String[] selectionArgs)
	{
		return m_dbRead.rawQuery(sql, selectionArgs);
	}
	
	/**
	 * Returns the number of deleted rows, so 0 means either that nothing matched or that the
	 * database was not writable; a null whereClause removes every row.
	 */
	public int deleteFromAlarmStore(String whereClause, String[] whereArgs)
	{
		int retnCode = 0;
		if(m_dbWrite.isOpen() && !m_dbWrite.isReadOnly())
			retnCode = m_dbWrite.delete("alarm", whereClause, whereArgs);
		return retnCode;
	}
	
	/**
	 * Only NEXT_ACTIVE is written, so the other alarm columns of the matched rows keep their
	 * values.
	 */
	public int updateToAlarmStore(AlarmNode node, String whereClause, String[] whereArgs)
	{
		int retnCode = 0;
		if(m_dbWrite.isOpen() && !m_dbWrite.isReadOnly())
		{
			ContentValues values = new ContentValues();
    		values.put("NEXT_ACTIVE", node.m_nextActive);

    		retnCode = m_dbWrite.update("alarm", values, whereClause, whereArgs);
		}
		return retnCode;
	}
	
	/**
	 * Returns the new row id; -1 can mean either that the handle was not writable or that
	 * SQLiteDatabase.insert failed.
	 */
	public long putToAlarmStore(AlarmNode node)
	{
		long retnCode = -1;
		if(m_dbWrite.isOpen() && !m_dbWrite.isReadOnly())
		{
			ContentValues values = new ContentValues();
    		values.put("NEXT_ACTIVE", node.m_nextActive);
    		values.put("ITERATION", new Integer(node.m_iteration));
    		values.put("ALARM_DATE", new Long(node.m_alarmDate));

    		retnCode = m_dbWrite.insert("alarm", null, values);    		
		}
		return retnCode;
	}
	
	public int deleteFromAppWidget(String whereClause, String[] whereArgs)
	{
		int retnCode = 0;
		if(m_dbWrite.isOpen() && !m_dbWrite.isReadOnly())
			retnCode = m_dbWrite.delete("app_widgets", whereClause, whereArgs);
		return retnCode;
	}

	/**
	 * Adds one row holding the widget id and returns its row id, or -1 as in putToAlarmStore.
	 */
	public long putToAppWidget(int appWidget)
	{
		long retnCode = -1;
		if(m_dbWrite.isOpen() && !m_dbWrite.isReadOnly())
		{
			ContentValues values = new ContentValues();
			values.put("WIDGET_ID", new Integer(appWidget));
			retnCode = m_dbWrite.insert("app_widgets", null, values);    		
		}
		return retnCode;
	}
	
	/**
	 * Returns only the ROWID and WIDGET_ID columns, with no grouping or limit; the caller closes
	 * the cursor.
	 */
	public Cursor getFromAppWidget(String selection, String[] selectionArgs, String orderBy)
	{
		return m_dbRead.query("app_widgets", 
				   	   		  new String[] {"ROWID", "WIDGET_ID"}, 
				   	   		  selection, 
				   	   		  selectionArgs, 
				   	   		  null, 
				   	   		  null, 
				   	   		  orderBy, 
				   	   		  null);
	}
	
	/**
	 * commit() writes synchronously; the boolean it returns is ignored here.
	 */
	public void writeToDisk()
	{
		m_appInfoEditor.commit();
	}
	
	/**
	 * All sixteen keys are staged on the shared editor and then committed together, so registered
	 * listeners and later reads see the whole reminder at once.
	 */
	public void putToStore(Node node)
	{
		m_appInfoEditor.putInt("startTimeInMinutes", node.m_startTimeInMinutes);
		m_appInfoEditor.putInt("endTimeInMinutes", node.m_endTimeInMinutes);
		m_appInfoEditor.putInt("randomX", node.m_randomX);
		m_appInfoEditor.putBoolean("repeating", node.m_repeating);
		m_appInfoEditor.putString("ringtone", node.m_selectedRingtone);	
		m_appInfoEditor.putBoolean("vibrate", node.m_vibrate);
		m_appInfoEditor.putString("name", node.m_name);
		m_appInfoEditor.putInt("mon", node.m_mon);
		m_appInfoEditor.putInt("tue", node.m_tue);
		m_appInfoEditor.putInt("wed", node.m_wed);
		m_appInfoEditor.putInt("thu", node.m_thu);
		m_appInfoEditor.putInt("fri", node.m_fri);
		m_appInfoEditor.putInt("sat", node.m_sat);
		m_appInfoEditor.putInt("sun", node.m_sun);
		m_appInfoEditor.putBoolean("blinkOn", node.m_blinkOn);
		m_appInfoEditor.putInt("blinkColor", node.m_blinkColor);
		writeToDisk();
	}
	
	/**
	 * Missing keys fall back to defaults: times, randomX and blinkColor become 0, flags false,
	 * strings empty, and each weekday 1. On a fresh install this gives a reminder with all seven
	 * days set and both times at 0 minutes.
	 */
	public Node getFromStore()
	{
		int startTimeInMinutes = m_appInfo.getInt("startTimeInMinutes", 0);
		int endTimeInMinutes = m_appInfo.getInt("endTimeInMinutes", 0);
		int randomX = m_appInfo.getInt("randomX", 0);
		boolean repeating = m_appInfo.getBoolean("repeating", false);
		String ringtone = m_appInfo.getString("ringtone", "");	
		boolean vibrate = m_appInfo.getBoolean("vibrate", false);
		String name = m_appInfo.getString("name", "");
		int mon = m_appInfo.getInt("mon", 1);
		int tue = m_appInfo.getInt("tue", 1);
		int wed = m_appInfo.getInt("wed", 1);
		int thu = m_appInfo.getInt("thu", 1);
		int fri = m_appInfo.getInt("fri", 1);
		int sat = m_appInfo.getInt("sat", 1);
		int sun = m_appInfo.getInt("sun", 1);
		boolean blinkOn = m_appInfo.getBoolean("blinkOn", false);
		int blinkColor = m_appInfo.getInt("blinkColor", 0);
				
		return new Node(startTimeInMinutes, 
						endTimeInMinutes, 
						randomX, 
						repeating, 
						ringtone, 
						vibrate, 
						name, 
						mon, 
						tue, 
						wed, 
						thu,
						fri,
						sat,
						sun,
						blinkOn,
						blinkColor
				);
	}
	
	/**
	 * Same contract as the other deletes, applied to time_range.
	 */
	public int deleteFromStore3(String whereClause, String[] whereArgs)	
	{
		int retnCode = 0;
		if(m_dbWrite.isOpen() && !m_dbWrite.isReadOnly())
			retnCode = m_dbWrite.delete("time_range", whereClause, whereArgs);
		return retnCode;
	}
	
	//--- return code of 0 means nothing updated
	//---               x means x rows updated
	public int updateToStore3(Node node, String whereClause, String[] whereArgs)
	{
		// Fills every time_range column from the node and returns how many rows the where clause
		// matched.
		int retnCode = 0;
		if(m_dbWrite.isOpen() && !m_dbWrite.isReadOnly())
		{
			ContentValues values = new ContentValues();
    		values.put("START_TIME_MIN", Integer.valueOf(node.m_startTimeInMinutes));
    		values.put("END_TIME_MIN"  , Integer.valueOf(node.m_endTimeInMinutes));
    		values.put("RANDOM_X"      , Integer.valueOf(node.m_randomX));
    		// Booleans are stored as 1 or 0 because SQLite has no boolean column type, e.g.
    		// repeating true becomes 1.
    		values.put("REPEAT_NEXT_24HR", (node.m_repeating ? Integer.valueOf(1) : Integer.valueOf(0)));		
    		values.put("RINGTONE"      , node.m_selectedRingtone);
    		values.put("VIBRATE"       , (node.m_vibrate ? Integer.valueOf(1) : Integer.valueOf(0)));
    		values.put("REMINDER_NAME" , node.m_name);
    		values.put("MON"           , Integer.valueOf(node.m_mon));
    		values.put("TUE"           , Integer.valueOf(node.m_tue));	
    		values.put("WED"           , Integer.valueOf(node.m_wed));
    		values.put("THU"           , Integer.valueOf(node.m_thu));
    		values.put("FRI"           , Integer.valueOf(node.m_fri));
    		values.put("SAT"           , Integer.valueOf(node.m_sat));
    		values.put("SUN"           , Integer.valueOf(node.m_sun));	
    		//--- blinking is always forced on
    		node.m_blinkOn = true;
    		values.put("BLINK_ON"      , Integer.valueOf(1));
    		values.put("BLINK_COLOR"   , Integer.valueOf(node.m_blinkColor));
    		
    		retnCode = m_dbWrite.update("time_range", values, whereClause, whereArgs);
		}
		return retnCode;
	}
	
	/**
	 * Writes the same column set as updateToStore3 but inserts a new row, returning its row id or
	 * -1.
	 */
	public long putToStore3(Node node)
	{
		long retnCode = -1;
		if(m_dbWrite.isOpen() && !m_dbWrite.isReadOnly())
		{
			ContentValues values = new ContentValues();
    		values.put("START_TIME_MIN", Integer.valueOf(node.m_startTimeInMinutes));
    		values.put("END_TIME_MIN"  , Integer.valueOf(node.m_endTimeInMinutes));
    		values.put("RANDOM_X"      , Integer.valueOf(node.m_randomX));
    		values.put("REPEAT_NEXT_24HR", (node.m_repeating ? Integer.valueOf(1) : Integer.valueOf(0)));		
    		values.put("RINGTONE"      , node.m_selectedRingtone);
    		values.put("VIBRATE"       , (node.m_vibrate ? Integer.valueOf(1) : Integer.valueOf(0)));
    		values.put("REMINDER_NAME" , node.m_name);
    		values.put("MON"           , Integer.valueOf(node.m_mon));
    		values.put("TUE"           , Integer.valueOf(node.m_tue));	
    		values.put("WED"           , Integer.valueOf(node.m_wed));
    		values.put("THU"           , Integer.valueOf(node.m_thu));
    		values.put("FRI"           , Integer.valueOf(node.m_fri));
    		values.put("SAT"           , Integer.valueOf(node.m_sat));
    		values.put("SUN"           , Integer.valueOf(node.m_sun));
    		//--- blinking is always forced on
    		node.m_blinkOn = true;
    		values.put("BLINK_ON"      , Integer.valueOf(1));
    		values.put("BLINK_COLOR"   , Integer.valueOf(node.m_blinkColor));

    		retnCode = m_dbWrite.insert("time_range", null, values);    		
		}
		return retnCode;
	}
	
	//--- get the highest row id in time_range
	public long getStore3MaxRowId()
	{
		// Stays 0 if the query yields no row to read.
		long maxRowID = 0;
		Cursor cursor= getFromStoreRawQuery("select max(rowid) from time_range", null);
		// max() is an aggregate, so the query returns one row even for an empty table, where the
		// value is NULL.
		if (cursor.moveToFirst())
			maxRowID = cursor.getLong(0);
		// The cursor is closed before returning because the rawQuery cursor belongs to this
		// method.
		cursor.close();
		return maxRowID;
	}
	
	/**
	 * Listeners are called for key changes in m_appInfo, including the commit made by putToStore.
	 */
	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener l)
	{
		m_appInfo.registerOnSharedPreferenceChangeListener(l);
	}
	
	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener l)
	{
		m_appInfo.unregisterOnSharedPreferenceChangeListener(l);
	
	}
}

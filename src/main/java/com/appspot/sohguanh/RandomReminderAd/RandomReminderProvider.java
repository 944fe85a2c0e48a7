package com.appspot.sohguanh.RandomReminderAd;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Html;
import android.util.SparseIntArray;
import android.widget.RemoteViews;

/**
 * Home-screen widget showing the next active alarm time. Its state is static because each
 * broadcast may reach a new provider instance.
 */
public class RandomReminderProvider extends AppWidgetProvider
{
	public static String RANDOMREMINDER_ACTION = "com.appspot.sohguanh.RandomReminderAd.RANDOMREMINDER_ACTION";

	private static RandomReminderStore m_store;
	private static SparseIntArray m_appWidIds;

	// to ensure only 1 instance of the RandomReminderStore
	public RandomReminderStore getStore(Context context) {
		// Creates a new store when none exists or the previous one was closed, as onDisabled()
		// does.
		if ((m_store == null) || (!m_store.isOpen())) {
			m_store = new RandomReminderStore(context.getSharedPreferences(RandomReminder.TAG, Context.MODE_PRIVATE), context);
		}
		return m_store;
	}

	// to ensure only 1 instance of the m_appWidIds
	public SparseIntArray getAppWidgetIDs() {
		// Keys are positions 0..n-1 and values are widget ids; onReceive depends on the keys being
		// contiguous.
		if (m_appWidIds == null) m_appWidIds = new SparseIntArray();
		return m_appWidIds;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	@Override
	public void onEnabled(Context context) {
		this.m_store = getStore(context);
		this.m_appWidIds = getAppWidgetIDs();
	}

	@Override
	public void onDisabled(Context context) {
		// With an empty map the store delete is skipped; with no map at all, lost with the
		// process, the ids stored before are deleted; the store is closed either way.
		if (m_appWidIds != null) {
			int size = m_appWidIds.size();
			if (size > 0) {
				this.m_store = getStore(context);
				m_store.deleteFromAppWidget("1", null);
			}
			m_appWidIds.clear();
		} else {
			getStore(context).deleteFromAppWidget("1", null);
		}
		
		if(m_store != null) m_store.close();
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = null;

		if (intent != null) action = intent.getAction();

		if (action != null) {
			if (action.equalsIgnoreCase(RANDOMREMINDER_ACTION)) {

				// Once the static map is lost, it is rebuilt from the store, taking column 1 as
				// the widget id and keys 0, 1, 2 and so on.
				if (m_appWidIds == null) {
					m_appWidIds = new SparseIntArray();
					this.m_store = getStore(context);
					int counter = 0;
					Cursor cursor = m_store.getFromAppWidget(null, null, null);
					cursor.moveToFirst();
					// An empty cursor leaves the map empty, so no update follows.
					while (!cursor.isAfterLast()) {
						m_appWidIds.put(counter, cursor.getInt(1));
						counter++;
						cursor.moveToNext();
					}
					cursor.close();

				}

				int size = m_appWidIds.size();
				if (size > 0) {
					int[] widgetIds = new int[size];
					for (int i=0; i<size; i++) {
						// get() yields 0 for a missing key, which is why keys must have no gaps.
						widgetIds[i] = m_appWidIds.get(i);
					}
					onUpdate(context, AppWidgetManager.getInstance(context), widgetIds);
				}
			}else{
				// Standard widget broadcasts such as update, enable and delete go through the base
				// dispatch.
				super.onReceive(context, intent);
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// appWidgetIds contains list of widget Ids to be updated e.g. when an existing widget is
		// removed, appWidgetIds may have e.g. {1,3,4} for the currently
		// remaining 3 out of 4 widgets. 4 widgets was initially added
		
		if (appWidgetIds == null || appWidgetIds.length == 0) return;

		this.m_store = getStore(context);
		this.m_appWidIds = getAppWidgetIDs();
				
		int N = appWidgetIds.length;

		// register every App Widget id that is not yet known
		int size = m_appWidIds.size();
		if (size == 0) {
			for (int i=0; i<N; i++) {
				m_appWidIds.put(i, appWidgetIds[i]);
				m_store.putToAppWidget(appWidgetIds[i]);
			}
		} else {
			for (int i=0; i<N; i++) {
				// Ids already known are skipped. New ones take key size, so keys stay contiguous
				// and each id is stored once.
				if (m_appWidIds.indexOfValue(appWidgetIds[i]) < 0) {
					m_appWidIds.put(size, appWidgetIds[i]);
					size++;
					m_store.putToAppWidget( appWidgetIds[i]);
				}
			}
		}

		Resources res = context.getResources();
		String header = "<font color=\"red\">"+res.getString(R.string.app_name)+"</font><br>";
		
		String messageToWidget = "";

		// get the latest schedule alarm time and details
		Cursor cursor = m_store.getFromStoreRawQuery("select alarm_date from alarm where next_active='Y' order by rowid asc", null); 
		cursor.moveToFirst(); 
		if(!cursor.isAfterLast()) { 
			// alarm time is held in minutes, shown as hh:mm
			int scheduleTime = (int)cursor.getLong(0);
			// For example, 545 minutes gives 545/60 = 9 and 545%60 = 5, shown as "09:05".
			messageToWidget =  res.getString(R.string.next_alarm) +" "+String.format("%02d", scheduleTime / 60) + ":" + String.format("%02d", scheduleTime % 60);
		}
		cursor.close();


		StringBuffer buffer = new StringBuffer(header);
		// With no active alarm, the widget shows only the header.
		if(!"".equalsIgnoreCase(messageToWidget)) {
			buffer.append("<font color=\"black\">"+messageToWidget.replaceAll("\n","<br>")+"</font>");
		}

		// Every widget in the batch receives the same text.
		for (int i=0; i<N; i++)  {
			int appWidgetId = appWidgetIds[i];

			// Construct the RemoteViews object
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.randomreminder_appwidget);

			remoteViews.setTextViewText(R.id.text, Html.fromHtml(buffer.toString()));

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}

	}
	
}

/*
 * Checks the home-screen widget provider, whose state lives in static fields. setUp clears those
 * fields by reflection, so each test starts like a fresh process. The widget first shows only the
 * app name and, after a save and a refresh, the next alarm's time. It must also recover lost ids
 * from the app_widgets table and empty that table when disabled.
 */
package com.appspot.sohguanh.RandomReminderAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		Phone.noon();
		widgets = shadowOf(AppWidgetManager.getInstance(Phone.app()));
		forget("m_store");
		forget("m_appWidIds");
	}

	/** The provider's state lives in static fields, which a new process starts without. */
	private static void forget(String field) throws Exception {
		// A renamed field makes getDeclaredField throw NoSuchFieldException. set(null, …) is valid
		// because the field is static.
		Field f = RandomReminderProvider.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private String shown(int widgetId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.text)).getText().toString();
	}

	private static String nextAlarm() {
		int minute = Integer.parseInt(Phone.rows("select alarm_date from alarm where next_active='Y'").get(0));
		// alarm_date is a minute of the day, so 805 prints as " 13:25". The test fails if no row
		// is marked Y.
		return Phone.text(R.string.app_name) + "\n" + Phone.text(R.string.next_alarm) + String.format(" %02d:%02d", minute / 60, minute % 60);
	}

	private static void saveSingleRange() {
		RandomReminder screen = Phone.start(RandomReminder.class, null);
		Phone.fill(screen, 13, 14, "2");
		Phone.click(screen, R.id.chkVibrate);
		Phone.click(screen, R.id.btnSave);
	}

	@Test
	public void aWidgetShowsTheNameAloneThenTheNextAlarmOnceARangeIsSaved() {
		int widget = widgets.createWidget(RandomReminderProvider.class, R.layout.randomreminder_appwidget);
		assertEquals(Phone.text(R.string.app_name), shown(widget).trim());
		View view = widgets.getViewFor(widget);
		float text = Color.luminance(((TextView) view.findViewById(R.id.text)).getCurrentTextColor());
		float background = Color.luminance(((ColorDrawable) view.getBackground()).getColor());
		// This is the WCAG contrast ratio with the background taken as the lighter colour: white
		// behind black gives 1.05/0.05 = 21.
		assertTrue("text reads on its background", (background + 0.05f) / (text + 0.05f) >= 4.5f);

		saveSingleRange();
		Phone.refreshWidgets();
		assertEquals(nextAlarm(), shown(widget).trim());
	}

	@Test
	public void lostWidgetIdsAreReadBackFromTheDatabase() throws Exception {
		int[] ids = widgets.createWidgets(RandomReminderProvider.class, R.layout.randomreminder_appwidget, 2);
		// Clearing the fields after the widgets exist means the ids can only come back from the
		// database.
		forget("m_store");
		forget("m_appWidIds");

		saveSingleRange();
		Phone.refreshWidgets();
		assertEquals(nextAlarm(), shown(ids[0]).trim());
		assertEquals(nextAlarm(), shown(ids[1]).trim());
	}

	@Test
	public void whenTheLastWidgetGoesItsIdsAreCleared() {
		widgets.createWidgets(RandomReminderProvider.class, R.layout.randomreminder_appwidget, 2);
		assertEquals(2, Phone.rows("select widget_id from app_widgets").size());

		// The broadcast is addressed to the provider's component, and idling delivers it before
		// the table is read.
		Phone.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(Phone.app(), RandomReminderProvider.class)));
		Phone.idle();
		assertTrue(Phone.rows("select widget_id from app_widgets").isEmpty());
	}
}

package com.appspot.sohguanh.RandomReminderAd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** What the phone and its user do for the tests: the clock, the pickers, the dialogs and the alarms. */
final class Phone {
	private Phone() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String text(int id) {
		return app().getString(id);
	}

	/** What a text view (or field) of a screen shows. */
	static String label(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Sets the local time zone so that it is about noon now: a range before noon starts tomorrow, one after noon today. */
	static void noon() {
		long msOfDay = System.currentTimeMillis() % (24 * 3600_000L);
		int offset = (int) ((12 * 3600_000L - msOfDay) / 60_000L * 60_000L);
		TimeZone.setDefault(new SimpleTimeZone(offset, "noon"));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one asked for last, as the phone would. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError(intent);
		return start(type, intent);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		edit.setText("");
		edit.append(text);
	}

	/** Opens the time picker behind the button and sets the time. */
	static void pickTime(Activity activity, int buttonId, int hour, int minute) {
		click(activity, buttonId);
		TimePickerDialog picker = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof TimePickerDialog && dialog.isShowing()) picker = (TimePickerDialog) dialog;
		}
		// A picker shown again can show another time than its last one: move it off first.
		picker.updateTime((hour + 12) % 24, minute);
		picker.updateTime(hour, minute);
		if (picker.onSaveInstanceState().getInt("hour") != hour) throw new AssertionError("picker missed " + hour);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks the start and end hours and types the count. */
	static void fill(Activity screen, int startHour, int endHour, String count) {
		pickTime(screen, R.id.btnStartTime, startHour, 0);
		pickTime(screen, R.id.btnEndTime, endHour, 0);
		type(screen, R.id.txtRandomX, count);
	}

	/** The message of the dialog that shows last, or null once it was answered. */
	static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The alarms that start the alarm screen, in the order they ring. */
	static List<ScheduledAlarm> reminders() {
		List<ScheduledAlarm> reminders = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms()) {
			if (shadowOf(alarm.operation).isActivity()) reminders.add(alarm);
		}
		return reminders;
	}

	static ScheduledAlarm reminder(String action) {
		for (ScheduledAlarm alarm : reminders()) {
			if (action.equals(intent(alarm).getAction())) return alarm;
		}
		return null;
	}

	static Intent intent(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/** Rings the alarm: the phone starts the alarm screen with the alarm's intent. */
	static RandomReminderReceiver ring(ScheduledAlarm alarm) {
		return start(RandomReminderReceiver.class, intent(alarm));
	}

	/** Fires the widget refresh broadcasts that the screens set. */
	static void refreshWidgets() {
		for (ScheduledAlarm alarm : alarms()) {
			if (shadowOf(alarm.operation).isBroadcast()) {
				shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
			}
		}
		idle();
	}

	/** Waits, as the user would, until the list has loaded its ranges on its background task. */
	static RandomReminderList loaded(RandomReminderList list) {
		for (int i = 0; i < 500; i++) {
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!(dialog instanceof ProgressDialog) || !dialog.isShowing()) {
				ListView view = list.getListView();
				view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
				view.layout(0, 0, 480, 2000);
				return list;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("the list did not load");
	}

	/** The ranges that the list shows, with a + for a ticked one. */
	static List<String> shown(RandomReminderList list) {
		List<String> shown = new ArrayList<>();
		ListView view = list.getListView();
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView desc = (TextView) view.getChildAt(i).findViewById(R.id.txtRangeDesc);
			if (desc == null) continue;
			boolean ticked = ((CheckBox) view.getChildAt(i).findViewById(R.id.chkRangeDesc)).isChecked();
			shown.add((ticked ? "+" : "") + desc.getText());
		}
		return shown;
	}

	/** Taps the check box of the range that the list shows with this text. */
	static void tick(RandomReminderList list, String range) {
		ListView view = list.getListView();
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView desc = (TextView) view.getChildAt(i).findViewById(R.id.txtRangeDesc);
			if (desc != null && range.equals(desc.getText().toString())) {
				view.getChildAt(i).findViewById(R.id.chkRangeDesc).performClick();
				return;
			}
		}
		throw new AssertionError("no range " + range);
	}

	static void listButton(RandomReminderList list, int text) {
		ViewGroup bar = (ViewGroup) list.findViewById(1);
		for (int i = 0; i < bar.getChildCount(); i++) {
			Button button = (Button) bar.getChildAt(i);
			if (button.getText().toString().equals(text(text))) {
				button.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + text(text));
	}

	/** Opens the editor that the list started, as the phone would. */
	static RandomReminder2 editor(RandomReminderList list) {
		return start(RandomReminder2.class, shadowOf(list).peekNextStartedActivityForResult().intent);
	}

	/** Taps Add and opens the empty editor that the list started. */
	static RandomReminder2 add(RandomReminderList list) {
		listButton(list, R.string.add);
		return editor(list);
	}

	/** The editor closes: the list gets its answer and reloads. */
	static void closed(RandomReminderList list, RandomReminder2 editor) {
		click(editor, R.id.btnExit);
		IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		shadowOf(list).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		loaded(list);
	}

	/** Adds a range through Add and the editor, with vibrate. */
	static void addRange(RandomReminderList list, int startHour, int endHour, String count) {
		RandomReminder2 editor = add(list);
		fill(editor, startHour, endHour, count);
		click(editor, R.id.chkVibrate);
		click(editor, R.id.btnSave);
		closed(list, editor);
	}

	/** Minutes since midnight of a time, with the days from today: {days, minutes}. */
	static int[] dayAndMinute(long millis) {
		Calendar today = Calendar.getInstance();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(millis);
		int days = at.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
		if (days < 0) days += today.getActualMaximum(Calendar.DAY_OF_YEAR);
		return new int[] {days, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE)};
	}

	/** Checks that the reminders are one per slot of the range, each inside its own slot, the given days ahead. */
	static void assertSlots(String actionPrefix, int start, int end, int count, int days) {
		if (reminders().size() != count) throw new AssertionError(count + " alarms expected: " + reminders().size());
		int slot = (end - start) / count;
		for (int i = 0; i < count; i++) {
			ScheduledAlarm alarm = reminder(actionPrefix + i);
			int[] at = dayAndMinute(alarm.triggerAtTime);
			if (at[0] != days || at[1] < start + i * slot || at[1] >= start + (i + 1) * slot) {
				throw new AssertionError("alarm " + i + " at day +" + at[0] + " minute " + at[1]);
			}
		}
	}

	static List<String> rows(String sql) {
		RandomReminderStore store = new RandomReminderStore(app().getSharedPreferences(RandomReminder.TAG, Context.MODE_PRIVATE), app());
		List<String> rows = new ArrayList<>();
		try (Cursor cursor = store.getFromStoreRawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < cursor.getColumnCount(); i++) row.append(i == 0 ? "" : " ").append(cursor.getString(i));
				rows.add(row.toString());
			}
		}
		store.close();
		return rows;
	}
}

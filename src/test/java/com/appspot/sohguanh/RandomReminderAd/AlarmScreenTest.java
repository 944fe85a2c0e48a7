/*
 * Drives the alarm screen that a ringing alarm starts. The setup puts the local clock at about
 * noon, registers the ringtone with the shadow media player and records each player created. Each
 * test then saves a 13:00-14:00 range with three alarms and rings one of them through Phone.ring.
 * It reads the screen's views, the shadow player and vibrator, the alarm table and the alarm set
 * next. assertTomorrowInSlot checks a rescheduled alarm against its 20-minute slot, which is the
 * 60 minutes of the range split three ways.
 */
package com.appspot.sohguanh.RandomReminderAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmScreenTest {
	private static final Uri RINGTONE = Uri.parse("content://media/internal/audio/media/7");
	private static final int[] DAY_BUTTONS = {R.id.btnSun, R.id.btnMon, R.id.btnTue, R.id.btnWed, R.id.btnThu, R.id.btnFri, R.id.btnSat};

	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		Phone.noon();
		// The shadow player only plays sources it has media info for; this gives the ringtone a
		// 5000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Phone.app(), RINGTONE), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Every player created from here on lands in players, so players.get(0) is the first one
		// the alarm screen makes.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static ShadowVibrator vibrator() {
		return shadowOf((Vibrator) Phone.app().getSystemService(Context.VIBRATOR_SERVICE));
	}

	/** Saves a repeating single range 13:00-14:00 with three alarms, named, with the ringtone, vibrate and red blink. */
	private static RandomReminder saveSingleRange() {
		RandomReminder screen = Phone.start(RandomReminder.class, null);
		Phone.fill(screen, 13, 14, "3");
		Phone.type(screen, R.id.edtReminderName, "Stand up");
		Phone.click(screen, R.id.chkRepeating);
		Phone.click(screen, R.id.chkVibrate);
		Phone.click(screen, R.id.btnRingtone);
		IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		// Hands the ringtone picker's answer back as if the user had picked RINGTONE.
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, RINGTONE));
		Phone.click(screen, R.id.chkBlinkColor);
		IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		// The colour chooser answers with the colour itself as its result code, here red, plus a
		// cancel extra of false.
		shadowOf(screen).receiveResult(chooser.intent, Color.RED, new Intent().putExtra("cancel", false));
		return screen;
	}

	private static void assertTomorrowInSlot(ScheduledAlarm alarm, int slotStart) {
		// dayAndMinute gives {days from today, minute of day}. With three alarms in 13:00-14:00
		// the slots start at 780, 800 and 820, so a slotStart of 800 accepts minutes 800 to 819.
		int[] next = Phone.dayAndMinute(alarm.triggerAtTime);
		assertEquals(1, next[0]);
		assertTrue(next[1] + " is outside the slot from " + slotStart, next[1] >= slotStart && next[1] < slotStart + 20);
	}

	@Test
	public void anAlarmShowsRingsVibratesAndBlinksAndCloseEndsItAndSetsTomorrow() throws Exception {
		Phone.click(saveSingleRange(), R.id.btnSave);
		SimpleDateFormat clock = new SimpleDateFormat("hh:mm a");
		// The clock is read before and after ringing because the minute can turn over in between,
		// so the shown time may match either reading.
		String before = clock.format(Calendar.getInstance().getTime());
		RandomReminderReceiver alarm = Phone.ring(Phone.reminder("0"));
		String after = clock.format(Calendar.getInstance().getTime());

		assertEquals("Stand up", Phone.label(alarm, R.id.txtReminderName));
		String shown = Phone.label(alarm, R.id.txtTime);
		assertTrue(shown, shown.equals(before) || shown.equals(after));
		// The close button's grandparent is the screen's root; its red background and repeating
		// animation are the blink.
		View screen = (View) alarm.findViewById(R.id.btnClose).getParent().getParent();
		assertEquals(Color.RED, ((ColorDrawable) screen.getBackground()).getColor());
		assertTrue(screen.getAnimation().getRepeatCount() != 0);
		Phone.idle();
		assertTrue(players.get(0).isPlaying());
		// Vibration may start off the main thread, so this polls for up to 200 tries of 10 ms.
		for (int i = 0; i < 200 && !vibrator().isVibrating(); i++) Thread.sleep(10);
		assertTrue(vibrator().isVibrating());
		// Ringing marks only the first alarm row as next active, at iteration 0.
		assertEquals(Arrays.asList("Y 0", "N 1", "N 2"), Phone.rows("select next_active, iteration from alarm order by rowid"));

		Phone.click(alarm, R.id.btnClose);
		assertFalse(players.get(0).isPlaying());
		assertTrue(vibrator().isCancelled());
		assertTrue(alarm.isFinishing());
		// After Close the first row counts iteration 1, and alarm "0" is set again for tomorrow
		// inside slot 0 (minutes 780 to 799).
		assertEquals("Y 1", Phone.rows("select next_active, iteration from alarm order by rowid").get(0));
		assertTomorrowInSlot(Phone.reminder("0"), 780);
	}

	@Test
	public void onADayThatIsNotPickedNothingShowsButARepeatingAlarmIsSetForTomorrow() {
		RandomReminder screen = saveSingleRange();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one picks today's toggle
		// in DAY_BUTTONS, and tapping it leaves today unpicked.
		Phone.click(screen, DAY_BUTTONS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
		Phone.click(screen, R.id.btnSave);
		// Saving still sets all three alarms for today.
		Phone.assertSlots("", 780, 840, 3, 0);

		// The screen finishes without showing its close button and starts no sound or vibration,
		// yet alarm "1" is set again for tomorrow in slot 1.
		RandomReminderReceiver alarm = Phone.ring(Phone.reminder("1"));
		assertTrue(alarm.isFinishing());
		assertNull(alarm.findViewById(R.id.btnClose));
		assertFalse(vibrator().isVibrating());
		assertTrue(players.isEmpty() || !players.get(0).isPlaying());
		assertTomorrowInSlot(Phone.reminder("1"), 800);
	}

	@Test
	public void closingAListedRangesAlarmSetsItForTomorrowInsideItsOwnSlot() {
		RandomReminderList list = Phone.loaded(Phone.start(RandomReminderList.class, null));
		RandomReminder2 editor = Phone.add(list);
		Phone.fill(editor, 13, 14, "3");
		Phone.click(editor, R.id.chkRepeating);
		Phone.click(editor, R.id.chkVibrate);
		Phone.click(editor, R.id.btnSave);

		// Alarm "101" is the second alarm of the listed range, so its slot starts at 800. The
		// range was saved without a name, so the screen shows the notfn_text string.
		RandomReminderReceiver alarm = Phone.ring(Phone.reminder("101"));
		assertEquals(Phone.text(R.string.notfn_text), Phone.label(alarm, R.id.txtReminderName));
		Phone.click(alarm, R.id.btnClose);
		assertTomorrowInSlot(Phone.reminder("101"), 800);
	}
}

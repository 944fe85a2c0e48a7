/*
 * Drives the single-range reminder screens through the Phone helper and checks three results: the
 * dialog text, the scheduled reminders and the rows in the alarm table. The tests cover a
 * 13:00–14:00 save and cancel, the order of save's input checks on both RandomReminder and
 * RandomReminder2, a start that has already passed, and settings kept across reopening and across
 * a rotation.
 */
package com.appspot.sohguanh.RandomReminderAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SingleRangeTest {

	/**
	 * Every test below expects a 13:00–14:00 range to land today and a 09:00–10:00 range to move
	 * to tomorrow, so each relies on the clock that Phone.noon() leaves.
	 */
	@Before
	public void setUp() {
		Phone.noon();
	}

	@Test
	public void saveSetsOneAlarmInEachSlotTodayAndCancelClearsThem() {
		RandomReminderNew start = Phone.start(RandomReminderNew.class, null);
		Phone.click(start, R.id.txtExistingSingleTimeRange);
		RandomReminder screen = Phone.started(start, RandomReminder.class);

		Phone.fill(screen, 13, 14, "3");
		assertEquals("1300", Phone.label(screen, R.id.txtStartTime));
		assertEquals("1400", Phone.label(screen, R.id.txtEndTime));
		Phone.type(screen, R.id.edtReminderName, "Stretch");
		Phone.click(screen, R.id.chkVibrate);
		Phone.click(screen, R.id.btnSave);

		assertEquals(Phone.text(R.string.saveSuccess), Phone.dialog());
		// 780 and 840 are 13:00 and 14:00 as minutes of the day (13×60 and 14×60), and 3 is the
		// count filled in above; the last argument is 0 here, and the passed-start test below uses
		// 1.
		Phone.assertSlots("", 780, 840, 3, 0);
		assertEquals("Stretch", Phone.intent(Phone.reminder("0")).getStringExtra("name"));
		String[] rows = Phone.rows("select next_active, iteration, alarm_date from alarm order by iteration").toArray(new String[0]);
		assertEquals(3, rows.length);
		for (int i = 0; i < 3; i++) {
			int minute = Phone.dayAndMinute(Phone.reminder("" + i).triggerAtTime)[1];
			// The rows are sorted by iteration, so row i pairs with reminder "i". Only iteration 0
			// is marked Y, and alarm_date is the minute of the day it fires at: a firing at 13:25
			// for iteration 1 gives "N 1 805".
			assertEquals((i == 0 ? "Y " : "N ") + i + " " + minute, rows[i]);
		}

		Phone.click(screen, R.id.btnCancel);
		assertEquals(Phone.text(R.string.cancelSuccess), Phone.dialog());
		assertTrue(Phone.reminders().isEmpty());
		assertTrue(Phone.rows("select * from alarm").isEmpty());
	}

	@Test
	public void saveChecksRunInOrderOnBothScreens() {
		for (Class<? extends Activity> type : Arrays.asList(RandomReminder.class, RandomReminder2.class)) {
			Activity screen = Phone.start(type, null);
			// Each row is start hour, end hour, reminder count and expected error. Each row fixes
			// the fault the row before it reported, so every error appears only once the checks
			// ahead of it pass. 13–14 with 60 fails with error4 until vibrate is ticked, and then
			// it saves 60 reminders.
			Object[][] steps = {{10, 10, "", R.string.error1}, {10, 9, "", R.string.error6}, {10, 11, "", R.string.error2},
					{13, 14, "61", R.string.error3}, {13, 14, "60", R.string.error4}};
			for (Object[] step : steps) {
				Phone.fill(screen, (Integer) step[0], (Integer) step[1], (String) step[2]);
				Phone.click(screen, R.id.btnSave);
				assertEquals(type.getSimpleName(), Phone.text((Integer) step[3]), Phone.dialog());
			}
			assertTrue(Phone.reminders().isEmpty());
			Phone.click(screen, R.id.chkVibrate);
			Phone.click(screen, R.id.btnSave);
			assertEquals(type.getSimpleName(), Phone.text(R.string.saveSuccess), Phone.dialog());
			assertEquals(60, Phone.reminders().size());
			Phone.click(screen, R.id.btnCancel);
		}
	}

	@Test
	public void aPassedStartMovesTheAlarmsToTomorrowAndSaveAgainCancelsTheOldOnes() {
		RandomReminder screen = Phone.start(RandomReminder.class, null);
		// By the fixed clock, 9 to 10 has already passed, so save answers saveSuccess2 and the
		// slots take 1 in place of 0, for minutes 540 to 600.
		Phone.fill(screen, 9, 10, "4");
		Phone.click(screen, R.id.chkVibrate);
		Phone.click(screen, R.id.btnSave);
		assertEquals(Phone.text(R.string.saveSuccess2), Phone.dialog());
		Phone.assertSlots("", 540, 600, 4, 1);

		// Saving again with 2 leaves exactly 2 reminders and 2 rows, so the first save's four
		// reminders are replaced rather than added to.
		Phone.fill(screen, 9, 10, "2");
		Phone.click(screen, R.id.btnSave);
		Phone.assertSlots("", 540, 600, 2, 1);
		assertEquals(2, Phone.rows("select * from alarm").size());
	}

	@Test
	public void reopeningShowsTheKeptSettingsAndARotationKeepsWhatWasTyped() {
		RandomReminder screen = Phone.start(RandomReminder.class, null);
		Phone.fill(screen, 13, 14, "5");
		Phone.type(screen, R.id.edtReminderName, "Water");
		Phone.click(screen, R.id.chkRepeating);
		Phone.click(screen, R.id.chkVibrate);
		Phone.click(screen, R.id.btnSat);
		Phone.click(screen, R.id.btnSave);
		Phone.answer(DialogInterface.BUTTON_POSITIVE);
		Phone.click(screen, R.id.btnExit);
		assertTrue(screen.isFinishing());

		// A fresh activity has no instance state, so it shows only the kept settings: Sat, tapped
		// once, reads off, while Sun reads on.
		ActivityController<RandomReminder> controller = Robolectric.buildActivity(RandomReminder.class).setup();
		RandomReminder again = controller.get();
		assertEquals("1300", Phone.label(again, R.id.txtStartTime));
		assertEquals("1400", Phone.label(again, R.id.txtEndTime));
		assertEquals("5", Phone.label(again, R.id.txtRandomX));
		assertEquals("Water", Phone.label(again, R.id.edtReminderName));
		assertTrue(((CheckBox) again.findViewById(R.id.chkRepeating)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.btnSat)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.btnSun)).isChecked());

		Phone.pickTime(again, R.id.btnStartTime, 15, 30);
		Phone.type(again, R.id.txtRandomX, "7");
		Phone.type(again, R.id.edtReminderName, "Walk");
		Phone.click(again, R.id.btnSun);
		// recreate() is a configuration change like a rotation; the edits made after reopening,
		// none of them saved, must come back through instance state.
		controller.recreate();
		RandomReminder turned = controller.get();
		assertEquals("1530", Phone.label(turned, R.id.txtStartTime));
		assertEquals("7", Phone.label(turned, R.id.txtRandomX));
		assertEquals("Walk", Phone.label(turned, R.id.edtReminderName));
		assertFalse(((ToggleButton) turned.findViewById(R.id.btnSun)).isChecked());
		assertTrue(((CheckBox) turned.findViewById(R.id.chkVibrate)).isChecked());
	}
}

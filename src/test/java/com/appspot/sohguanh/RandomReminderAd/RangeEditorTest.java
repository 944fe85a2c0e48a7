/*
 * Drives the range editor through the range list. Phone.add or the list's Edit button opens the
 * editor, Phone.fill and clicks set its fields, and Save writes a time_range row and sets one
 * alarm per slot. Phone.closed then returns to the list and waits for it to reload. With the clock
 * at about noon a 13:00 range gets its alarms today. The tests check the stored rows, the alarms
 * and their intents, what Edit loads back into the editor, and that Cancel removes only the alarms
 * of its own range.
 */
package com.appspot.sohguanh.RandomReminderAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RangeEditorTest {

	@Before
	public void setUp() {
		Phone.noon();
	}

	@Test
	public void aNewRangeIsInsertedWithItsRowIdAndAnEditUpdatesItInPlace() {
		RandomReminderList list = Phone.loaded(Phone.start(RandomReminderList.class, null));
		RandomReminder2 editor = Phone.add(list);
		// A new range starts at 0000.
		assertEquals("0000", Phone.label(editor, R.id.txtStartTime));
		Phone.fill(editor, 13, 14, "3");
		Phone.type(editor, R.id.edtReminderName, "Tea");
		Phone.click(editor, R.id.chkVibrate);
		Phone.click(editor, R.id.btnSave);
		assertEquals(Phone.text(R.string.saveSuccess), Phone.dialog());
		// Three alarms over minutes 780-840 get 20-minute slots, all today, and reminder "100"
		// carries rowid 1 as its timeRangeId.
		Phone.assertSlots("10", 780, 840, 3, 0);
		assertEquals(1L, Phone.intent(Phone.reminder("100")).getLongExtra("timeRangeId", 0));
		assertEquals(Arrays.asList("1 780 840 3 Tea"), Phone.rows("select rowid, start_time_min, end_time_min, random_x, reminder_name from time_range"));
		Phone.closed(list, editor);

		Phone.tick(list, "1300 - 1400");
		Phone.listButton(list, R.string.edit);
		RandomReminder2 edit = Phone.editor(list);
		Phone.pickTime(edit, R.id.btnEndTime, 15, 0);
		Phone.type(edit, R.id.txtRandomX, "2");
		Phone.click(edit, R.id.btnSave);
		// Edit rewrites row 1 instead of adding a row, and the two alarms over 780-900 get
		// 60-minute slots.
		assertEquals(Arrays.asList("1 780 900 2 Tea"), Phone.rows("select rowid, start_time_min, end_time_min, random_x, reminder_name from time_range"));
		Phone.assertSlots("10", 780, 900, 2, 0);
		Phone.closed(list, edit);
		assertEquals(Arrays.asList("1300 - 1500"), Phone.shown(list));
	}

	@Test
	public void editOpensTheRangeWithItsStoredValuesAndBlinkColour() {
		RandomReminderList list = Phone.loaded(Phone.start(RandomReminderList.class, null));
		RandomReminder2 editor = Phone.add(list);
		Phone.fill(editor, 9, 11, "4");
		Phone.type(editor, R.id.edtReminderName, "Eyes");
		Phone.click(editor, R.id.chkRepeating);
		Phone.click(editor, R.id.chkVibrate);
		// The days start ticked, so this click unticks Wednesday, as the reload below shows.
		Phone.click(editor, R.id.btnWed);
		Phone.click(editor, R.id.chkBlinkColor);
		IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
		// The chooser's result code is the colour itself, here magenta.
		shadowOf(editor).receiveResult(chooser.intent, Color.MAGENTA, new Intent().putExtra("cancel", false));
		Phone.click(editor, R.id.btnSave);
		assertEquals(Phone.text(R.string.saveSuccess2), Phone.dialog());
		Phone.closed(list, editor);

		Phone.tick(list, "0900 - 1100");
		Phone.listButton(list, R.string.edit);
		RandomReminder2 edit = Phone.editor(list);
		assertEquals("0900", Phone.label(edit, R.id.txtStartTime));
		assertEquals("1100", Phone.label(edit, R.id.txtEndTime));
		assertEquals("4", Phone.label(edit, R.id.txtRandomX));
		assertEquals("Eyes", Phone.label(edit, R.id.edtReminderName));
		assertTrue(((CheckBox) edit.findViewById(R.id.chkRepeating)).isChecked());
		assertTrue(((CheckBox) edit.findViewById(R.id.chkVibrate)).isChecked());
		assertFalse(((ToggleButton) edit.findViewById(R.id.btnWed)).isChecked());
		assertTrue(((ToggleButton) edit.findViewById(R.id.btnThu)).isChecked());
		assertTrue(((CheckBox) edit.findViewById(R.id.chkBlinkColor)).isChecked());
		assertEquals(Color.MAGENTA, ((ColorDrawable) ((ImageView) edit.findViewById(R.id.imgBlinkColor)).getDrawable()).getColor());

		Phone.click(edit, R.id.btnSave);
		// Saving again with nothing changed still puts the stored magenta on the alarm intent.
		assertEquals(Color.MAGENTA, Phone.intent(Phone.reminder("100")).getIntExtra("blinkColor", 0));
	}

	@Test
	public void cancelRightAfterSaveCancelsEveryAlarmThatSaveSet() {
		RandomReminderList list = Phone.loaded(Phone.start(RandomReminderList.class, null));
		RandomReminder2 editor = Phone.add(list);
		Phone.fill(editor, 13, 14, "2");
		Phone.click(editor, R.id.chkVibrate);
		Phone.click(editor, R.id.btnSave);
		// The second Save with 5 leaves 5 reminders, not 7, so it replaced the first Save's two;
		// Cancel then removes all five.
		Phone.type(editor, R.id.txtRandomX, "5");
		Phone.click(editor, R.id.btnSave);
		assertEquals(5, Phone.reminders().size());

		Phone.click(editor, R.id.btnCancel);
		assertEquals(Phone.text(R.string.cancelSuccess), Phone.dialog());
		assertTrue(Phone.reminders().isEmpty());
	}

	@Test
	public void aRangeSavedAcrossRotationsReachesTheListAndReplacesItsOwnAlarms() {
		RandomReminderList list = Phone.loaded(Phone.start(RandomReminderList.class, null));
		Phone.listButton(list, R.string.add);
		IntentForResult request = shadowOf(list).peekNextStartedActivityForResult();
		ActivityController<RandomReminder2> controller = Robolectric.buildActivity(RandomReminder2.class, request.intent).setup();
		Phone.fill(controller.get(), 13, 14, "2");
		Phone.click(controller.get(), R.id.chkVibrate);
		// recreate rebuilds the activity as a rotation would, and the picked times and vibrate
		// must survive for Save to set two alarms.
		controller.recreate();
		Phone.click(controller.get(), R.id.btnSave);
		Phone.assertSlots("10", 780, 840, 2, 0);
		controller.recreate();
		Phone.type(controller.get(), R.id.txtRandomX, "1");
		Phone.click(controller.get(), R.id.btnSave);
		// After another rotation, saving with one alarm replaces the two from the earlier save
		// instead of adding to them.
		Phone.assertSlots("10", 780, 840, 1, 0);
		Phone.closed(list, controller.get());
		assertEquals(Arrays.asList("1300 - 1400"), Phone.shown(list));
	}

	@Test
	public void theAlarmsOfRowOneAndRowElevenStayApart() {
		RandomReminderList list = Phone.loaded(Phone.start(RandomReminderList.class, null));
		Phone.addRange(list, 9, 10, "13");
		RandomReminderStore store = new RandomReminderStore(Phone.app().getSharedPreferences(RandomReminder.TAG, 0), Phone.app());
		// Rows 2 to 10 go straight into the store without alarms, so the next range added through
		// the editor becomes row 11.
		for (int row = 2; row <= 10; row++) store.putToStore3(new Node(1200, 1260, 0, false, "", true, "", 1, 1, 1, 1, 1, 1, 1, false, 0));
		store.close();
		Phone.addRange(list, 13, 14, "3");
		// 13 alarms for row one plus 3 for row eleven.
		assertEquals(16, Phone.reminders().size());

		Phone.tick(list, "1300 - 1400");
		Phone.listButton(list, R.string.edit);
		Phone.click(Phone.editor(list), R.id.btnCancel);
		// Cancel in row eleven's editor removes only its three alarms, leaving row one's 13.
		assertEquals(13, Phone.reminders().size());
	}
}

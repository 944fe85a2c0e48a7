/*
 * Drives the range list, which loads ranges on a background task behind a progress dialog. It
 * shows them by start time, each with a check box, and acts on the ticked ones through its Add,
 * Edit, Delete and Delete All buttons. Phone.loaded waits for the dialog to close and lays the
 * list out so its rows can be read and ticked. The tests check the list, the time_range rows and
 * the alarms after each action. They also check that a rotation keeps the tick marks and how a
 * reload behaves while held on a paused executor.
 */
package com.appspot.sohguanh.RandomReminderAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RangeListTest {

	@Before
	public void setUp() {
		Phone.noon();
	}

	@Test
	public void addedRangesAreListedByStartTimeAndDeleteRemovesTheTickedOne() {
		RandomReminderNew start = Phone.start(RandomReminderNew.class, null);
		// The start screen's multiple-range entry opens the list.
		Phone.click(start, R.id.txtNewMultipleTimeRange);
		RandomReminderList list = Phone.loaded(Phone.started(start, RandomReminderList.class));
		assertTrue(Phone.shown(list).isEmpty());

		Phone.addRange(list, 13, 14, "2");
		Phone.addRange(list, 9, 10, "3");
		// The 09:00 range was added second but shows first because the list sorts by start time;
		// the two ranges set 2 + 3 = 5 alarms.
		assertEquals(Arrays.asList("0900 - 1000", "1300 - 1400"), Phone.shown(list));
		assertEquals(5, Phone.reminders().size());

		Phone.tick(list, "1300 - 1400");
		Phone.listButton(list, R.string.delete);
		assertEquals(Arrays.asList("0900 - 1000"), Phone.shown(list));
		// Only row 2 (540-600, 09:00-10:00) remains; the 13:00 range was row 1, and its alarm
		// "100" goes with it.
		assertEquals(Arrays.asList("2 540 600"), Phone.rows("select rowid, start_time_min, end_time_min from time_range"));
		assertEquals(3, Phone.reminders().size());
		assertNull(Phone.reminder("100"));
	}

	@Test
	public void editAndDeleteWantExactlyOneTickedRange() {
		RandomReminderList list = Phone.loaded(Phone.start(RandomReminderList.class, null));
		Phone.addRange(list, 13, 14, "1");
		Phone.addRange(list, 15, 16, "1");

		// With nothing ticked, and later with two ranges ticked, Edit and Delete both show error5
		// and remove nothing.
		Phone.listButton(list, R.string.edit);
		assertEquals(Phone.text(R.string.error5), Phone.dialog());
		Phone.answer(DialogInterface.BUTTON_POSITIVE);
		Phone.listButton(list, R.string.delete);
		assertEquals(Phone.text(R.string.error5), Phone.dialog());
		Phone.answer(DialogInterface.BUTTON_POSITIVE);

		Phone.tick(list, "1300 - 1400");
		Phone.tick(list, "1500 - 1600");
		Phone.listButton(list, R.string.edit);
		assertEquals(Phone.text(R.string.error5), Phone.dialog());
		Phone.answer(DialogInterface.BUTTON_POSITIVE);
		Phone.listButton(list, R.string.delete);
		assertEquals(Phone.text(R.string.error5), Phone.dialog());
		assertEquals(2, Phone.rows("select * from time_range").size());
	}

	@Test
	public void deleteAllAsksThenRemovesEveryRangeOrSaysNothingWasRemoved() {
		RandomReminderList list = Phone.loaded(Phone.start(RandomReminderList.class, null));
		Phone.addRange(list, 13, 14, "2");
		Phone.addRange(list, 15, 16, "2");

		Phone.listButton(list, R.string.delete_all);
		assertEquals(Phone.text(R.string.delete_all_msg), Phone.dialog());
		// The negative answer leaves both ranges listed.
		Phone.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, Phone.shown(list).size());

		Phone.listButton(list, R.string.delete_all);
		Phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Phone.text(R.string.delete_success), Phone.dialog());
		assertTrue(Phone.rows("select * from time_range").isEmpty());
		assertTrue(Phone.reminders().isEmpty());

		Phone.addRange(list, 13, 14, "1");
		// Row 1 is deleted from the store behind the list's back, so the list still shows it and
		// Delete All then reports delete_fail.
		new RandomReminderStore(Phone.app().getSharedPreferences(RandomReminder.TAG, 0), Phone.app()).deleteFromStore3("1", null);
		Phone.listButton(list, R.string.delete_all);
		Phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Phone.text(R.string.delete_fail), Phone.dialog());
	}

	@Test
	public void aRotationKeepsTheTickMarks() {
		ActivityController<RandomReminderList> controller = Robolectric.buildActivity(RandomReminderList.class).setup();
		RandomReminderList list = Phone.loaded(controller.get());
		Phone.addRange(list, 13, 14, "1");
		Phone.addRange(list, 15, 16, "1");
		Phone.tick(list, "1500 - 1600");

		// recreate acts as a rotation, and the tick on the second range must show again as a
		// leading +.
		controller.recreate();
		assertEquals(Arrays.asList("1300 - 1400", "+1500 - 1600"), Phone.shown(Phone.loaded(controller.get())));
	}

	@Test
	public void aReloadLeavesTheShownRowsAloneUntilItEndsAndARotationMidLoadClosesItsDialog() {
		RandomReminderList list = Phone.loaded(Phone.start(RandomReminderList.class, null));
		Phone.addRange(list, 13, 14, "1");
		// AsyncTask background work waits in this executor until runAll, so a reload can be held
		// partway.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		RandomReminder2 editor = Phone.add(list);
		Phone.fill(editor, 15, 16, "1");
		Phone.click(editor, R.id.chkVibrate);
		Phone.click(editor, R.id.btnSave);
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		background.runAll();
		// Before the main looper idles, the list view and its adapter agree on the row count, so
		// the shown rows did not change under the view while the load ran.
		assertEquals(list.getListView().getCount(), list.getListView().getAdapter().getCount());
		Phone.idle();
		assertEquals(Arrays.asList("1300 - 1400", "1500 - 1600"), Phone.shown(Phone.loaded(list)));

		ActivityController<RandomReminderList> controller = Robolectric.buildActivity(RandomReminderList.class).setup();
		// The latest dialog is the new list's loading dialog, and its load is still waiting on the
		// paused executor.
		Dialog loading = ShadowDialog.getLatestDialog();
		controller.recreate();
		// Recreating the activity mid-load closes that dialog.
		assertFalse(loading.isShowing());
		background.runAll();
		assertEquals(Arrays.asList("1300 - 1400", "1500 - 1600"), Phone.shown(Phone.loaded(controller.get())));
	}
}

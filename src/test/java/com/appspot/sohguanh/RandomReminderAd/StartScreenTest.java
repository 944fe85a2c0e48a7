/*
 * Checks the start screen: its two entries, its menu, and its info and help panels. Two entries
 * open the single-range and multiple-range screens. Menu item 0 shows the about text and item 1
 * finishes the activity. Info and help are opened by tapping their words, and the test asserts
 * that opening help hides info.
 */
package com.appspot.sohguanh.RandomReminderAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void entriesOpenTheTwoScreensAndTheMenuShowsAboutAndExits() {
		Intent launch = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
		RandomReminderNew start = Phone.start(RandomReminderNew.class, launch);

		Phone.click(start, R.id.txtExistingSingleTimeRange);
		// getNextStartedActivity() also removes the intent it returns, so the next check sees only
		// the second entry's launch.
		assertEquals(RandomReminder.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		Phone.click(start, R.id.txtNewMultipleTimeRange);
		assertEquals(RandomReminderList.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		shadowOf(start).clickMenuItem(0);
		assertEquals(Phone.text(R.string.about_msg), Phone.dialog());
		shadowOf(start).clickMenuItem(1);
		assertTrue(start.isFinishing());
	}

	@Test
	public void infoAndHelpPanelsSlideInOneAtATimeAndClose() {
		RandomReminderNew start = Phone.start(RandomReminderNew.class, null);
		View info = start.findViewById(R.id.llInfo);
		View help = start.findViewById(R.id.llHelp);
		assertEquals(View.INVISIBLE, info.getVisibility());
		assertEquals(View.INVISIBLE, help.getVisibility());

		tapWord(start, R.string.info);
		assertEquals(View.VISIBLE, info.getVisibility());
		TextView txtInfo = (TextView) info.findViewById(R.id.txtInfo);
		// The header resource holds markup, so its tags are stripped before comparing; for
		// example, "<b>Info</b>" becomes "Info". Only the first 10 characters of info_2 are
		// matched.
		assertTrue(txtInfo.getText().toString().startsWith(Phone.text(R.string.info_sub_header).replaceAll("<[^>]+>", "")));
		assertTrue(txtInfo.getText().toString().contains(Phone.text(R.string.info_2).substring(0, 10)));
		assertTrue(txtInfo.getUrls().length > 0);

		tapWord(start, R.string.help);
		assertEquals(View.VISIBLE, help.getVisibility());
		assertEquals(View.INVISIBLE, info.getVisibility());
		assertTrue(((TextView) help.findViewById(R.id.txtHelp)).getText().toString().contains(Phone.text(R.string.help_1)));

		Phone.click(start, R.id.imgInfo);
		assertEquals(View.INVISIBLE, help.getVisibility());
		info.findViewById(R.id.btnClose).performClick();
		assertEquals(View.INVISIBLE, info.getVisibility());
	}

	/** A finger on the word that an icon carries: the touch goes to whatever takes it there. */
	private static void tapWord(Activity activity, int word) {
		String text = Phone.text(word);
		ArrayList<View> found = new ArrayList<View>();
		View root = activity.getWindow().getDecorView();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View label = null;
		for (View view : found) {
			// FIND_VIEWS_WITH_TEXT also matches views whose text merely contains the word, so only
			// an exact match is kept. If there is none, label stays null and the next line throws.
			if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) label = view;
		}
		int[] at = new int[2];
		label.getLocationInWindow(at);
		// The touch goes at the label's centre in window coordinates and is dispatched from the
		// decor view, so whatever view takes the touch there handles it.
		float x = at[0] + label.getWidth() / 2f, y = at[1] + label.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		// A view runs the click from ACTION_UP later on the main looper, so the panels change only
		// after idling.
		Phone.idle();
	}
}

package com.appspot.sohguanh.RandomReminderAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void entriesOpenTheTwoScreensAndTheMenuShowsAboutAndExits() {
		Intent launch = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
		RandomReminderNew start = Phone.start(RandomReminderNew.class, launch);

		Phone.click(start, R.id.txtExistingSingleTimeRange);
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

		Phone.click(start, R.id.imgInfo);
		assertEquals(View.VISIBLE, info.getVisibility());
		TextView txtInfo = (TextView) info.findViewById(R.id.txtInfo);
		assertTrue(txtInfo.getText().toString().startsWith(Phone.text(R.string.info_sub_header).replaceAll("<[^>]+>", "")));
		assertTrue(txtInfo.getText().toString().contains(Phone.text(R.string.info_2).substring(0, 10)));
		assertTrue(txtInfo.getUrls().length > 0);

		Phone.click(start, R.id.imgHelp);
		assertEquals(View.VISIBLE, help.getVisibility());
		assertEquals(View.INVISIBLE, info.getVisibility());
		assertTrue(((TextView) help.findViewById(R.id.txtHelp)).getText().toString().contains(Phone.text(R.string.help_1)));

		Phone.click(start, R.id.imgInfo);
		assertEquals(View.INVISIBLE, help.getVisibility());
		info.findViewById(R.id.btnClose).performClick();
		assertEquals(View.INVISIBLE, info.getVisibility());
	}
}

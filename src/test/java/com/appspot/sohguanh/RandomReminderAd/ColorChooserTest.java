/*
 * Opens the blink colour chooser from the reminder screen, taps a swatch in its scroll grid,
 * answers OK or Cancel, and passes the chooser's result code and intent back to the screen.
 * collect walks the view tree to find swatches and buttons by type, and button matches a button's
 * label against a string resource. The test then reads the colour of the screen's blink swatch.
 */
package com.appspot.sohguanh.RandomReminderAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorChooserTest {

	/**
	 * Adds a view before its children, so results come in layout order and swatch indices stay
	 * stable.
	 */
	private static void collect(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	private static List<View> all(View root, Class<?> type) {
		List<View> found = new ArrayList<>();
		collect(root, type, found);
		return found;
	}

	private static View button(Activity chooser, int text) {
		for (View button : all(chooser.getWindow().getDecorView(), Button.class)) {
			if (((Button) button).getText().toString().equals(Phone.text(text))) return button;
		}
		throw new AssertionError("no button " + Phone.text(text));
	}

	private static int color(ImageView view) {
		return ((ColorDrawable) view.getDrawable()).getColor();
	}

	/** Ticks the blink box, taps the colour at the index and answers with the button; hands the result back. */
	private static void choose(RandomReminder screen, int index, int answer) {
		Phone.click(screen, R.id.chkBlinkColor);
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		MyColorChooser chooser = Phone.start(MyColorChooser.class, request.intent);
		// The first ScrollView holds the grid, and all its ImageViews are the 24 swatches.
		ScrollView grid = (ScrollView) all(chooser.getWindow().getDecorView(), ScrollView.class).get(0);
		List<View> swatches = all(grid, ImageView.class);
		assertEquals(24, swatches.size());
		swatches.get(index).performClick();
		// Tapping a swatch sets both the selected colour field and the preview view to that
		// swatch's colour.
		assertEquals(color((ImageView) swatches.get(index)), chooser.m_selectedColor);
		assertEquals(chooser.m_selectedColor, color(chooser.m_selectedColorView));
		button(chooser, answer).performClick();
		assertTrue(chooser.isFinishing());
		// The screen gets the same result code and intent the chooser finished with, as the phone
		// would deliver them.
		shadowOf(screen).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	@Test
	public void okHandsTheTappedColourBackAndCancelKeepsTheCallersColour() {
		RandomReminder screen = Phone.start(RandomReminder.class, null);
		ImageView swatch = (ImageView) screen.findViewById(R.id.imgBlinkColor);

		// Swatch 7 with OK paints the blink swatch red.
		choose(screen, 7, R.string.ok);
		assertEquals(Color.RED, color(swatch));

		// Unticking the box clears the swatch to 0, and a later Cancel leaves it at 0 whatever
		// swatch 13 holds.
		Phone.click(screen, R.id.chkBlinkColor);
		assertFalse(((CheckBox) screen.findViewById(R.id.chkBlinkColor)).isChecked());
		assertEquals(0, color(swatch));
		choose(screen, 13, R.string.cancel);
		assertEquals(0, color(swatch));
	}
}

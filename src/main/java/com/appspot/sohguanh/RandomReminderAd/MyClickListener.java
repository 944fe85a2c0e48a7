/*
 * Click handler for one color swatch that stores its fixed color as the chooser's selection and
 * repaints the chooser's preview view with it.
 */
package com.appspot.sohguanh.RandomReminderAd;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

class MyClickListener implements View.OnClickListener {
	private int m_color;
	private Context m_context;
	
	/**
	 * The context must be a MyColorChooser, because onClick casts it and would otherwise throw
	 * ClassCastException.
	 */
	public MyClickListener(Context context, int color) {
		m_context = context;
		m_color = color;
	}
	
	@Override
	public void onClick(View v) {
        ((MyColorChooser)m_context).m_selectedColor = m_color;
        ((MyColorChooser)m_context).m_selectedColorView.setImageDrawable(new ColorDrawable(m_color));
	}

}

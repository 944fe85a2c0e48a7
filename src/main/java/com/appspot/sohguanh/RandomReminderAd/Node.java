/*
 * Holder for one reminder row of the time_range table. Its sixteen fields match that table's
 * columns one for one and in the same order: start and end time in minutes, RANDOM_X, repeat flag,
 * ringtone text, vibrate flag, name, seven day values, blink flag and blink color. The boolean
 * fields correspond to INTEGER columns.
 */
package com.appspot.sohguanh.RandomReminderAd;

class Node {
	public int m_startTimeInMinutes;
	public int m_endTimeInMinutes;
	public int m_randomX;
	public boolean m_repeating;
	public String m_selectedRingtone;
	public boolean m_vibrate;
	public String m_name;
	public int m_mon;
	public int m_tue;
	public int m_wed;
	public int m_thu;
	public int m_fri;
	public int m_sat;
	public int m_sun;
	public boolean m_blinkOn;
	public int m_blinkColor; 
	
	/**
	 * The arguments follow the time_range column order, and the constructor only copies them, with
	 * no range check on the minutes or day values.
	 */
	public Node(int v_startTimeInMinutes, int v_endTimeInMinutes, int v_randomX, boolean v_repeating, String v_selectedRingtone, 
			    boolean v_vibrate, String v_name, int v_mon, int v_tue, int v_wed, int v_thu, int v_fri, int v_sat, int v_sun, boolean v_blinkOn, int v_blinkColor) {
		m_startTimeInMinutes = v_startTimeInMinutes;
		m_endTimeInMinutes = v_endTimeInMinutes;
		m_randomX = v_randomX;
		m_repeating = v_repeating;
		m_selectedRingtone = v_selectedRingtone;
		m_vibrate = v_vibrate;
		m_name = v_name;
		m_mon = v_mon;
		m_tue = v_tue;
		m_wed = v_wed;
		m_thu = v_thu;
		m_fri = v_fri;
		m_sat = v_sat;
		m_sun = v_sun;
		m_blinkOn = v_blinkOn;
		m_blinkColor = v_blinkColor;
	}
}

/*
 * Plain holder whose three fields match the alarm table's NEXT_ACTIVE, ITERATION and ALARM_DATE
 * columns.
 */
package com.appspot.sohguanh.RandomReminderAd;

class AlarmNode {
	public String m_nextActive;
	public int m_iteration;
	public long m_alarmDate; 
	
	public AlarmNode(String v_nextActive, int v_iteration, long v_alarmDate) {
		m_nextActive = v_nextActive;
		m_iteration = v_iteration;
		m_alarmDate = v_alarmDate;
	}
}

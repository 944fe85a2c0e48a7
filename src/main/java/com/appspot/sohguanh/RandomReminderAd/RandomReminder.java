/*
 * Lets the user pick a start and end time of day, a number of reminders, a ringtone or vibration,
 * a blink color and weekdays, and then schedules that many alarms in the window through
 * AlarmManager. Saving splits the window into equal slots and places one alarm in each, at an
 * offset taken from RandomUtil, then stores the settings as a Node in RandomReminderStore. On
 * creation the form is filled from the saved instance state if there is one, otherwise from the
 * stored Node. Cancelling rebuilds the stored alarms' intents from the stored count. The screen
 * also swaps pairs of banner ads every 15 seconds and may show an interstitial when the activity
 * finishes.
 */
package com.appspot.sohguanh.RandomReminderAd;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.adcash.mobileads.AdcashBannerView;
import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smaato.soma.BannerView;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import java.util.Calendar;

/**
 * This is the main activity that provides the user interface for the backend.
 */
public class RandomReminder extends Activity 
{
	/**
	 * Also used as the SharedPreferences file name that backs RandomReminderStore in init.
	 */
	public static String TAG = "RandomReminder";
	
	/**
	 * Set to this activity in onCreate before init runs, because the time dialogs and the alarm
	 * intents are built with it.
	 */
	public static Context RandomReminder_CONTEXT;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog. They are separate from the
	 * activity request codes below, so sharing the value 1 with PICK_RINGTONE_REQUEST causes no
	 * clash.
	 */
	private static int 				START_TIME_DIALOG_ID = 1;
	private static int 				END_TIME_DIALOG_ID 	 = 2;
	private static final int		PICK_RINGTONE_REQUEST = 1;

	/**
	 * Request code for MyColorChooser. Its result carries the chosen color in resultCode, not in
	 * an extra.
	 */
	private static final int		COLOR_REQUEST		 = 2;
	
    // Admob and other ad-nw
    private AdView 					adView; 
    /**
     * adView pairs with adView5 and adView2 pairs with adView3; m_runnable shows one of each pair
     * at a time.
     */
    private BannerView 				adView2;
    private AppBrainBanner 			adView3;
    private AdcashBannerView  		adView5;
    /**
     * Drives the 15-second ad rotation. Callbacks are removed in onDestroy.
     */
    private Handler 				m_handler;
	private Runnable				m_runnable;	
	Interstitial 					interstitial;
	
	// For scrollview
	private ScrollView				m_scrollview;
	private LinearLayout			m_scrollLayout;
	
	private AlarmManager 			m_alarmManager;
	private Resources 				m_resources;
	private RandomReminderStore 	m_store;
	
	private Button 					m_btnStartTime;
	private Button 					m_btnEndTime;
	private Button 					m_btnRingtone;
	private Button 					m_btnClear;
	private Button 					m_btnSave;
	private Button 					m_btnCancel;
	private Button 					m_btnExit;
	private TextView 				m_lblStartTime;
	private TextView 				m_lblEndTime;
	private TextView 				m_lblRingtone;
	private EditText				m_editRandomX;
	private CheckBox				m_chkRepeating;
	private CheckBox				m_chkVibrate;
	private CheckBox 				m_chkBlinkColor;
	private ImageView				m_imgBlinkColor;

	private EditText 				m_edtReminderName;
	private ToggleButton			m_btnMon;
	private ToggleButton			m_btnTue;
	private ToggleButton			m_btnWed;
	private ToggleButton			m_btnThu;
	private ToggleButton			m_btnFri;
	private ToggleButton			m_btnSat;
	private ToggleButton			m_btnSun;
	
	/**
	 * Minutes since midnight, so 09:27 is 567. The same value is written to the bundle, the alarm
	 * extras and the stored Node.
	 */
	private int						m_startTimeInMinutes;
	private int						m_endTimeInMinutes;
	private boolean 				m_repeating;
	/**
	 * Last value parsed from m_editRandomX in saveAndSetAlarm, or the restored value. It can
	 * differ from the current text until Save is pressed.
	 */
	private int						m_randomX;
	private int						m_blinkColor; // Blink color
	private String 					m_selectedRingtone;	
	private boolean 				m_vibrate;
	private RandomUtil				m_random;
	/**
	 * One entry per weekday, Monday at index 0 through Sunday at index 6; 1 means picked and 0
	 * means not picked.
	 */
	private int[] 					daysPicked; // used in saveInstance and OnCreate
	
	/**
	 * Accepts an edit only when the inserted text is all digits; together with the length filter
	 * this keeps the count field in the range 0 to 99.
	 */
	class MyFilter implements InputFilter 
	{  
		public MyFilter() 
		{  
			// do nothing
		}   
		
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
		{  
			try 
			{  
				// Returning null keeps the edit as typed, and returning "" drops the inserted
				// text. A deletion has an empty source, which fails the digit match and returns
				// "", so deletions still go through.
				String sourceValue = source.subSequence(start, end).toString();  
				if (sourceValue.matches("^\\d+$")) 
				{
					return null;
				}
				else 
				{
					return "";
				}  
				
			} 
			catch (java.lang.IndexOutOfBoundsException e) { }
			catch (java.lang.NullPointerException e) {}
			catch (java.lang.ClassCastException e) {}
			catch (Exception e2){}
			// Reached only when an exception was caught, in which case the inserted text is
			// rejected.
			return "";
		}  
		    
	}
	
	/**
	 * Builds the start or end TimePickerDialog in 12-hour mode, set to the current time. Each
	 * listener writes minutes since midnight and an HHMM label, so 14:05 gives 845 and "1405".
	 * Managed dialogs are created once per id and then reused, so the initial time is the time of
	 * the first open. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		final Calendar c = Calendar.getInstance();
		int hour 	 = c.get(Calendar.HOUR_OF_DAY);
		int minute	 = c.get(Calendar.MINUTE);

		if ( id == START_TIME_DIALOG_ID ) 
		{
			TimePickerDialog.OnTimeSetListener startListener = new TimePickerDialog.OnTimeSetListener() 
			{
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
				{
					m_startTimeInMinutes = (hourOfDay*60)+minute;
					m_lblStartTime.setText(String.format("%02d%02d", hourOfDay, minute));
				}
			};
			dialog =  new TimePickerDialog(RandomReminder_CONTEXT, startListener, hour, minute,false);
		} 
		else if ( id == END_TIME_DIALOG_ID ) 
		{
			TimePickerDialog.OnTimeSetListener endListener = new TimePickerDialog.OnTimeSetListener() 
			{
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
				{
					m_endTimeInMinutes = (hourOfDay*60)+minute;
					m_lblEndTime.setText(String.format("%02d%02d", hourOfDay, minute));
				}
			};
			dialog =  new TimePickerDialog(RandomReminder_CONTEXT, endListener, hour, minute,false);
		}
		
		
		return dialog;
    }

	/**
	 * Cancels the alarms described by the stored Node, one intent per index from 0 to the stored
	 * count. showDialog controls only the success message, and that message appears only when a
	 * Node exists. The store delete and sendIntent run even when nothing is stored.
	 */
	private void cancelAlarmIfAny(boolean showDialog)
	{
		int maxId;
		m_store.deleteFromAlarmStore("1",null);
		sendIntent();
        Node node = m_store.getFromStore();
        if ( node!= null )
        {
        	// The alarms were created with actions "0" to count-1 using the count saved at that
        	// time, while the field may hold a newer unsaved count.
        	maxId = node.m_randomX;  // always peg max loop to the stored node's m_randomX, do not recalculate it.
        	// Cancel all those alarm actually scheduled
			for ( int i = 0 ; i < maxId ; i++ )
			{
		        // PendingIntent matching ignores extras, so the target class, the request code and
		        // the per-index action are what identify each scheduled alarm. The bundle here
		        // does not affect which alarm is matched.
		        Intent intent =new Intent(RandomReminder_CONTEXT,RandomReminderReceiver.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        // Set the action for the intent. This will be unique for the event, and the event can be retrieve via this intent.setAction
		        intent.setAction(String.valueOf(i));
		        Bundle bundle = new Bundle();
		        bundle.putInt("startTime",node.m_startTimeInMinutes);
		        bundle.putInt("endTime",node.m_endTimeInMinutes);
		        bundle.putInt("randomX",node.m_randomX);
		        bundle.putBoolean("repeating",node.m_repeating);
		        bundle.putString("ringtone", node.m_selectedRingtone);
		        bundle.putBoolean("vibrate", node.m_vibrate);
		        intent.putExtras(bundle);
		           
		        PendingIntent sender = PendingIntent.getActivity(RandomReminder_CONTEXT, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		        m_alarmManager.cancel(sender);
			}
		
			if ( showDialog == true )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(m_resources.getString(R.string.app_name));
				builder.setMessage(m_resources.getString(R.string.cancelSuccess));
				builder.setCancelable(false);
				builder.setPositiveButton(m_resources.getString(R.string.ok), 
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
							}
						}
				);
				builder.show();
			}
        }
	}
	
	// Broadcasts RANDOMREMINDER_ACTION about two seconds from now
	private void sendIntent()
	{
		Calendar calendarNow = Calendar.getInstance();
		// Calendar is lenient, so 59 + 2 seconds rolls over into the next minute instead of
		// failing.
		calendarNow.set(Calendar.SECOND,calendarNow.get(Calendar.SECOND)+2);
		Intent intent = new Intent(RandomReminderProvider.RANDOMREMINDER_ACTION);
		// This is a broadcast PendingIntent, so it is tracked apart from the activity
		// PendingIntents that use the same request code.
		PendingIntent pintent = PendingIntent.getBroadcast(this, 192837 ,intent, PendingIntent.FLAG_CANCEL_CURRENT); 
		m_alarmManager.set(AlarmManager.RTC_WAKEUP,calendarNow.getTimeInMillis(),pintent);
	}
	
	/**
	 * Returns true when the start minute is at or before the current minute, which moves every
	 * event to tomorrow. For example, at 10:30 (630) a start of 09:00 (540) gives true, even if
	 * the end time is still later today.
	 */
	private boolean scheduleNextDay()
	{
		final Calendar c = Calendar.getInstance();
		int hour 	 = c.get(Calendar.HOUR_OF_DAY);
		int minute	 = c.get(Calendar.MINUTE);
		int nowTimeInMinutes = (hour*60)+minute;
		if ( m_startTimeInMinutes <= nowTimeInMinutes )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Checks the inputs in order: start equal to end (error1), end before start (error6), a count
	 * of zero (error2), a count larger than the window in minutes (error3), and neither ringtone
	 * nor vibration chosen (error4). Only if all pass does it replace the old alarms, schedule new
	 * ones, broadcast and store the Node. Each failure shows a dialog and changes nothing.
	 */
	private void saveAndSetAlarm()
	{
		int diffTime  = Math.abs(m_startTimeInMinutes-m_endTimeInMinutes);

		if ( diffTime == 0 )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(m_resources.getString(R.string.app_name));
			builder.setMessage(m_resources.getString(R.string.error1));
			builder.setCancelable(false);
			builder.setPositiveButton(m_resources.getString(R.string.ok), 
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					}
			);
			builder.show();
		}
		else if ( m_endTimeInMinutes < m_startTimeInMinutes  )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(m_resources.getString(R.string.app_name));
			builder.setMessage(m_resources.getString(R.string.error6));
			builder.setCancelable(false);
			builder.setPositiveButton(m_resources.getString(R.string.ok), 
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					}
			);
			builder.show();
		}
		else
		{
			// An empty field becomes 0 and is rejected below. Because of the input filters,
			// parseInt only ever sees one or two digits.
			String xString = m_editRandomX.getText().toString();
			if ( "".equalsIgnoreCase(xString) )
			{
				m_randomX  = 0;
			}
			else
			{
				m_randomX = Integer.parseInt(xString);
			}
					
			if ( m_randomX == 0 )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(m_resources.getString(R.string.app_name));
				builder.setMessage(m_resources.getString(R.string.error2));
				builder.setCancelable(false);
				builder.setPositiveButton(m_resources.getString(R.string.ok), 
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
							}
						}
				);
				builder.show();
			}
			else if ( m_randomX > diffTime )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(m_resources.getString(R.string.app_name));
				builder.setMessage(m_resources.getString(R.string.error3));
				builder.setCancelable(false);
				builder.setPositiveButton(m_resources.getString(R.string.ok), 
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
							}
						}
				);
				builder.show();
			}
			else if ( (m_selectedRingtone!=null && !"".equalsIgnoreCase(m_selectedRingtone)) ||
					   m_chkVibrate.isChecked())
			{
				// Cancel any old alarms that may exists
				boolean scheduleNextDay = scheduleNextDay();

				// Runs before scheduling so that alarms from the previous save, which may have had
				// a different count, are cleared using that save's stored count.
				cancelAlarmIfAny(false);
				
				// Integer division. Since the count is at most the window length, the interval is
				// at least 1. For example, 09:00 to 10:00 with 3 reminders gives a window of 60
				// and slots of 20 minutes.
				int indicativeInterval = diffTime / m_randomX;
				int base = Math.min(m_startTimeInMinutes, m_endTimeInMinutes);
				
				Calendar calendarAlarm = Calendar.getInstance();
		        Intent intent;
				for ( int i = 0 ; i < m_randomX ; i++ )
				{
					// Start from today for every event
					calendarAlarm.setTimeInMillis(System.currentTimeMillis());
					// Start of slot i plus an offset from m_random. With base 540, interval 20 and
					// i = 1, an offset of 7 gives 567, which is 09:27.
					int eventTime = (i*indicativeInterval) + m_random.getRandInt(indicativeInterval) + base;
					// Records each event's index and minute; only the first event is flagged "Y".
					m_store.putToAlarmStore(new AlarmNode((i==0)?"Y":"N",i,eventTime));
					// Turns the minute value back into a clock time, so 567 becomes hour 9, minute
					// 27, second 0.
					calendarAlarm.set(Calendar.HOUR_OF_DAY, (eventTime/60));
					calendarAlarm.set(Calendar.MINUTE, eventTime%60);
					calendarAlarm.set(Calendar.SECOND,0);
					if ( scheduleNextDay==true )
					{
						calendarAlarm.add(Calendar.DAY_OF_MONTH, 1);
					}
						
					// The action is the event index. The class and the request code are the same
					// for every event, so without a distinct action each set call would replace
					// the previous alarm instead of adding a new one.
					intent =new Intent(RandomReminder_CONTEXT,RandomReminderReceiver.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        // Set the action for the intent. This will be unique for the event, and the event can be retrieve via this intent.setAction
			        intent.setAction(String.valueOf(i));
			        Bundle bundle = new Bundle();
			        bundle.putInt("startTime",m_startTimeInMinutes);
			        bundle.putInt("endTime",m_endTimeInMinutes);
			        bundle.putInt("randomX",m_randomX);
			        bundle.putBoolean("repeating",m_chkRepeating.isChecked());
			        bundle.putString("ringtone", m_selectedRingtone);
			        bundle.putBoolean("vibrate", m_chkVibrate.isChecked());
			        bundle.putString("name", m_edtReminderName.getText().toString());
			        // The values in this bundle are what RandomReminderReceiver receives when the
			        // event fires; the weekday flags are copied straight from daysPicked.
			        bundle.putLong("timeRangeId",-1);
			        bundle.putInt("mon",daysPicked[0]);
			        bundle.putInt("tue",daysPicked[1]);
			        bundle.putInt("wed",daysPicked[2]);
			        bundle.putInt("thu",daysPicked[3]);
			        bundle.putInt("fri",daysPicked[4]);
			        bundle.putInt("sat",daysPicked[5]);
			        bundle.putInt("sun",daysPicked[6]);
			        bundle.putBoolean("blinkOn",m_chkBlinkColor.isChecked());
			        bundle.putInt("blinkColor",m_blinkColor);
			        intent.putExtras(bundle);
			           
			        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same
			        // identity, so the new extras take effect.
			        PendingIntent sender = PendingIntent.getActivity(RandomReminder_CONTEXT, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			        m_alarmManager.set(AlarmManager.RTC_WAKEUP,calendarAlarm.getTimeInMillis(),sender);
				}
				sendIntent();

				// Stored after scheduling. cancelAlarmIfAny later reads this Node's count to find
				// the alarms scheduled here.
				m_store.putToStore(new Node(m_startTimeInMinutes,m_endTimeInMinutes,m_randomX,m_chkRepeating.isChecked(),m_selectedRingtone,m_chkVibrate.isChecked(),
											m_edtReminderName.getText().toString(),
											daysPicked[0],daysPicked[1],daysPicked[2],daysPicked[3],daysPicked[4],daysPicked[5],daysPicked[6],
											m_chkBlinkColor.isChecked(),m_blinkColor));
				if ( scheduleNextDay==true )
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(m_resources.getString(R.string.app_name));
					builder.setMessage(m_resources.getString(R.string.saveSuccess2));
					builder.setCancelable(false);
					builder.setPositiveButton(m_resources.getString(R.string.ok), 
							new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
								}
							}
					);
					builder.show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(m_resources.getString(R.string.app_name));
					builder.setMessage(m_resources.getString(R.string.saveSuccess));
					builder.setCancelable(false);
					builder.setPositiveButton(m_resources.getString(R.string.ok), 
							new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
								}
							}
					);
					builder.show();
				}
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(m_resources.getString(R.string.app_name));
				builder.setMessage(m_resources.getString(R.string.error4));
				builder.setCancelable(false);
				builder.setPositiveButton(m_resources.getString(R.string.ok), 
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
							}
						}
				);
				builder.show();
			}
		}
		
	}
	
	
	/**
	 * Looks up every view, wires its listener and fills it from the saved instance state if
	 * present, otherwise from the stored Node, otherwise leaves the field defaults. It then sets
	 * up the ads. It must run after setContentView, and m_store must exist before getFromStore is
	 * called.
	 */
	private void init(Bundle savedInstanceState)
	{
		m_resources = this.getResources();

		m_alarmManager = (AlarmManager)this.getSystemService(ALARM_SERVICE);

		m_store = new RandomReminderStore(this.getSharedPreferences(TAG, MODE_PRIVATE),this);
		
		m_random = new RandomUtil();
		
		Node node = m_store.getFromStore();
		
		m_scrollview =(ScrollView)findViewById(R.id.scrollView);
		m_btnStartTime =(Button)findViewById(R.id.btnStartTime);
		m_btnStartTime.setOnClickListener(
				new View.OnClickListener() 
			    {
					@Override
					public void onClick(View v) 
					{
						showDialog(START_TIME_DIALOG_ID);
					}
			    }
			);
		m_lblStartTime = (TextView)findViewById(R.id.txtStartTime);
	    if ( savedInstanceState != null )
	    {
	    	m_startTimeInMinutes = savedInstanceState.getInt("startTime");
	        // The label shows HHMM built from the minute value, so 567 is shown as "0927".
	        m_lblStartTime.setText(String.format("%02d%02d",(m_startTimeInMinutes/60),(m_startTimeInMinutes%60)));
	    }
	    else if ( node!= null )
	    {
	    	m_startTimeInMinutes = node.m_startTimeInMinutes;
	        m_lblStartTime.setText(String.format("%02d%02d",(m_startTimeInMinutes/60),(m_startTimeInMinutes%60)));
	    }
		m_btnEndTime =(Button)findViewById(R.id.btnEndTime);
		m_btnEndTime.setOnClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					showDialog(END_TIME_DIALOG_ID);
				}
			}
		);
		m_lblEndTime = (TextView)findViewById(R.id.txtEndTime);
	    if ( savedInstanceState != null )
	    {
	    	m_endTimeInMinutes = savedInstanceState.getInt("endTime");
	        m_lblEndTime.setText(String.format("%02d%02d",(m_endTimeInMinutes/60),(m_endTimeInMinutes%60)));
	    }
	    else if ( node!= null )
	    {
	    	m_endTimeInMinutes = node.m_endTimeInMinutes;
	        m_lblEndTime.setText(String.format("%02d%02d",(m_endTimeInMinutes/60),(m_endTimeInMinutes%60)));
	    }
		m_editRandomX = (EditText)findViewById(R.id.txtRandomX);		
		
		m_editRandomX.setFilters(new InputFilter[] { new MyFilter(), new InputFilter.LengthFilter(2) });
		
		if ( savedInstanceState != null )
		{
			m_randomX = savedInstanceState.getInt("randomX");
			m_editRandomX.setText(String.valueOf(m_randomX),TextView.BufferType.EDITABLE);
		}
		else if ( node != null )
		{
			m_randomX = node.m_randomX;
			m_editRandomX.setText(String.valueOf(m_randomX),TextView.BufferType.EDITABLE);
		}
		m_chkRepeating = (CheckBox)findViewById(R.id.chkRepeating);
	    if ( savedInstanceState != null )
	    {
			m_repeating = savedInstanceState.getBoolean("repeating");
			m_chkRepeating.setChecked(m_repeating);
	    }
	    else if ( node!= null )
	    {
	    	m_repeating = node.m_repeating;
	    	m_chkRepeating.setChecked(m_repeating);
	    }
	    
		m_chkBlinkColor = (CheckBox)findViewById(R.id.chkBlinkColor);
	    m_imgBlinkColor = (ImageView)findViewById(R.id.imgBlinkColor);

		// Sets a fixed height of 50 pixels through the layout params before the color drawable is
		// applied.
		m_imgBlinkColor.getLayoutParams().height = 50;
	    
	    if ( savedInstanceState != null )
	    {
			m_chkBlinkColor.setChecked(savedInstanceState.getBoolean("blinkOn"));
			m_blinkColor = savedInstanceState.getInt("blinkColor");
	    }
	    else if ( node!= null )
	    {
	    	m_chkBlinkColor.setChecked(node.m_blinkOn);
	    	m_blinkColor = node.m_blinkColor;
	    }
		m_imgBlinkColor.setImageDrawable(new ColorDrawable(m_blinkColor));
		// Checking the box opens MyColorChooser with the current color and waits for
		// COLOR_REQUEST. Unchecking sets the color to 0, which is a fully transparent ARGB value.
		m_chkBlinkColor.setOnClickListener
	    (
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if ( ((CheckBox)v).isChecked() == true )
					{
						Intent intent = new Intent();
						intent.putExtra("default_color",m_blinkColor);
						intent.setClass(RandomReminder.this,MyColorChooser.class);
						RandomReminder.this.startActivityForResult(intent,COLOR_REQUEST);
					}	
					else
					{
						m_blinkColor = 0;
						m_imgBlinkColor.setImageDrawable(new ColorDrawable(m_blinkColor));
					}
				}
			}
	    );
	    
		m_btnRingtone =(Button)findViewById(R.id.btnRingtone);
		// Opens the system ringtone picker without a silent option, limited to ringtone sounds;
		// the chosen URI comes back through onActivityResult.
		m_btnRingtone.setOnClickListener(
			new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, m_resources.getString(R.string.select_ringtone));
					startActivityForResult(intent, PICK_RINGTONE_REQUEST);				}
		    }
		);
		m_btnClear =(Button)findViewById(R.id.btnClear);
		m_btnClear.setOnClickListener(
			new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) 
				{
					// m_lblRingtone is assigned further down, but it is set before any click can
					// reach this listener.
					m_selectedRingtone = "";
					m_lblRingtone.setText("");
				}
		    }
		);

		m_lblRingtone = (TextView)findViewById(R.id.txtRingtone);
	    if ( savedInstanceState != null )
	    {
			m_selectedRingtone = savedInstanceState.getString("ringtone");
			m_lblRingtone.setText(m_selectedRingtone);
	    }
	    else if ( node != null )
	    {
			m_selectedRingtone = node.m_selectedRingtone;
			m_lblRingtone.setText(m_selectedRingtone);
	    }
	    
		m_chkVibrate = (CheckBox)findViewById(R.id.chkVibrate);
	    if ( savedInstanceState != null )
	    {
			m_vibrate = savedInstanceState.getBoolean("vibrate");
			m_chkVibrate.setChecked(m_vibrate);
	    }
	    else if ( node!= null )
	    {
	    	m_vibrate = node.m_vibrate;
	    	m_chkVibrate.setChecked(m_vibrate);
	    }
	    
		m_btnSave =(Button)findViewById(R.id.btnSave);	
		m_btnSave.setOnClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					saveAndSetAlarm();
				}
			}
		);
		m_btnCancel =(Button)findViewById(R.id.btnCancel);	
		m_btnCancel.setOnClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					cancelAlarmIfAny(true);
				}
			}
		);

		m_btnExit =(Button)findViewById(R.id.btnExit);	
		m_btnExit.setOnClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			}
		);
		m_edtReminderName = (EditText)findViewById(R.id.edtReminderName);
		if ( savedInstanceState != null )
	    {
			m_edtReminderName.setText(savedInstanceState.getString("name"));
	    }
	    else if ( node != null)
	    {
			m_edtReminderName.setText(node.m_name);
	    }
		
	    // A saved state without the array falls back to all seven days picked, the same default
	    // used when nothing is stored.
	    if ( savedInstanceState != null )
	    {
	    	int[] d = savedInstanceState.getIntArray("daysPicked");
	    	if ( d != null )
	    		daysPicked = d;
	    	else
	    	{
	    		daysPicked = new int[7];
				daysPicked[0] = 1;
				daysPicked[1] = 1;
				daysPicked[2] = 1;
				daysPicked[3] = 1;
				daysPicked[4] = 1;	            		
				daysPicked[5] = 1;	            		
				daysPicked[6] = 1;	            		
	    	}	            	
	    }
	    else if ( node != null ) // get from db
	    	daysPicked = new int[]{node.m_mon,node.m_tue,node.m_wed,node.m_thu,node.m_fri,node.m_sat,node.m_sun}; 
	    else // nothing stored yet, all days picked
	    	daysPicked = new int[]{1,1,1,1,1,1,1};
	    
	    m_btnMon = (ToggleButton)findViewById(R.id.btnMon);
	    // The checked state is set before the listener is attached, so restoring it does not write
	    // back into daysPicked. Each listener keeps its own index in sync afterwards.
	    if ( daysPicked[0] == 1 )
	    	m_btnMon.setChecked(true);
		m_btnMon.setOnCheckedChangeListener(
			new ToggleButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if ( isChecked == true )
						daysPicked[0] = 1;
					else
						daysPicked[0] = 0;
					
				}
			}
		);
	    m_btnTue = (ToggleButton)findViewById(R.id.btnTue);
	    if ( daysPicked[1] == 1 )
	    	m_btnTue.setChecked(true);
		m_btnTue.setOnCheckedChangeListener(
			new ToggleButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if ( isChecked == true )
						daysPicked[1] = 1;
					else
						daysPicked[1] = 0;
					
				}
			}
		);
	    m_btnWed = (ToggleButton)findViewById(R.id.btnWed);
	    if ( daysPicked[2] == 1 )
	    	m_btnWed.setChecked(true);
		m_btnWed.setOnCheckedChangeListener(
			new ToggleButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if ( isChecked == true )
						daysPicked[2] = 1;
					else
						daysPicked[2] = 0;
					
				}
			}
		);
	    m_btnThu = (ToggleButton)findViewById(R.id.btnThu);
	    if ( daysPicked[3] == 1 )
	    	m_btnThu.setChecked(true);
		m_btnThu.setOnCheckedChangeListener(
			new ToggleButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if ( isChecked == true )
						daysPicked[3] = 1;
					else
						daysPicked[3] = 0;
					
				}
			}
		);
	    m_btnFri = (ToggleButton)findViewById(R.id.btnFri);
	    if ( daysPicked[4] == 1 )
	    	m_btnFri.setChecked(true);
		m_btnFri.setOnCheckedChangeListener(
			new ToggleButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if ( isChecked == true )
						daysPicked[4] = 1;
					else
						daysPicked[4] = 0;
					
				}
			}
		);
		m_btnSat = (ToggleButton)findViewById(R.id.btnSat);
	    if ( daysPicked[5] == 1 )
	    	m_btnSat.setChecked(true);
		m_btnSat.setOnCheckedChangeListener(
			new ToggleButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if ( isChecked == true )
						daysPicked[5] = 1;
					else
						daysPicked[5] = 0;
					
				}
			}
		);
		m_btnSun = (ToggleButton)findViewById(R.id.btnSun);
	    if ( daysPicked[6] == 1 )
	    	m_btnSun.setChecked(true);
		m_btnSun.setOnCheckedChangeListener(
			new ToggleButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if ( isChecked == true )
						daysPicked[6] = 1;
					else
						daysPicked[6] = 0;
					
				}
			}
		);
        
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);   
		// adView and adView2 come from the layout. adView5 is inflated and added to rlTop, and
		// adView3 is created and added to rlBottom, both centered.
		adView    = (AdView) findViewById(R.id.adView);
		adView2   = (BannerView)findViewById(R.id.adView2);
		adView3   = new AppBrainBanner(this);
		adView5   = (AdcashBannerView)this.getLayoutInflater().inflate(R.layout.adcash,null);
		adView5.setAdUnitId("YOUR_ADCASH_AD_UNIT_ID");

 		 
		RelativeLayout l = (RelativeLayout) findViewById(R.id.rlTop);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		l.addView(adView5,params);
		
		RelativeLayout l1 = (RelativeLayout) findViewById(R.id.rlBottom);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		l1.addView(adView3,params1);
		
		// Starts with adView and adView2 shown and their partners hidden; the runnable then flips
		// each pair.
		adView.setVisibility(View.VISIBLE);
		adView5.setVisibility(View.GONE);
		
		adView2.setVisibility(View.VISIBLE);
		adView3.setVisibility(View.GONE);
		
		
		adView.loadAd(new AdRequest.Builder().build());
        adView2.asyncLoadNewBanner();
        adView5.loadAd();		
		
		m_handler = new Handler(); 
		// Swaps each pair's visibility and posts itself again after 15 000 ms. If a
		// NullPointerException is caught, the repost is skipped and the rotation stops.
		m_runnable = new Runnable()
		{
			public void run() 
			{
				try
				{
					if ( adView.getVisibility() == View.VISIBLE )
					{
						adView.setVisibility(View.GONE);
						adView5.setVisibility(View.VISIBLE);
					}
					else if ( adView5.getVisibility() == View.VISIBLE )
					{
						adView5.setVisibility(View.GONE);
						adView.setVisibility(View.VISIBLE);				
					}
					
					if ( adView2.getVisibility() == View.VISIBLE )
					{
						adView2.setVisibility(View.GONE);
						adView3.setVisibility(View.VISIBLE);
					}
					else if ( adView3.getVisibility() == View.VISIBLE )
					{
						adView3.setVisibility(View.GONE);
						adView2.setVisibility(View.VISIBLE);				
					}
					m_handler.postDelayed(m_runnable,1000 * 15);
				} catch ( NullPointerException e ) 
				{ 
					/*do nothing*/
				}
			}
		};
		m_handler.postDelayed(m_runnable,1000 * 15);
  	    
		// The parity of RandomReminderNew.loadAdCnt picks which interstitial source is prepared
		// here. onDestroy checks the same parity to decide which one to show.
		if ( RandomReminderNew.loadAdCnt%2 == 0 )
		{
			interstitial = new Interstitial(this);
	        interstitial.getAdSettings().setPublisherId(0L); // publisher id placeholder
	        interstitial.getAdSettings().setAdspaceId(0L); // adspace id placeholder

	        // Set the Ad-Listener for the interstitial. (Optional)
	        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
	            @Override
	            public void onWillOpenLandingPage() { }
	            @Override
	            public void onWillShow() { }
	            @Override
	            public void onWillClose() { }
	            @Override
	            public void onReadyToShow() {}
	            @Override
	            public void onFailedToLoadAd() { }
	        }
	        );

	        // Now load the ad
	        interstitial.asyncLoadNewBanner();
		}
		else
		{
			AppBrain.init(this);
		}
	        
        
        
	}

	/**
	 * A ringtone result is kept as the URI string and shown as is; a cancelled pick or a missing
	 * URI leaves the old value. A color result is taken from resultCode unless the returned intent
	 * carries cancel=true, and a null intent is ignored.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if (requestCode == PICK_RINGTONE_REQUEST && resultCode == RESULT_OK)
        {
            Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (ringtoneUri != null) 
            {
            	m_selectedRingtone = ringtoneUri.toString();
            	m_lblRingtone.setText(m_selectedRingtone);
            }
        }
        else if ( requestCode == COLOR_REQUEST )
        {
        	if (data != null)
            {
                if (!data.getBooleanExtra("cancel", false))
                {
                	m_blinkColor = resultCode;
                	m_imgBlinkColor.setImageDrawable(new ColorDrawable(m_blinkColor));
                }
            }
        }
    }
	
    /**
     * The static context is set and the layout inflated before init, because init uses both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        RandomReminder_CONTEXT = this;
        setContentView(R.layout.main);
        init(savedInstanceState);
    }
    
    /**
     * Saves the same keys that init reads back. The count saved is m_randomX, which may lag behind
     * unsaved text in the field.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
	    super.onSaveInstanceState(outState);
        outState.putInt("startTime", m_startTimeInMinutes);
        outState.putInt("endTime", m_endTimeInMinutes);
        outState.putInt("randomX", m_randomX);
        outState.putBoolean("repeating",m_chkRepeating.isChecked());
        outState.putString("ringtone", m_selectedRingtone);
        outState.putBoolean("vibrate", m_chkVibrate.isChecked());
        outState.putString("name",m_edtReminderName.getText().toString());
        outState.putIntArray("daysPicked", daysPicked);
        outState.putBoolean("blinkOn", m_chkBlinkColor.isChecked());
        outState.putInt("blinkColor", m_blinkColor);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Stops the ad rotation first so the runnable cannot touch views after destruction. An
     * interstitial is shown only when isFinishing is true, not when the activity is recreated. The
     * store is closed last.
     */
    @Override
    public void onDestroy() 
    {
    	if (m_handler!=null) m_handler.removeCallbacks(m_runnable);      
    	
    	// Either interstitial shows only when the activity is really finishing, not when it is
    	// recreated.
    	if ( RandomReminderNew.loadAdCnt%2 == 0 )
    	{
			if ( interstitial!=null && this.isFinishing() )
			{
				interstitial.show();
			}    		
    	}
		else
		{
	    	if (this.isFinishing()) 
	    	{
	    		AppBrain.getAds().showInterstitial(this);
	    	}
		}    
        
        
    	super.onDestroy();
        m_store.close();
    }

    /**
     * Adds About as item id 0 and Exit as item id 1; onOptionsItemSelected matches on these ids.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        boolean res = super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0, m_resources.getString(R.string.about));
        menu.add(0, 1, 0, m_resources.getString(R.string.exit));
        return res;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // The result from the superclass is returned unchanged, whichever item was handled here.
        boolean res = super.onOptionsItemSelected(item);
        
        if (item.getItemId() == 0) 
        {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(m_resources.getString(R.string.app_name));
			builder.setMessage(m_resources.getString(R.string.about_msg));
			builder.setCancelable(false);
			builder.setPositiveButton(m_resources.getString(R.string.ok), 
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					}
			);
			builder.show();
        } 
        else if (item.getItemId() == 1) 
        { 
            this.finish();
        }

        return res;
    }
}

/*
 * Builds a reminder from a time window, an alarm count, a ringtone or vibration, a reminder name,
 * the chosen weekdays and an optional blink colour, stores it, and schedules that many alarms at
 * random minutes inside the window. init wires the controls and fills them from the saved instance
 * state, from a "data" bundle in the launching intent, or from defaults. saveAndSetAlarm validates
 * the input, cancels the alarms set earlier for the row, writes the row through
 * RandomReminderStore, and sets one AlarmManager PendingIntent per alarm for
 * RandomReminderReceiver. cancelAlarmIfAny rebuilds the same action strings from m_node to remove
 * them. A Handler also swaps two pairs of banner views every 15 seconds.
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
import android.database.Cursor;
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
import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smaato.soma.BannerView;

import java.util.Calendar;

/**
 * The screen fields hold what the user is editing, while m_node and m_itemRowId describe what was
 * last stored or loaded, and so which alarms are set. The two sets of values can differ until Save
 * is pressed.
 */
public class RandomReminder2 extends Activity {
  /**
   * Minutes since midnight as set by the time pickers, so 0 to 1439; for example 14:30 is 870.
   */
  private int m_startTimeInMinutes;
  private int m_endTimeInMinutes;
  /**
   * Alarm count. It is read from m_editRandomX only when saving, or taken from saved state or
   * m_node, so it can lag behind the text field.
   */
  private int m_randomX;
  /**
   * -1 while the reminder has no stored row; from the first save on it is the row id used in every
   * alarm action string.
   */
  private long m_itemRowId;
  /**
   * Ringtone URI string from the picker. Null or empty means none, and then vibrate must be
   * checked for a save to go through.
   */
  private String m_selectedRingtone;
  private boolean m_vibrate;
  private boolean m_repeating;
  private EditText m_editRandomX;
  private EditText m_edtReminderName;
  private CheckBox m_chkRepeating;
  private CheckBox m_chkVibrate;
  private CheckBox m_chkBlinkColor;
  private Button m_btnStartTime;
  private Button m_btnEndTime;
  private TextView m_lblStartTime;
  private TextView m_lblEndTime;
  private Button m_btnRingtone;
  private Button m_btnClear;
  private TextView m_lblRingtone;
  private Button m_btnSave;
  private Button m_btnCancel;
  private Button m_btnExit;
  private AlarmManager m_alarmManager;
  private Resources m_resources;
  private RandomUtil m_random;
  private ScrollView m_scrollview;
  private LinearLayout m_scrollLayout;
  private RandomReminderStore m_store;
  /**
   * Values as last stored or loaded. Alarm cancelling reads these, not the screen fields.
   */
  private Node m_node;
  private ToggleButton m_btnMon;
  private ToggleButton m_btnTue;
  private ToggleButton m_btnWed;
  private ToggleButton m_btnThu;
  private ToggleButton m_btnFri;
  private ToggleButton m_btnSat;
  private ToggleButton m_btnSun;
  private int[] daysPicked; // 0 mon, 1 tue, 2 wed, 3 thu, 4 fri, 5 sat, 6 sun
  private ImageView m_imgBlinkColor;
  /**
   * Colour int returned by MyColorChooser, shown in m_imgBlinkColor; reset to 0 when the blink
   * checkbox is unchecked.
   */
  private int m_blinkColor;
  private AdView adView;
  private BannerView adView2;
  private AdcashBannerView adView5;
  private AppBrainBanner adView3;
  /**
   * Posts m_runnable, which swaps the banner views and then posts itself again; onDestroy removes
   * it.
   */
  private Handler m_handler;
  private Runnable m_runnable;
  /**
   * Request codes that onActivityResult uses to tell the ringtone picker result from the colour
   * chooser result.
   */
  private static final int PICK_RINGTONE_REQUEST = 1;
  private static final int COLOR_REQUEST = 2;
  /**
   * Ids passed to showDialog, which hands them back to onCreateDialog to choose which picker to
   * build.
   */
  private static int START_TIME_DIALOG_ID = 1;
  private static int END_TIME_DIALOG_ID = 2;
  
  public static String TAG = "RandomReminder2";
  
  /**
   * Reopens the store when it is null or has been closed, for example after onDestroy closed it.
   * The store is backed by the shared preferences named RandomReminder.TAG.
   */
  private RandomReminderStore getStore() {
    if (m_store == null || !m_store.isOpen()) {
      m_store = new RandomReminderStore(getSharedPreferences(RandomReminder.TAG, Context.MODE_PRIVATE), this);
    }
    return m_store;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    TimePickerDialog dialog = null;
    Calendar c = Calendar.getInstance();
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);

    if (id == START_TIME_DIALOG_ID) {
      TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
          // For example 14:30 gives 14 * 60 + 30 = 870.
          m_startTimeInMinutes = (hourOfDay * 60) + minute;
          m_lblStartTime.setText(String.format("%02d%02d", hourOfDay, minute));
        }
      };
      dialog = new TimePickerDialog(this, startTimeSetListener, hour, minute, false);
    } else if (id == END_TIME_DIALOG_ID) {
      TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
          m_endTimeInMinutes = (hourOfDay * 60) + minute;
          m_lblEndTime.setText(String.format("%02d%02d", hourOfDay, minute));
        }
      };
      dialog = new TimePickerDialog(this, endTimeSetListener, hour, minute, false);
    }
    return dialog;
  }

  /**
   * Removes every alarm that saveAndSetAlarm set for this row, one per index from 0 up to
   * m_node.m_randomX. Android matches a PendingIntent on the intent's action, target class and the
   * request code, not on its extras, so the action string and the receiver class must be built
   * exactly as when the alarms were set. A new reminder, with row id -1, cancels nothing and shows
   * no dialog.
   */
  private void cancelAlarmIfAny(boolean showDialog) {
    if (m_node != null && m_itemRowId >= 0) { //Important we use m_node.m_randomX instead of m_randomX, because m_randomX can be modified without updating alarm / db
      for (int ix = 0; ix < m_node.m_randomX; ix++) {
        Intent intent = new Intent(RandomReminder2.this, RandomReminderReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same pattern as when scheduling: row 7 with index 3 gives "703", and with index 12
        // gives "712".
        intent.setAction(m_itemRowId + (ix < 10 ? "0" : "") + ix);
        Bundle b = new Bundle();
        b.putInt("startTime", m_node.m_startTimeInMinutes);
        b.putInt("endTime", m_node.m_endTimeInMinutes);
        b.putInt("randomX", m_node.m_randomX);
        b.putBoolean("repeating", m_node.m_repeating);
        b.putString("ringtone", m_node.m_selectedRingtone);
        b.putBoolean("vibrate", m_node.m_vibrate);
        intent.putExtras(b);
        PendingIntent sender = PendingIntent.getActivity(RandomReminder2.this, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        m_alarmManager.cancel(sender);
      }
      // Only the Cancel button asks for the dialog; the save path passes false and cancels
      // silently.
      if (showDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminder2.this);
        builder.setTitle(m_resources.getString(R.string.app_name));
        builder.setMessage(m_resources.getString(R.string.cancelSuccess));
        builder.setCancelable(false);
        builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
        builder.show();
      }
    }
  }

  /**
   * Sets a one-shot broadcast of RANDOMREMINDER_ACTION about two seconds from now. Calendar is
   * lenient by default, so a second value of 59 + 2 = 61 rolls into the next minute at second 1.
   */
  private void sendIntent() {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.SECOND, (cal.get(Calendar.SECOND) + 2)); // Lets set alarm to be 2 sec later
    Intent intent = new Intent(RandomReminderProvider.RANDOMREMINDER_ACTION);
    PendingIntent sender = PendingIntent.getBroadcast(RandomReminder2.this, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    m_alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
  }

  /**
   * Equality counts as passed, so a start of 540 checked at exactly 09:00 returns true. Only the
   * start time is compared, so a window already under way moves wholly to the next day.
   */
  private boolean scheduleNextDay() {
    Calendar c = Calendar.getInstance();
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);
    int currentMinute = (hour * 60) + minute;
    // If current of 9am (540 minutes) while start time is 4am (240 minutes) then schedule next day
    // since 4am already passed
    return m_startTimeInMinutes <= currentMinute;
  }

  /**
   * Checks run in order: an empty window (error1), an end before the start (error6), a count of
   * zero or an empty field (error2), a count larger than the window in minutes (error3), and
   * neither ringtone nor vibration (error4). Each failure shows a dialog and returns with nothing
   * stored or scheduled. Past the checks, the old alarms are cancelled, the row is written, new
   * alarms are set, a broadcast follows and a success dialog is shown.
   */
  private void saveAndSetAlarm() {
    // Because windows that end before they start are rejected in the next branch, timeDiff equals
    // end minus start wherever it is used.
    int timeDiff = Math.abs(m_startTimeInMinutes - m_endTimeInMinutes);
    if (timeDiff == 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminder2.this);
      builder.setTitle(m_resources.getString(R.string.app_name));
      builder.setMessage(m_resources.getString(R.string.error1));
      builder.setCancelable(false);
      builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
        }
      });
      builder.show();
    } else if (m_endTimeInMinutes < m_startTimeInMinutes) {
      AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminder2.this);
      builder.setTitle(m_resources.getString(R.string.app_name));
      builder.setMessage(m_resources.getString(R.string.error6));
      builder.setCancelable(false);
      builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
        }
      });
      builder.show();
    } else {
      // The input filters limit the text to at most two digits, so the parsed count is 0 to 99,
      // and "00" counts as zero.
      String text = m_editRandomX.getText().toString();
      if ("".equalsIgnoreCase(text)) {
        m_randomX = 0;
      } else {
        m_randomX = Integer.parseInt(text);
      }
      if (m_randomX == 0) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminder2.this);
        builder.setTitle(m_resources.getString(R.string.app_name));
        builder.setMessage(m_resources.getString(R.string.error2));
        builder.setCancelable(false);
        builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
        builder.show();
      } else if (m_randomX > timeDiff) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminder2.this);
        builder.setTitle(m_resources.getString(R.string.app_name));
        builder.setMessage(m_resources.getString(R.string.error3));
        builder.setCancelable(false);
        builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
        builder.show();
      } else {
        // A missing ringtone is allowed only when vibrate is checked.
        if (m_selectedRingtone == null || "".equalsIgnoreCase(m_selectedRingtone)) {
          if (!m_chkVibrate.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminder2.this);
            builder.setTitle(m_resources.getString(R.string.app_name));
            builder.setMessage(m_resources.getString(R.string.error4));
            builder.setCancelable(false);
            builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            });
            builder.show();
            return;
          }
        }
        // Check if need to schedule for next day
        boolean scheduleNextDay = scheduleNextDay();
        // Cancel alarm manager if any for this row before storing
        cancelAlarmIfAny(false);
        // -1 means a new reminder. After the insert, the highest row id is taken as this row's id
        // so that the alarm actions and later cancels use it.
        // m_node becomes the range as stored, so a later cancel finds the alarms set below.
        m_node = new Node(m_startTimeInMinutes, m_endTimeInMinutes, m_randomX, m_chkRepeating.isChecked(), m_selectedRingtone,
                  m_chkVibrate.isChecked(), m_edtReminderName.getText().toString(), daysPicked[0], daysPicked[1], daysPicked[2],
                  daysPicked[3], daysPicked[4], daysPicked[5], daysPicked[6], m_chkBlinkColor.isChecked(), m_blinkColor);
        // Insert for a new reminder, update by rowid otherwise. The row is written before the
        // alarms are set, so the row id exists for the action strings.
        if (m_itemRowId == -1) {
          getStore().putToStore3(m_node);
          m_itemRowId = getStore().getStore3MaxRowId();
        } else {
          getStore().updateToStore3(m_node, "rowid=" + m_itemRowId, null);
        }
        // The checks above ensure 0 < m_randomX <= timeDiff, so rangeInterval is at least 1. Integer
        // division drops the remainder, so with a range of 70 and 3 alarms rangeInterval is 23 and
        // the last minute of the range is never used.
        int rangeInterval = timeDiff / m_randomX;
        // After the checks above, end is greater than start, so this is the start time.
        int minimumTime = Math.min(m_startTimeInMinutes, m_endTimeInMinutes);
        for (int ix = 0; ix < m_randomX; ix++) {
          // Fresh calendar per alarm so the next-day shift is applied only once
          Calendar cal = Calendar.getInstance();
          // Each alarm gets its own slot of rangeInterval minutes and falls at a random point inside
          // it, counted from the start time. For example, with start 540 (09:00), end 600 (10:00)
          // and randomX 3, rangeInterval is 20. If getRandInt(20) returns 7 for ix = 1, then
          // scheduledTime = 20 + 7 + 540 = 567, which is 09:27.
          int scheduledTime = (ix * rangeInterval) + m_random.getRandInt(rangeInterval) + minimumTime;
          // Calendar's hour and minute are set from the minute count, so 567 becomes hour 9,
          // minute 27; the date stays today unless shifted below.
          cal.set(Calendar.HOUR_OF_DAY, scheduledTime / 60);
          cal.set(Calendar.MINUTE, scheduledTime % 60);
          // Seconds are zeroed so each alarm fires at the top of its minute.
          cal.set(Calendar.SECOND, 0);
          // The next-day decision was made once, before the loop, so every alarm of this save
          // moves by the same one day.
          if (scheduleNextDay) {
            cal.add(Calendar.DATE, 1);
          }
          Intent intent = new Intent(RandomReminder2.this, RandomReminderReceiver.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // Every alarm shares request code 192837, so the action string (row id followed by
          // the index in two digits, so that row 1 index 12 and row 11 index 2 differ) is what
          // keeps each PendingIntent distinct. cancelAlarmIfAny must build exactly the same action
          // for its cancel to match.
          intent.setAction(m_itemRowId + (ix < 10 ? "0" : "") + ix);
          // The receiver gets the full reminder in these extras. The keys differ from the
          // "m_"-prefixed keys of the "data" bundle that init reads.
          Bundle b = new Bundle();
          b.putInt("startTime", m_startTimeInMinutes);
          b.putInt("endTime", m_endTimeInMinutes);
          b.putInt("randomX", m_randomX);
          b.putBoolean("repeating", m_chkRepeating.isChecked());
          b.putString("ringtone", m_selectedRingtone);
          b.putBoolean("vibrate", m_chkVibrate.isChecked());
          b.putString("name", m_edtReminderName.getText().toString());
          b.putLong("timeRangeId", m_itemRowId);
          b.putInt("mon", daysPicked[0]);
          b.putInt("tue", daysPicked[1]);
          b.putInt("wed", daysPicked[2]);
          b.putInt("thu", daysPicked[3]);
          b.putInt("fri", daysPicked[4]);
          b.putInt("sat", daysPicked[5]);
          b.putInt("sun", daysPicked[6]);
          b.putBoolean("blinkOn", m_chkBlinkColor.isChecked());
          b.putInt("blinkColor", m_blinkColor);
          intent.putExtras(b);
          // FLAG_CANCEL_CURRENT drops any pending intent that matches this one before a new one is
          // made, so saving again replaces rather than adds to an alarm with the same action.
          PendingIntent sender = PendingIntent.getActivity(RandomReminder2.this, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
          // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
          m_alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
        }
        // Sent after all alarms are set.
        sendIntent();
        // The two success messages differ only by whether the alarms were moved to the next day.
        if (scheduleNextDay) {
          AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminder2.this);
          builder.setTitle(m_resources.getString(R.string.app_name));
          builder.setMessage(m_resources.getString(R.string.saveSuccess2));
          builder.setCancelable(false);
          builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });
          builder.show();
        } else {
          AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminder2.this);
          builder.setTitle(m_resources.getString(R.string.app_name));
          builder.setMessage(m_resources.getString(R.string.saveSuccess));
          builder.setCancelable(false);
          builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });
          builder.show();
        }
      }
    }
  }

  /**
   * m_node and m_itemRowId are settled first, because each control below is filled from the saved
   * bundle when there is one and otherwise from m_node.
   */
  private void init(Bundle savedInstanceState) {
    m_resources = this.getResources();
    m_alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
    m_store = this.getStore();
    m_random = new RandomUtil();
    m_node = null;

    // Without saved state, m_node comes from the "data" bundle, and with no bundle the screen
    // edits a new reminder. After a restore, the row id and the fields below come from the saved
    // bundle instead, and m_node from the stored row.
    if (savedInstanceState == null) {
      // The "data" bundle carries an existing reminder together with its row id.
      Bundle b = getIntent().getBundleExtra("data");
      if (b != null) {
        m_itemRowId = b.getLong("m_rowID");
        m_node = new Node(b.getInt("m_startTimeInMinutes"), b.getInt("m_endTimeInMinutes"), b.getInt("m_randomX"),
            b.getBoolean("m_repeating"), b.getString("m_selectedRingtone"), b.getBoolean("m_vibrate"), b.getString("m_name"),
            b.getInt("m_mon"), b.getInt("m_tue"), b.getInt("m_wed"), b.getInt("m_thu"), b.getInt("m_fri"), b.getInt("m_sat"),
            b.getInt("m_sun"), b.getBoolean("m_blinkOn"), b.getInt("m_blinkColor"));
      } else {
        // New reminder: no row yet, an empty range, all seven days selected, no ringtone and no
        // blink colour.
        m_itemRowId = -1;
        m_node = new Node(0, 0, 0, false, "", false, "", 1, 1, 1, 1, 1, 1, 1, false, 0);
      }
    } else {
      m_itemRowId = savedInstanceState.getLong("m_rowID");
      // The range as last stored, so that Save and Cancel still find the alarms that it set.
      Cursor cursor = getStore().getFromStoreRawQuery("select start_time_min,end_time_min,random_x,repeat_next_24hr,ringtone,vibrate,reminder_name,mon,tue,wed,thu,fri,sat,sun,blink_on,blink_color from time_range where rowid=?", new String[] { String.valueOf(m_itemRowId) });
      // If no row is found, m_node stays null; the controls still fill from the saved bundle,
      // which is present on this path.
      if (cursor.moveToFirst()) {
        m_node = new Node(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3) == 1, cursor.getString(4), cursor.getInt(5) == 1,
            cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getInt(12),
            cursor.getInt(13), cursor.getInt(14) == 1, cursor.getInt(15));
      }
      cursor.close();
    }
    m_scrollview = (ScrollView) findViewById(R.id.scrollView);
    m_btnStartTime = (Button) findViewById(R.id.btnStartTime);
    m_btnStartTime.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDialog(START_TIME_DIALOG_ID);
      }
    });
    m_lblStartTime = (TextView) findViewById(R.id.txtStartTime);
    if (savedInstanceState != null) {
      m_startTimeInMinutes = savedInstanceState.getInt("startTime");
      // Restored minutes go back to HHMM, so 870 shows as "1430".
      m_lblStartTime.setText(String.format("%02d%02d", (m_startTimeInMinutes / 60), (m_startTimeInMinutes % 60)));
    } else if (m_node != null) {
      m_startTimeInMinutes = m_node.m_startTimeInMinutes;
      m_lblStartTime.setText(String.format("%02d%02d", (m_startTimeInMinutes / 60), (m_startTimeInMinutes % 60)));
    }
    m_btnEndTime = (Button) findViewById(R.id.btnEndTime);
    m_btnEndTime.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDialog(END_TIME_DIALOG_ID);
      }
    });
    m_lblEndTime = (TextView) findViewById(R.id.txtEndTime);
    if (savedInstanceState != null) {
      m_endTimeInMinutes = savedInstanceState.getInt("endTime");
      m_lblEndTime.setText(String.format("%02d%02d", (m_endTimeInMinutes / 60), (m_endTimeInMinutes % 60)));
    } else if (m_node != null) {
      m_endTimeInMinutes = m_node.m_endTimeInMinutes;
      m_lblEndTime.setText(String.format("%02d%02d", (m_endTimeInMinutes / 60), (m_endTimeInMinutes % 60)));
    }
    m_editRandomX = (EditText) findViewById(R.id.txtRandomX);
    // MyFilter keeps only all-digit input and the length filter caps the field at two characters.
    m_editRandomX.setFilters(new InputFilter[] { new MyFilter(), new InputFilter.LengthFilter(2) });
    if (savedInstanceState != null) {
      m_randomX = savedInstanceState.getInt("randomX");
      m_editRandomX.setText(String.valueOf(m_randomX), TextView.BufferType.EDITABLE);
    } else if (m_node != null) {
      m_randomX = m_node.m_randomX;
      m_editRandomX.setText(String.valueOf(m_randomX), TextView.BufferType.EDITABLE);
    }
    m_chkRepeating = (CheckBox) findViewById(R.id.chkRepeating);
    if (savedInstanceState != null) {
      m_repeating = savedInstanceState.getBoolean("repeating");
      m_chkRepeating.setChecked(m_repeating);
    } else if (m_node != null) {
      m_repeating = m_node.m_repeating;
      m_chkRepeating.setChecked(m_repeating);
    }
    m_btnRingtone = (Button) findViewById(R.id.btnRingtone);
    m_btnRingtone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The silent entry is hidden, so a successful pick always carries a ringtone.
        final Intent ringtonePickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, m_resources.getString(R.string.select_ringtone));
        startActivityForResult(ringtonePickerIntent, PICK_RINGTONE_REQUEST);
      }
    });
    m_btnClear = (Button) findViewById(R.id.btnClear);
    m_btnClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing leaves the ringtone empty, which makes vibrate required at the next save.
        m_selectedRingtone = "";
        m_lblRingtone.setText("");
      }
    });
    m_lblRingtone = (TextView) findViewById(R.id.txtRingtone);
    if (savedInstanceState != null) {
      m_selectedRingtone = savedInstanceState.getString("ringtone");
      m_lblRingtone.setText(m_selectedRingtone);
    } else if (m_node != null) {
      m_selectedRingtone = m_node.m_selectedRingtone;
      m_lblRingtone.setText(m_selectedRingtone);
    }
    m_chkVibrate = (CheckBox) findViewById(R.id.chkVibrate);
    if (savedInstanceState != null) {
      m_vibrate = savedInstanceState.getBoolean("vibrate");
      m_chkVibrate.setChecked(m_vibrate);
    } else if (m_node != null) {
      m_vibrate = m_node.m_vibrate;
      m_chkVibrate.setChecked(m_vibrate);
    }
    m_chkBlinkColor = (CheckBox) findViewById(R.id.chkBlinkColor);
    m_imgBlinkColor = (ImageView) findViewById(R.id.imgBlinkColor);
    // The layout height is set in pixels before the colour drawable is shown.
    m_imgBlinkColor.getLayoutParams().height = 50;
    if (savedInstanceState != null) {
      m_chkBlinkColor.setChecked(savedInstanceState.getBoolean("blinkOn"));
      m_blinkColor = savedInstanceState.getInt("blinkColor");
    } else if (m_node != null) {
      m_chkBlinkColor.setChecked(m_node.m_blinkOn);
      m_blinkColor = m_node.m_blinkColor;
    }
    m_imgBlinkColor.setImageDrawable(new ColorDrawable(m_blinkColor));
    m_chkBlinkColor.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Perform action on clicks, depending on whether it's now checked
        if (((CheckBox) v).isChecked()) {
          // The current colour is passed as the default; the chosen one comes back through
          // onActivityResult under COLOR_REQUEST.
          final Intent i = new Intent();
          i.putExtra("default_color", m_blinkColor);
          i.setClass(RandomReminder2.this, MyColorChooser.class);
          startActivityForResult(i, COLOR_REQUEST);
        } else {
          m_blinkColor = 0;
          m_imgBlinkColor.setImageDrawable(new ColorDrawable(m_blinkColor));
        }
      }
    });
    m_btnSave = (Button) findViewById(R.id.btnSave);
    m_btnSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Validation, storage and scheduling all happen in saveAndSetAlarm.
        saveAndSetAlarm();
      }
    });
    m_btnCancel = (Button) findViewById(R.id.btnCancel);
    m_btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the alarms are removed; the stored row and the screen fields stay as they are.
        cancelAlarmIfAny(true);
      }
    });
    m_btnExit = (Button) findViewById(R.id.btnExit);
    m_btnExit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    m_edtReminderName = (EditText) findViewById(R.id.edtReminderName);
    if (savedInstanceState != null) {
      m_edtReminderName.setText(savedInstanceState.getString("name"));
    } else if (m_node != null) {
      m_edtReminderName.setText(m_node.m_name);
    }
    if (savedInstanceState != null) {
      // The array from the bundle becomes the working array that the toggle listeners below write
      // into.
      int[] _daysPicked = savedInstanceState.getIntArray("daysPicked");
      if (_daysPicked != null) {
        daysPicked = _daysPicked;
      } else {
        daysPicked = new int[] { 1, 1, 1, 1, 1, 1, 1 }; // 0 mon, 1 tue, 2 wed, 3 thu, 4 fri, 5 sat, 6 sun
      }
    } else {
      // Without saved state, m_node was set in both branches above, so it is never null here.
      daysPicked = new int[] { m_node.m_mon, m_node.m_tue, m_node.m_wed, m_node.m_thu, m_node.m_fri, m_node.m_sat, m_node.m_sun };
    }
    m_btnMon = (ToggleButton) findViewById(R.id.btnMon);
    // Each button is checked before its listener is attached, so filling it in does not fire the
    // listener; a day stored as 0 keeps the button's layout default.
    if (daysPicked[0] == 1) {
      m_btnMon.setChecked(true);
    }
    m_btnMon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener writes into daysPicked at once; the value is stored only when Save is
        // pressed.
        if (isChecked) {
          daysPicked[0] = 1;
        } else {
          daysPicked[0] = 0;
        }
      }
    });
    m_btnTue = (ToggleButton) findViewById(R.id.btnTue);
    if (daysPicked[1] == 1) {
      m_btnTue.setChecked(true);
    }
    m_btnTue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          daysPicked[1] = 1;
        } else {
          daysPicked[1] = 0;
        }
      }
    });
    m_btnWed = (ToggleButton) findViewById(R.id.btnWed);
    if (daysPicked[2] == 1) {
      m_btnWed.setChecked(true);
    }
    m_btnWed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          daysPicked[2] = 1;
        } else {
          daysPicked[2] = 0;
        }
      }
    });
    m_btnThu = (ToggleButton) findViewById(R.id.btnThu);
    if (daysPicked[3] == 1) {
      m_btnThu.setChecked(true);
    }
    m_btnThu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          daysPicked[3] = 1;
        } else {
          daysPicked[3] = 0;
        }
      }
    });
    m_btnFri = (ToggleButton) findViewById(R.id.btnFri);
    if (daysPicked[4] == 1) {
      m_btnFri.setChecked(true);
    }
    m_btnFri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          daysPicked[4] = 1;
        } else {
          daysPicked[4] = 0;
        }
      }
    });
    m_btnSat = (ToggleButton) findViewById(R.id.btnSat);
    if (daysPicked[5] == 1) {
      m_btnSat.setChecked(true);
    }
    m_btnSat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          daysPicked[5] = 1;
        } else {
          daysPicked[5] = 0;
        }
      }
    });
    m_btnSun = (ToggleButton) findViewById(R.id.btnSun);
    if (daysPicked[6] == 1) {
      m_btnSun.setChecked(true);
    }
    m_btnSun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          daysPicked[6] = 1;
        } else {
          daysPicked[6] = 0;
        }
      }
    });
    // Keep the soft keyboard hidden when the screen is shown
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    
    //AdMob
    adView = (AdView) findViewById(R.id.adView);
    
    //Smaato
    adView2 = (BannerView) findViewById(R.id.adView2);
    
    //AppBrain
    adView3 = new AppBrainBanner(this);
    
    //Adcash
    // The layout is inflated without a parent and attached to rlTop just below.
    adView5 = (AdcashBannerView) getLayoutInflater().inflate(R.layout.adcash, null);
    adView5.setAdUnitId("YOUR_ADCASH_AD_UNIT_ID");
    // rlTop hosts adView5 and rlBottom hosts adView3, each centred in its layout.
    RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.rlTop);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    rlTop.addView(adView5, params);
    
    RelativeLayout rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params2.addRule(RelativeLayout.CENTER_IN_PARENT);
    rlBottom.addView(adView3, params2);
    
    //Initialize state of adViews
    adView.setVisibility(View.VISIBLE);
    // The top pair is adView and adView5, the bottom pair is adView2 and adView3; one of each pair
    // starts visible and m_runnable swaps them.
    adView5.setVisibility(View.GONE);    
    adView2.setVisibility(View.VISIBLE);
    adView3.setVisibility(View.GONE);
    adView.loadAd(new AdRequest.Builder().build());
    adView2.asyncLoadNewBanner();
    adView5.loadAd();
    
    m_handler = new Handler();
    // In each pair the visible view is hidden and the other shown. If neither in a pair is
    // visible, that pair is left alone.
    m_runnable = new Runnable() {
        public void run() {
          try {
            if (adView.getVisibility() == View.VISIBLE) {
              adView.setVisibility(View.GONE);
              adView5.setVisibility(View.VISIBLE);
            } else if (adView5.getVisibility() == View.VISIBLE) {
              adView5.setVisibility(View.GONE);
              adView.setVisibility(View.VISIBLE);
            }
            if (adView2.getVisibility() == View.VISIBLE) {
              adView2.setVisibility(View.GONE);
              adView3.setVisibility(View.VISIBLE);
            } else if (adView3.getVisibility() == View.VISIBLE) {
              adView3.setVisibility(View.GONE);
              adView2.setVisibility(View.VISIBLE);
            }
            // Reposting from inside run keeps the swap going every 15 seconds until onDestroy
            // removes the callback.
            m_handler.postDelayed(m_runnable, 15000);
          } catch (NullPointerException npe) {
            // ignored
          }
        }
    };
    m_handler.postDelayed(m_runnable, 15000);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // A null URI leaves the previous ringtone in place.
    if (requestCode == PICK_RINGTONE_REQUEST && resultCode == Activity.RESULT_OK) {
      Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
      if (uri != null) {
        m_selectedRingtone = uri.toString();
        m_lblRingtone.setText(m_selectedRingtone);
      }
    } else if (requestCode == COLOR_REQUEST) {
      // The colour chooser sends the colour back as the result code and sets the "cancel" extra
      // when the user backs out; in that case the old colour stays.
      if (data != null && !data.getBooleanExtra("cancel", false)) {
        m_blinkColor = resultCode;
        m_imgBlinkColor.setImageDrawable(new ColorDrawable(m_blinkColor));
      }
    }
  }

  /**
   * The layout must be set before init, because init looks up every control with findViewById.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.main);
    this.init(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("m_rowID", m_itemRowId);
    outState.putInt("startTime", m_startTimeInMinutes);
    outState.putInt("endTime", m_endTimeInMinutes);
    outState.putInt("randomX", m_randomX);
    outState.putBoolean("repeating", m_chkRepeating.isChecked());
    outState.putString("ringtone", m_selectedRingtone);
    outState.putBoolean("vibrate", m_chkVibrate.isChecked());
    outState.putString("name", m_edtReminderName.getText().toString());
    outState.putIntArray("daysPicked", daysPicked);
    outState.putBoolean("blinkOn", m_chkBlinkColor.isChecked());
    outState.putInt("blinkColor", m_blinkColor);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    if (m_handler != null) {
      m_handler.removeCallbacks(m_runnable);
    }
    super.onDestroy();
    m_store.close();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final boolean res = super.onCreateOptionsMenu(menu);
    menu.add(0, 0, 0, m_resources.getString(R.string.about));
    menu.add(0, 1, 0, m_resources.getString(R.string.exit));
    return res;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean res = super.onOptionsItemSelected(item);
    // About shows a message dialog; Exit closes the activity the same way as the Exit button.
    if (item.getItemId() == 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminder2.this);
      builder.setTitle(m_resources.getString(R.string.app_name));
      builder.setMessage(m_resources.getString(R.string.about_msg));
      builder.setCancelable(false);
      builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
        }
      });
      builder.show();
    } else if (item.getItemId() == 1) {
      finish();
    }
    return res;
  }

  /**
   * Returning null keeps the typed text as it is, while returning "" drops it. Any insertion that
   * is not entirely digits is dropped, so pasting "1a" inserts nothing.
   */
  class MyFilter implements InputFilter {
    public MyFilter() {
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

      try {
        String original = source.subSequence(start, end).toString();
        // An empty source, as in a deletion, does not match, and returning "" then leaves the
        // deletion as it was.
        if (original.matches("^\\d+$")) {
          return null;
        } else {
          return "";
        }
      } catch (IndexOutOfBoundsException ie) {
        return "";
      } catch (NullPointerException nie) {
        return "";
      } catch (ClassCastException cce) {
        return "";
      } catch (Exception ex) {
        return "";
      }
    }
  }
}

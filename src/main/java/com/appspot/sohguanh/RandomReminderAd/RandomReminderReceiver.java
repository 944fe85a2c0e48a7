/*
 * Reminder screen built from a reminder's settings. init reads those settings from the launching
 * intent's extras, or from saved state after recreation. On a fresh start it first checks today's
 * weekday switch; on a disabled day it only re-arms a repeating reminder and finishes. Otherwise
 * it shows the name and current time, loops the ringtone, vibrates, may blink the background and
 * swaps pairs of banners every ten seconds. The close button updates RandomReminderStore, fires a
 * broadcast to RandomReminderProvider two seconds later and, for a repeating reminder, arms
 * tomorrow's alarm with the same extras that init reads, which keeps the chain going from day to
 * day.
 */
package com.appspot.sohguanh.RandomReminderAd;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adcash.mobileads.AdcashBannerView;
import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smaato.soma.BannerView;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RandomReminderReceiver extends Activity {

	private static String TAG = "RandomReminderReceiver";
	private Vibrator m_vibrator;
	private String m_selectedRingtone;
	private boolean m_vibrate;
	private Button m_btnClose;
	private String m_name;
	/**
	 * Iteration string taken from the launching intent's action; parsed whole as an int for the
	 * alarm store, and its trailing index selects the time slot in scheduleNextAlarm.
	 */
	private String m_whichIteration;
	/**
	 * -1 for a single range; otherwise the row id whose digits prefix m_whichIteration.
	 */
	private long m_timeRangeId;
	private MediaPlayer m_player; 
	private AsyncTask<Void, Void, Void> m_task;
	private AlarmManager m_alarmManager;
	private RandomReminderStore m_store;
	private boolean m_repeating;
	/**
	 * Weekday switches m_mon..m_sun: 0 silences the alert on that day, any other value lets it
	 * through, and a missing extra reads as 1.
	 */
	private int m_mon;
	private int m_tue;
	private int m_wed;
	private int m_thu;
	private int m_fri;
	private int m_sat;
	private int m_sun;
	/**
	 * Window bounds in minutes after midnight; either may be the larger, since scheduleNextAlarm
	 * uses their absolute difference and their minimum.
	 */
	private int m_startTimeInMinutes;
	private int m_endTimeInMinutes;
	/**
	 * Number of equal slots the window is split into; each iteration index picks one slot.
	 */
	private int m_randomX;

	private Resources m_resources;
	
	private boolean m_blinkOn;
	/**
	 * Colour int handed to ColorDrawable as the blinking background.
	 */
	private int m_blinkColor;

	/**
	 * Set in onCreate to the current instance; scheduleNextAlarm builds its Intent and
	 * PendingIntent from it.
	 */
	public static Context RandomReminderReceiver_CONTEXT;
	/**
	 * Banners rotated in pairs by m_runnable: adView with adView5, adView2 with adView3, one of
	 * each pair visible at a time.
	 */
	private AdView adView;
	private BannerView adView2;
	private AppBrainBanner adView3;
	private AdcashBannerView adView5;
	private InterstitialAd interstitial;
	private Interstitial smaatoInterstitial;
	
	/**
	 * m_handler reposts m_runnable every 10 s while the activity lives; onDestroy removes the
	 * callback.
	 */
	private Handler m_handler;
	private Runnable m_runnable;
	
	private int loadAdCnt;
	private long loadAdTime;	
	
	//Decide whether an Interstitial Ad may be shown, limited in count and time span
    private boolean showInterstitialAd() {
    	boolean showAd=false;
		
    	if (loadAdCnt<RandomReminderNew.INTERSTITIAL_AD_MAX) {
			if (loadAdCnt==0) {
				loadAdTime=System.currentTimeMillis();
				loadAdCnt++;
				showAd=true;
			}
			else {
				long currentTime = System.currentTimeMillis();
				long mins = (currentTime-loadAdTime)/(60*1000);
				if (mins>=RandomReminderNew.INTERSTITIAL_AD_SPAN){
					loadAdTime=currentTime;
					loadAdCnt++;
					showAd=true;
				}
			}
		}
    	return showAd;
    }
    
    //Display an Interstitial Ad on alternating basis
    private void showAd(boolean show) {
    	if (show) {
    		if (loadAdCnt%2==1) {
	    		interstitial = new InterstitialAd(this);
			    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			    // Create ad request and load it to create interstitial
			    AdRequest adRequest = new AdRequest.Builder().build();
			    interstitial.loadAd(adRequest);
			    //Display interstitial ad
			    interstitial.setAdListener(new AdListener() {
			    	@Override
	                public void onAdLoaded() {
	                    if (interstitial.isLoaded()) {
	                        interstitial.show();
	                    }
	                }
			    	
			    	@Override
			        public void onAdOpened() {
			        }

			        @Override
			        public void onAdClosed() {
			        }

			        @Override
			        public void onAdFailedToLoad(int error) {
			        	//Load AppBrain Ad Instead due to no availability of an adsense ad
			        	AppBrain.getAds().showInterstitial(RandomReminderReceiver.this);
			        }

			        @Override
			        public void onAdLeftApplication() {
			        }
			      });
    		}
    		else {
        		smaatoInterstitial = new Interstitial(this);
        		smaatoInterstitial.getAdSettings().setPublisherId(0L);
        		smaatoInterstitial.getAdSettings().setAdspaceId(0L);
        		smaatoInterstitial.asyncLoadNewBanner();
        		
        		smaatoInterstitial.setInterstitialAdListener(new InterstitialAdListener(){
        			
        			@Override
        			public void onReadyToShow() {
        				if (smaatoInterstitial.isInterstitialReady()) {
        					smaatoInterstitial.show();
        				}
        			}
        			
        			public void onWillShow() {
        			}
        			
        			public void onWillClose() {
        			}
        			
        			public void onWillOpenLandingPage() {
        			}

					@Override
					public void onFailedToLoadAd() {
			        }
        		});
    		}
    	}
    }
	
	/**
	 * Creates the single MediaPlayer lazily and wires both listeners to it. onPrepared starts
	 * playback once prepareAsync finishes, and onCompletion starts it again, so the ringtone loops
	 * until stopMediaPlayer or releaseMediaPlayer runs.
	 */
	private MediaPlayer getMediaPlayer() {
		  if (m_player == null) {
			  m_player = new MediaPlayer();
			  m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){         
				   @Override
				   public void onCompletion(MediaPlayer mp) {
						m_player.start();
				   }
				   
			 });
			  m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){  
				   @Override
				   public void onPrepared(MediaPlayer mp) {
					   m_player.start();
				   }
			  });
		  }
		return m_player;
	}
		
	/**
	 * The stream type is set before setDataSource so the sound follows the ringer volume.
	 * prepareAsync returns at once and the prepared listener starts playback; any failure, such as
	 * a ringtone that cannot be opened, is only printed and the reminder goes on silently.
	 */
	private void playRingtone() {
	     try {
	    	 //play the selected ringtone on the ringer stream
	    	 getMediaPlayer().setAudioStreamType(AudioManager.STREAM_RING);
	    	 getMediaPlayer().setDataSource(getApplicationContext(),Uri.parse(m_selectedRingtone));
	    	 getMediaPlayer().prepareAsync(); 
	     }
	     catch (IllegalArgumentException e) {
	    	 System.out.println("IllegalArgumentException:" + e.getMessage());
	      }
	      catch (IllegalStateException e) {
	    	System.out.println("IllegalStateException:" + e.getMessage());
	      } 
	      catch (IOException e) {
	    	System.out.println("IOException:" + e.getMessage());
	      }
	      catch (Exception ee) {
	    	System.out.println("Exception:" + ee.getMessage());
	      }
	}
	
	/**
	 * reset returns the player to its idle state so the same instance can take a new data source;
	 * exceptions are swallowed so closing the reminder cannot fail here.
	 */
	private void stopMediaPlayer() {
		try {
			if (getMediaPlayer() != null) {
				if (getMediaPlayer().isPlaying()) {
					getMediaPlayer().stop();
				}
				getMediaPlayer().reset();
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Called from onDestroy to free the player; like stopMediaPlayer it stops playback first and
	 * ignores any exception.
	 */
	private void releaseMediaPlayer() {
		try {
			if (getMediaPlayer() != null) {
				if (getMediaPlayer().isPlaying()) {
					getMediaPlayer().stop();
				}
				getMediaPlayer().release();
			}
		}
		catch (Exception e) {
		}
	}
	
	// alarm that goes off in two seconds from now, broadcast to the provider
	private void sendIntent() {
		Calendar cal = Calendar.getInstance();
		// Calendar is lenient, so 10:15:59 becomes second 61, which normalises to 10:16:01 instead
		// of failing.
		cal.set(Calendar.SECOND,cal.get(Calendar.SECOND)+2);
        Intent intent = new Intent(RandomReminderProvider.RANDOMREMINDER_ACTION);
        //pending intent with request code 192837
        PendingIntent sender = PendingIntent.getBroadcast(this, 192837, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast with the same request code
        // and action, so only the latest one stays armed; RTC_WAKEUP delivers it even while the
        // device sleeps.
        m_alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
	
	/**
	 * Picks a random minute inside this iteration's slot of the start-end window, records it in
	 * the alarm store and arms an alarm that reopens this activity tomorrow at that time with the
	 * same settings. It closes m_store at the end, so callers must finish their own store writes
	 * first.
	 */
	private void scheduleNextAlarm(int itn) {
		RandomUtil random = new RandomUtil();
		int timeDiff = Math.abs(m_startTimeInMinutes-m_endTimeInMinutes);
		// Integer division drops the remainder: a 490-minute window with randomX 4 gives slots of
		// 122, leaving the last 2 minutes unused.
		int rangeInterval = timeDiff/m_randomX;
		int minimumTime = Math.min(m_startTimeInMinutes,m_endTimeInMinutes);
		// The slot is the alarm's index: a listed range's action is its row id followed by the
		// index in two digits (row 1, index 0 gives "100"), a single range's action (timeRangeId -1)
		// the index alone.
		String slot = (m_timeRangeId >= 0) ? m_whichIteration.substring(String.valueOf(m_timeRangeId).length()) : m_whichIteration;
		// Example: start 540 (09:00), end 1020 (17:00) and randomX 4 give timeDiff 480 and
		// rangeInterval 120, so slot 2 lands at 240 + 540 = 780 (13:00) plus getRandInt(120). The
		// store row for this time is flagged "Y" only for iteration 0; other iterations are stored
		// as "N" until a close marks them active.
		int scheduledTime = (rangeInterval*Integer.parseInt(slot)) + random.getRandInt(rangeInterval) + minimumTime;

		//add into alarm store (database) for the following day 
		m_store.putToAlarmStore(new AlarmNode((itn==0)?"Y":"N",itn,scheduledTime));
		//get tomorrow's date but with current time on
		Calendar cal = Calendar.getInstance();
		// add this alarm for tomorrow for the same time
		cal.add(Calendar.DATE, 1); // add 1 day to get tomorrow's date
		// Minutes after midnight split into hour and minute, so 800 gives 13:20; milliseconds keep
		// their current value because only the seconds are zeroed.
		cal.set(Calendar.HOUR_OF_DAY,scheduledTime/60);
		cal.set(Calendar.MINUTE,scheduledTime%60);
		cal.set(Calendar.SECOND,0);
		
		Intent intent = new Intent(RandomReminderReceiver_CONTEXT,RandomReminderReceiver.class);
    	//start the activity in a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //This is very important to set the Action of the intent so that it can distinguish between the various delayed alarm intent of different iteration number
        intent.setAction(m_whichIteration);

		// Each key here matches one that init reads from the extras, so tomorrow's instance
		// restores the same reminder; the iteration travels as the action, not as an extra.
		Bundle bundle = new Bundle();
		bundle.putInt("startTime", m_startTimeInMinutes);
		bundle.putInt("endTime", m_endTimeInMinutes);
		bundle.putInt("randomX",m_randomX);
		bundle.putBoolean("repeating",m_repeating);
		bundle.putString("ringtone", m_selectedRingtone);
		bundle.putBoolean("vibrate", 	m_vibrate);
		bundle.putString("name", 	m_name);
		bundle.putLong("timeRangeId", m_timeRangeId);
		bundle.putInt("mon", m_mon);
		bundle.putInt("tue", m_tue);
		bundle.putInt("wed", m_wed);
		bundle.putInt("thu", m_thu);
		bundle.putInt("fri", m_fri);
		bundle.putInt("sat", m_sat);
		bundle.putInt("sun", m_sun);
		bundle.putBoolean("blinkOn", m_blinkOn);
		bundle.putInt("blinkColor", m_blinkColor);
		
		intent.putExtras(bundle);
	    // generate a pending intent using request code 192837.
	    PendingIntent sender = PendingIntent.getActivity(RandomReminderReceiver_CONTEXT, 192837, intent,PendingIntent.FLAG_CANCEL_CURRENT);
	    // PendingIntents are matched by action but not by extras, so FLAG_CANCEL_CURRENT replaces
	    // only an earlier alarm for this same iteration, and the request code shared with
	    // sendIntent's broadcast does not clash.
	    m_alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender); 		
	    
	    // From here on the store is closed; the close handler does its delete and update before
	    // calling this method.
	    m_store.close();
	}
	
	/**
	 * Loads the reminder's settings, decides whether today may alert, then builds the screen and
	 * starts sound, vibration and ad rotation. The disabled-day exit returns before any view, ad
	 * or handler is created, leaving those fields null for onDestroy.
	 */
	private void init(Bundle savedInstanceState) {
		
		m_vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		m_alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Opened on every start; closed either by scheduleNextAlarm or by onDestroy.
		m_store = new RandomReminderStore(getSharedPreferences(RandomReminder.TAG, Context.MODE_PRIVATE),this);
		
		Intent intent;
		
		// A recreated activity restores from saved state and skips the weekday check, so it always
		// shows the alert again.
		if (savedInstanceState != null) {
			m_whichIteration = savedInstanceState.getString("whichIteration");
			m_startTimeInMinutes = savedInstanceState.getInt("startTime");
			m_endTimeInMinutes = savedInstanceState.getInt("endTime");
			m_randomX = savedInstanceState.getInt("randomX");
			m_repeating	= savedInstanceState.getBoolean("repeating");
			m_selectedRingtone = savedInstanceState.getString("ringtone");
			m_vibrate = savedInstanceState.getBoolean("vibrate");
			m_name = savedInstanceState.getString("name");
			m_timeRangeId = savedInstanceState.getLong("timeRangeId");
			m_mon = savedInstanceState.getInt("mon");
			m_tue = savedInstanceState.getInt("tue");
			m_wed = savedInstanceState.getInt("wed");
			m_thu = savedInstanceState.getInt("thu");
			m_fri = savedInstanceState.getInt("fri");
			m_sat = savedInstanceState.getInt("sat");
			m_sun = savedInstanceState.getInt("sun");
			m_blinkOn = savedInstanceState.getBoolean("blinkOn");
			m_blinkColor = savedInstanceState.getInt("blinkColor");
		}
		else {
			//the action carries the iteration number
			intent = this.getIntent();
			m_whichIteration = intent.getAction();
			
			Bundle extras = intent.getExtras();   
			// Defaults apply when an extra is missing: times and randomX 0, timeRangeId -1 and
			// every weekday enabled.
			m_startTimeInMinutes = 	extras.getInt("startTime", 0);
			m_endTimeInMinutes = 	extras.getInt("endTime", 0);
			m_randomX = extras.getInt("randomX",0);
			m_repeating	= extras.getBoolean("repeating",false);
			m_selectedRingtone = extras.getString("ringtone");
			m_vibrate = extras.getBoolean("vibrate",false);
		    m_name = 	extras.getString("name");
			m_timeRangeId = extras.getLong("timeRangeId",-1);
			m_mon = extras.getInt("mon",1);
			m_tue = extras.getInt("tue",1);
			m_wed = extras.getInt("wed",1);
			m_thu = extras.getInt("thu",1);
			m_fri = extras.getInt("fri",1);
			m_sat = extras.getInt("sat",1);
			m_sun = extras.getInt("sun",1);
			m_blinkOn = extras.getBoolean("blinkOn",false);
			m_blinkColor =	extras.getInt("blinkColor", 0);
			
			//check if we need to alert according to 7 days calendar of the week
			boolean alert = true;
			Calendar calendar = Calendar.getInstance();
			// Example: on a Wednesday i is 4, Calendar.WEDNESDAY, and the reminder stays silent
			// only if m_wed is 0.
			int i = calendar.get(Calendar.DAY_OF_WEEK);
			
			//Need custom mapping as Java Api Calendar dont define day of the week to be Monday-Sunday as 0-6
			//Instead, they map Calendar.SUNDAY=1,..,Calendar.SATURDAY=7
			if (i==Calendar.MONDAY) {
				if(m_mon==0) {
					alert = false;
				}
			}
			else if (i==Calendar.TUESDAY) {
				if(m_tue==0) {
					alert = false;
				}
			}
			else if (i==Calendar.WEDNESDAY) {
				if(m_wed==0) {
					alert = false;
				}
			}
			else if (i==Calendar.THURSDAY) {
				if(m_thu==0) {
					alert = false;
				}
			}
			else if (i==Calendar.FRIDAY) {
				if(m_fri==0) {
					alert = false;
				}
			}
			else if (i==Calendar.SATURDAY) {
				if(m_sat==0){
					alert = false;
				}
			}
			else if (i==Calendar.SUNDAY) {
				if(m_sun==0) {
					alert = false;
				}
			}
			
			if (!alert) {
				System.out.println("No alert for i: " + i);
				//this is need for the case of repeating
				if (m_repeating) {
					System.out.println("No alert for i: " + i + " and schedule next alarm");
					// The whole action is parsed, so a listed range's action such as "100" becomes
					// 100; scheduleNextAlarm stores that value and takes the slot from the
					// trailing digits.
					int itn = Integer.parseInt(m_whichIteration);
					scheduleNextAlarm(itn);
				}
				//end the reminder
				finish();
				// finish only requests the close, so without this return the screen, ringtone and
				// vibration would still start.
				return;
			}
			else {
				System.out.println("Yes alert for i: " + i);
			}
		}
				
		m_resources = getResources();
		RelativeLayout rl = (RelativeLayout)getLayoutInflater().inflate(R.layout.receiver,null);
		
	  	TextView txtView = (TextView) rl.findViewById(R.id.txtReminderName);
	  	txtView.setTypeface(Typeface.DEFAULT_BOLD);
	  	// A null or empty name falls back to the notfn_text string.
	  	if (m_name == null || "".equalsIgnoreCase(m_name)) {
	  		txtView.setText(m_resources.getString(R.string.notfn_text));
	  	}
	  	else {
	  		txtView.setText(m_name);
	  	}
		
		//show the current time
		txtView = (TextView)rl.findViewById(R.id.txtTime); 
		txtView.setTypeface(Typeface.DEFAULT_BOLD);
		// 12-hour clock with a day-half marker, so 19:05 shows as 07:05 PM.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
		String time = sdf.format(Calendar.getInstance().getTime());
		txtView.setText(time);
		
		m_btnClose = (Button)rl.findViewById(R.id.btnClose);
		
		// The steps run in order: sound and vibration stop, the store is updated, the provider
		// broadcast is armed, and only then scheduleNextAlarm runs, because it closes m_store and
		// would break the store calls if it ran first.
		m_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				 //cancel any active AsyncTask
				 if(m_task != null) {
					 m_task.cancel(true);
				 }			
				
				stopMediaPlayer();
				if (m_vibrate) {
					// The background task only starts the pattern; the vibrator repeats it until
					// this cancel.
					m_vibrator.cancel();
				}
				int itn = Integer.parseInt(m_whichIteration);
				// Removes this iteration's active row, then marks the next iteration's pending row
				// active with time 0. The delete must precede scheduleNextAlarm, whose put for
				// iteration 0 adds a new "Y" row that this filter would otherwise remove.
				m_store.deleteFromAlarmStore("next_active='Y' and iteration="+itn,null);
				m_store.updateToAlarmStore(new AlarmNode("Y",itn+1,0L),"next_active='N' and iteration="+(itn+1),null);
				
				//Kick off a single alarm to trigger in 2 seconds time into the RandomReminder provider
				sendIntent();
				
				if (m_repeating) {
					scheduleNextAlarm(itn);
				}
				finish();
			}
		});		
		
		//Blink the layout background in the chosen color
		if(m_blinkOn) {
			// The ColorDrawable supplies the colour; the R.anim.blink animation then runs on the
			// whole layout.
			rl.setBackgroundDrawable(new ColorDrawable(m_blinkColor));
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.blink);
			rl.startAnimation(animation);
		}
		
		adView = (AdView)rl.findViewById(R.id.adView);
		adView2 = (BannerView)rl.findViewById(R.id.adView2);
		adView3 = new AppBrainBanner(this);
		// adView5 is inflated from its own layout and added to rlTop below, and adView3 is built
		// in code and added to rlBottom; adView and adView2 already sit in R.layout.receiver.
		adView5 = (AdcashBannerView) getLayoutInflater().inflate(R.layout.adcash,null);
		adView5.setAdUnitId("000000");
		
		//dynamically add adcash ad
	    RelativeLayout rlTop = (RelativeLayout)rl.findViewById(R.id.rlTop);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    rlTop.addView(adView5, params);
	    
	    //dynamically add appbrain ad
	    RelativeLayout rlBottom = (RelativeLayout)rl.findViewById(R.id.rlBottom);
	    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
	            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    params1.addRule(RelativeLayout.CENTER_IN_PARENT);
	    rlBottom.addView(adView3, params1);
		
	    // Start state of the rotation: one banner of each pair visible. The runnable swaps only
	    // when one of a pair is VISIBLE; if neither is, that pair stays as it is.
	    adView.setVisibility(View.VISIBLE);
	    adView5.setVisibility(View.GONE);
	    adView2.setVisibility(View.VISIBLE);
	    adView3.setVisibility(View.GONE);
	    
		//show adsense ad
	    adView.loadAd(new AdRequest.Builder().build());
	    //show smaato ad
    	adView2.asyncLoadNewBanner();
	    //show adcash ad
	    adView5.loadAd();
		
		// The content is set only after every view is wired, so the screen appears with its ads
		// already loading.
		setContentView(rl);
	    //getDefaultUri may return null
	    if (m_selectedRingtone != null && !"".equalsIgnoreCase(m_selectedRingtone)) {
	    	playRingtone();
	    }
	    if (m_vibrate) {
			// cancel() and vibrate() executed via background thread to allow UI to load faster (otherwise its slower and sluggish)
		    m_task = new AsyncTask<Void, Void, Void>() {
		        @Override
		        protected Void doInBackground(Void... params) { 
		       		m_vibrator.cancel();
		       		// Pattern: wait 1000 ms, vibrate 3000 ms; repeat index 0 loops the whole
		       		// pattern from its start until cancel.
		       		m_vibrator.vibrate(new long[]{1000,3000}, 0);
		       	    return null;
		        }
		    };
		    m_task.execute();
	    }
	    
	    //handler to alternate ad displays every 10 seconds
		m_handler = new Handler();
		// Each run swaps the visible banner in both pairs and reposts itself 10 s later; a
		// NullPointerException skips the repost, which ends the rotation.
		m_runnable = new Runnable() {
			@Override
			public void run() {
				try {
					 if (adView.getVisibility() == View.VISIBLE) {
						 adView.setVisibility(View.GONE);
						 adView5.setVisibility(View.VISIBLE);
					 } else if (adView5.getVisibility() == View.VISIBLE){
				         adView5.setVisibility(View.GONE);
				         adView.setVisibility(View.VISIBLE);
					 }
						
					if (adView2.getVisibility() == View.VISIBLE) {
						adView2.setVisibility(View.GONE);
						adView3.setVisibility(View.VISIBLE);
					}
					else if (adView3.getVisibility() == View.VISIBLE){
						adView3.setVisibility(View.GONE);
						adView2.setVisibility(View.VISIBLE);
					}
					m_handler.postDelayed(m_runnable, 10000);	
				}
				catch (NullPointerException npe) {
				}
			}
		};
		
		// The first swap happens 10 s after the screen is built.
		m_handler.postDelayed(m_runnable, 10000);

		AppBrain.init(this);		

	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Must be set before init, since a disabled-day start calls scheduleNextAlarm from inside
		// init, and that method builds its intents from this field.
		RandomReminderReceiver_CONTEXT = this;
		//show over the lock screen, turn the screen on and keep it on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init(savedInstanceState);
	}
		
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under its own key because on recreation init reads it from here, whereas a fresh
		// start reads it from the intent action.
		outState.putString("whichIteration", m_whichIteration);
		outState.putInt("startTime", m_startTimeInMinutes);
		outState.putInt("endTime", m_endTimeInMinutes);
		outState.putInt("randomX", m_randomX);
		outState.putBoolean("repeating", m_repeating);
		outState.putString("ringtone", m_selectedRingtone);
		outState.putBoolean("vibrate", m_vibrate);
		outState.putString("name", m_name);
		outState.putLong("timeRangeId",m_timeRangeId);
		outState.putInt("mon", m_mon);
		outState.putInt("tue", m_tue);
		outState.putInt("wed", m_wed);
		outState.putInt("thu", m_thu);
		outState.putInt("fri", m_fri);
		outState.putInt("sat", m_sat);
		outState.putInt("sun", m_sun);
		outState.putBoolean("blinkOn", m_blinkOn);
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
	  public void onPause() {
	    if (adView != null) {
	      adView.pause();
	    }
	    super.onPause();
	  }

	  @Override
	  public void onResume() {
	    super.onResume();
	    if (adView != null) {
	      adView.resume();
	    }
	  }
	  
	  @Override
	  public void onDestroy() {
		  // Stops the 10 s ad rotation so the runnable no longer touches this activity's views.
		  if (m_handler != null) {
			m_handler.removeCallbacks(m_runnable);
		  }
		  //adView is not set when the reminder ends without alerting
		  if (adView != null) {
			adView.destroy();
		  }
	      super.onDestroy();
	      // Also stops the vibration when the activity ends some other way than through the close
	      // button.
	      if(m_vibrate) {  
	    	  m_vibrator.cancel();
	      }
	      // Releases the looping ringtone player; if no ringtone ever played, getMediaPlayer first
	      // creates one and it is released straight away.
	      releaseMediaPlayer();
	      // scheduleNextAlarm has closed the store only for a repeating reminder.
	      if (m_store.isOpen()) {
	    	  m_store.close();
	      }
	  }
}

/*
 * Shows the saved reminder time ranges in a checkbox list and lets the user add, edit, delete one,
 * or delete all of them. Rows are read from the store's time_range table on a background task,
 * sorted by start minute, turned into ListItem objects in m_list, and shown through MyListAdapter,
 * whose checkboxes write back into each item's m_checked. Edit and Delete act only when exactly
 * one row is checked. Add and Edit open RandomReminder2, and any result from it reloads the list.
 * Deleting also cancels each alarm registered for that range, and check states survive rotation
 * through the saved instance bundle.
 */
package com.appspot.sohguanh.RandomReminderAd;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RandomReminderList extends ListActivity {
	private static int TIME_RANGE_REQUEST 			= 1;

	private static String TAG = "RandomReminderList";

	Interstitial 											interstitial;
	private ListView 										m_listView;
	/**
	 * Shared with m_adapter, which wraps this same list object, so any change here must be
	 * followed by notifyDataSetChanged on the UI thread.
	 */
	private List<ListItem> 					  	  	m_list 								= new ArrayList<ListItem>();
	private LinearLayout 									m_topView;
	private LinearLayout 									m_bottomView;
	private DisplayMetrics 								m_metrics;
	private Resources 										m_resources;
	private Button 											m_btnAdd;
	private Button 											m_btnEdit;
	private Button 											m_btnDelete;
	private Button 											m_btnDelAll;
	private RandomReminderStore							m_store;
	private MyListAdapter<ListItem> 					m_adapter;
	private AlarmManager									m_alarmManager;
	/**
	 * Set by each load; onDestroy dismisses it if the screen closes while a load is still running.
	 */
	private ProgressDialog 								m_progressDialog;

	/**
	 * Returns the cached store, or opens a new one over the app's private preferences when none
	 * exists yet or the last one has been closed.
	 */
	private RandomReminderStore getStore() {
		if ( m_store == null || !m_store.isOpen() ) {
			m_store = new RandomReminderStore(getSharedPreferences(RandomReminder.TAG, Context.MODE_PRIVATE),this);
		}
		return m_store;
	}
	
	/**
	 * Cancels the m_randomX alarms of a range. For each index it rebuilds a PendingIntent with the
	 * same receiver class, action and request code 192837, then passes it to AlarmManager.cancel.
	 * Intent matching compares action, class and data, not extras, so the action string is what
	 * tells the alarms apart. A null item or an m_randomX of zero does nothing.
	 */
	private void cancelAlarmIfAny(ListItem item) {
		if ( item != null ) {
			int itn = item.m_randomX;
			for (int i = 0; i < itn; i++) {
				Intent intent = new Intent(this, RandomReminderReceiver.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Row id 12 with index 3 gives the action "1203": the index always takes two digits,
				// which keeps each range's alarms distinct from every other range's.
				intent.setAction(item.m_rowID + (i < 10 ? "0" : "") + i);
				Bundle extras = new Bundle();
				extras.putInt("startTime", 	item.m_startTimeInMinutes);
				extras.putInt("endTime", 	item.m_endTimeInMinutes);
				extras.putInt("randomX", 	item.m_randomX);
				extras.putBoolean("repeating", item.m_repeating);
				extras.putString("ringtone", item.m_selectedRingtone);
				extras.putBoolean("vibrate", item.m_vibrate);
				intent.putExtras(extras);
				PendingIntent sender = PendingIntent.getActivity(this, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				m_alarmManager.cancel(sender);
			}//for
		}//if
	}

	/**
	 * Loads every row on an AsyncTask behind an indeterminate, cancelable progress dialog. The
	 * bundle, when given, carries the check states to restore. onActivityResult passes null, so a
	 * reload starts with every row unchecked.
	 */
	private void populate(final Bundle savedInstanceState) {
		// The rows are read into a list of their own, which replaces m_list's content on the UI
		// thread, so the shown list's adapter never sees its rows change from the background.
		final List<ListItem> loaded = new ArrayList<ListItem>();
		AsyncTask<Bundle, Void, Void> asyncTask = new AsyncTask<Bundle, Void, Void>() {
			@Override protected void onPreExecute() {
				m_progressDialog = ProgressDialog.show(RandomReminderList.this, null, m_resources.getString(R.string.loading));
				m_progressDialog.setIndeterminate(true);
				m_progressDialog.setCancelable(true);
			}

			@Override protected Void doInBackground(Bundle... savedStates) {
				// The column order fixes the cursor indexes read below: 0 rowid, 1 start minute, 2
				// end minute, 3 random_x, 4 repeat flag, 5 ringtone, 6 vibrate, 7 name, 8 to 14
				// Monday to Sunday, 15 blink flag, 16 blink colour.
				Cursor cursor = getStore().getFromStoreRawQuery("select rowid,start_time_min,end_time_min,random_x,repeat_next_24hr,ringtone,vibrate,reminder_name,mon,tue,wed,thu,fri,sat,sun,blink_on,blink_color from time_range order by start_time_min asc", null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Minutes since midnight become HHMM text. A start of 545 gives 545/60 = 9 and
					// 545%60 = 5, so "0905"; with an end of 1050 the row reads "0905 - 1730".
					String startTime 	= String.format("%02d%02d", cursor.getInt(1)/60, cursor.getInt(1)%60);
					String endTime 	= String.format("%02d%02d", cursor.getInt(2)/60, cursor.getInt(2)%60);
					// Integer flags count as true only when they equal 1. Every row starts
					// unchecked unless the saved state below overrides it.
					ListItem node = new ListItem(cursor.getLong(0), startTime + " - " + endTime , false, 
							cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), 
							cursor.getInt(4)==1?true:false, cursor.getString(5), cursor.getInt(6)==1?true:false,
							cursor.getString(7),cursor.getInt(8),cursor.getInt(9),cursor.getInt(10),cursor.getInt(11),cursor.getInt(12),cursor.getInt(13),cursor.getInt(14),
							cursor.getInt(15)==1?true:false,cursor.getInt(16));
					loaded.add(node);
					cursor.moveToNext();
				}
				cursor.close();
				
				//To keep the checkbox status after the screen rotation is changed.
				if ( savedStates[0] != null ) {
					// Entry i goes to row i in start-time order, the same order in which
					// onSaveInstanceState walked m_list, so each box returns to its row when the
					// stored rows are unchanged.
					boolean[] chkArray = savedStates[0].getBooleanArray("chkArray");
					if ( chkArray != null && !loaded.isEmpty() ) {
						for (int i = 0; i < chkArray.length; i++) {
							ListItem item = loaded.get(i);
							item.m_checked = chkArray[i];
						}
					}
				}
				return null;
			}
			
			// Runs on the UI thread. A new adapter is set only when rows exist; with none, m_list
			// is emptied and any adapter already set is kept.
			@Override protected void onPostExecute(Void result) {
				m_progressDialog.cancel();
				m_list.clear();
				m_list.addAll(loaded);
				if ( !m_list.isEmpty() ) {
					m_adapter = new MyListAdapter<ListItem>(RandomReminderList.this,R.layout.list_sel_item,m_list);
					setListAdapter(m_adapter);
				}
			}
		};
		asyncTask.execute(savedInstanceState);
	}

	/**
	 * Must run after getListSubView, which sets m_listView. The header is added before populate's
	 * task sets the adapter. The ad path is chosen by the parity of RandomReminderNew.loadAdCnt,
	 * and onDestroy uses the same test to pick which interstitial to show.
	 */
	private void init(final Bundle savedInstanceState){
		m_topView = (LinearLayout)getLayoutInflater().inflate(R.layout.list_sel_header, null);
		// Passing false as the last argument makes the header row unselectable.
		m_listView.addHeaderView(m_topView, null, false);
		populate(savedInstanceState);
		if ( RandomReminderNew.loadAdCnt % 2 == 0) {
			interstitial = new Interstitial(this);
            interstitial.getAdSettings().setPublisherId(1100003701L);
            interstitial.getAdSettings().setAdspaceId(130015983L);
            interstitial.setInterstitialAdListener(new InterstitialAdListener() {
				@Override public void onReadyToShow() {
				}

				@Override public void onWillShow() {
				}

				@Override public void onWillOpenLandingPage() {
				}

				@Override public void onWillClose() {
				}

				@Override public void onFailedToLoadAd() {
				}
            });
            // Starts loading the ad now; onDestroy calls show on it later.
            interstitial.asyncLoadNewBanner();
		}
		else {
			AppBrain.init(this);
		}
	}

	/**
	 * Deletes every stored range with the selection "1" and cancels the alarms of each listed
	 * item, whether or not the delete removed anything. Only a positive deleted-row count clears
	 * m_list and reports success; otherwise the list stays and a failure message is shown. Del All
	 * reaches this only with a non-empty m_list, and onPostExecute sets m_adapter whenever m_list
	 * is filled.
	 */
	public void deleteAll() {
		int retnCode = getStore().deleteFromStore3("1", null);
		for (ListItem item : m_list) {
			cancelAlarmIfAny(item);
		}
		if(retnCode > 0) {
			m_list.clear();
			m_adapter.notifyDataSetChanged();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(m_resources.getString(R.string.app_name));
			builder.setMessage(m_resources.getString(R.string.delete_success));
			builder.setCancelable(false);
			builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(m_resources.getString(R.string.app_name));
			builder.setMessage(m_resources.getString(R.string.delete_fail));
			builder.setCancelable(false);
			builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Returns the single checked item, or null when none or more than one is checked. Example:
	 * with rows 2 and 5 checked, count reaches 2 at row 5, the loop stops and null is returned,
	 * which Edit and Delete answer with the error5 message.
	 */
	private ListItem getSelectedItem() {
		int count 				= 0;
		ListItem itemSelected 	= null;

		for (ListItem i : m_list) {
			if ( i.m_checked ) {
				count++;
				itemSelected = i;
			}
			if ( count > 1) {
				itemSelected = null;
				break;
			}
		}
		if ( count == 0 ) {
			itemSelected = null;
		}
		else if (count>1) {
			itemSelected = null;
		}

		return itemSelected;
	}

	/**
	 * Builds the bar of four buttons and reads m_resources, so onCreate must set that first. All
	 * buttons share one LayoutParams with weight 1, so they split the width equally.
	 */
	private View getBottomView() {
		//-----------------------------------------------------
		LinearLayout.LayoutParams lllp				= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lllp.gravity 								= Gravity.CENTER;
		lllp.weight									= 1;

		//-----------------------------------------------------
		m_btnAdd 									= new Button(this);
		m_btnAdd.setPadding(2,2,2,2);
		m_btnAdd.setText(m_resources.getString(R.string.add));
		m_btnAdd.setTextSize(18);
		m_btnAdd.setLayoutParams(lllp);
		// Add opens RandomReminder2 with no extras; onActivityResult then reloads whatever it
		// saved.
		m_btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg) {
				Intent intent 	= new Intent();
				intent.setClass(RandomReminderList.this, RandomReminder2.class);
				startActivityForResult(intent, TIME_RANGE_REQUEST);
			}
		});
		//-----------------------------------------------------
		m_btnEdit 					= new Button(this);
		m_btnEdit.setPadding(2,2,2,2);
		m_btnEdit.setText(m_resources.getString(R.string.edit));
		m_btnEdit.setTextSize(18);
		m_btnEdit.setLayoutParams(lllp);
		m_btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg) {
				if ( !m_list.isEmpty() ) {
					ListItem item = getSelectedItem();
					if ( item == null ) {
						AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminderList.this);
						builder.setTitle(m_resources.getString(R.string.app_name));
						builder.setMessage(m_resources.getString(R.string.error5));
						builder.setCancelable(false);
						builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
					else {
						// The "data" bundle carries every field of the checked row, including its
						// rowid, for RandomReminder2 to edit.
						Intent intent 	= new Intent();
						intent.setClass(RandomReminderList.this, RandomReminder2.class);
						Bundle bundle = new Bundle();
						bundle.putLong("m_rowID", 								item.m_rowID);
						bundle.putInt("m_startTimeInMinutes", 				item.m_startTimeInMinutes);
						bundle.putInt("m_endTimeInMinutes", 				item.m_endTimeInMinutes);
						bundle.putInt("m_randomX", 							item.m_randomX);
						bundle.putBoolean("m_repeating", 					item.m_repeating);
						bundle.putString("m_selectedRingtone", 			item.m_selectedRingtone);
						bundle.putBoolean("m_vibrate", 						item.m_vibrate);
						bundle.putString("m_name", 							item.m_name);
						bundle.putInt("m_mon",									item.m_mon);
						bundle.putInt("m_tue",									item.m_tue);
						bundle.putInt("m_wed",									item.m_wed);
						bundle.putInt("m_thu",									item.m_thu);
						bundle.putInt("m_fri",									item.m_fri);
						bundle.putInt("m_sat",									item.m_sat);
						bundle.putInt("m_sun",									item.m_sun);
						bundle.putBoolean("m_blinkOn",						item.m_blinkOn);
						bundle.putInt("m_blinkColor",							item.m_blinkColor);
						intent.putExtra("data", bundle);
						startActivityForResult(intent, TIME_RANGE_REQUEST);
					}
				}
			}
		});
		//-----------------------------------------------------
		m_btnDelete 				= new Button(this);
		m_btnDelete.setPadding(2,2,2,2);
		m_btnDelete.setText(m_resources.getString(R.string.delete));
		m_btnDelete.setTextSize(18);
		m_btnDelete.setLayoutParams(lllp);
		m_btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg) {
				if ( !m_list.isEmpty() ) {
					ListItem item = getSelectedItem();
					if ( item != null ) {
						// The row is deleted by rowid, its alarms are cancelled, and the first
						// m_list entry with the same rowid is removed. This keeps the store, the
						// alarms and the shown list in step without a reload.
						getStore().deleteFromStore3("rowid="+item.m_rowID,null);
						cancelAlarmIfAny(item);
						for (Iterator<ListItem> itr = m_list.iterator(); itr.hasNext();) {
							ListItem i = itr.next();
							if ( i.m_rowID == item.m_rowID ) {
								itr.remove();
								break;
							}
						}
						m_adapter.notifyDataSetChanged();
					}
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminderList.this);
						builder.setTitle(m_resources.getString(R.string.app_name));
						builder.setMessage(m_resources.getString(R.string.error5));
						builder.setCancelable(false);
						builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				}
			}
		});
		//-----------------------------------------------------
		m_btnDelAll 				= new Button(this);
		m_btnDelAll.setPadding(2,2,2,2);
		m_btnDelAll.setText(m_resources.getString(R.string.delete_all));
		m_btnDelAll.setTextSize(18);
		m_btnDelAll.setLayoutParams(lllp);
		m_btnDelAll.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg) {
				// Nothing happens on an empty list; otherwise deleteAll runs only after the user
				// confirms.
				if ( !m_list.isEmpty() ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RandomReminderList.this);
					builder.setTitle(m_resources.getString(R.string.app_name));
					builder.setMessage(m_resources.getString(R.string.delete_all_msg));
					builder.setCancelable(false);
					builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteAll();
						}
					});
					builder.setNegativeButton(m_resources.getString(R.string.cancel2), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		});
		//-----------------------------------------------------
		m_bottomView 								= new LinearLayout(this);
		// The id lets onCreate place the list ABOVE this bar.
		m_bottomView.setId(1);
		m_bottomView.addView(m_btnAdd);
		m_bottomView.addView(m_btnEdit);
		m_bottomView.addView(m_btnDelete);
		m_bottomView.addView(m_btnDelAll);
		
		return m_bottomView;
	}

	/**
	 * Inflates the list layout and keeps its android.R.id.list view in m_listView for init. It
	 * also gives the rows an entry animation: each fades in over 300 ms while sliding down from
	 * one own height above over 500 ms.
	 */
	private View getListSubView() {
		View subView = getLayoutInflater().inflate(R.layout.list_select, null);
		m_listView =(ListView) subView.findViewById(android.R.id.list);
		
		AnimationSet set = new AnimationSet(true);
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(300);
		set.addAnimation(anim);
		
		anim = new TranslateAnimation(
		         Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 
		         -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		anim.setDuration(500);
		set.addAnimation(anim);
		// A delay of 0.5 starts each row half an animation length after the one before it, so the
		// rows appear in a cascade.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		m_listView.setLayoutAnimation(controller);
		return subView;
	}

	/** Called when the activity is first created. */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_resources 									= getResources();
		m_alarmManager									= (AlarmManager) this.getSystemService(ALARM_SERVICE);
		m_metrics 										= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m_metrics);
		
		View bottomView 								= getBottomView();
		RelativeLayout mainView 						= new RelativeLayout(this);
		RelativeLayout.LayoutParams lp 				= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.ABOVE, 					bottomView.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainView.addView(getListSubView(), lp);
		RelativeLayout.LayoutParams lp1 				= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mainView.addView(bottomView, lp1);
		setContentView(mainView);
		init(savedInstanceState);
	}

	/**
	 * Writes each item's m_checked in m_list order. An empty list writes no array, and populate
	 * then leaves every row unchecked.
	 */
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//Keep the checkbox status after the screen rotation is changed.
		if ( m_list != null && !m_list.isEmpty() ) {
			boolean[] blnArray = new boolean[m_list.size()];
			int i = 0;
			for (Iterator<ListItem> itr = m_list.iterator(); itr.hasNext();) {
				ListItem item = itr.next();
				blnArray[i] = item.m_checked;
				i++;
			}
			outState.putBooleanArray("chkArray", blnArray);
		}
	}

	@Override public void onStart() {
		super.onStart();
	}

	@Override public void onStop() {
		super.onStop();
	}

	@Override public void onDestroy() {
		// A load still under way loses this screen's window, so its dialog closes with the screen;
		// a new screen loads again. Ads are shown before super.onDestroy, and the store is closed
		// after it.
		if ( m_progressDialog != null ) {
			m_progressDialog.dismiss();
		}
		// Either interstitial is only shown when the activity is really finishing, not when it is
		// recreated by a configuration change.
		if ( RandomReminderNew.loadAdCnt % 2 == 0) {
			if ( interstitial != null && isFinishing() ) {
				interstitial.show();
			}
		}
		else {
			if(isFinishing()) {
			  AppBrain.getAds().showInterstitial(this);
			}
		}
		super.onDestroy();
		// m_store is still null when nothing ever opened it.
		if ( m_store != null ) {
			m_store.close();
		}
	}

	/**
	 * Reloads for every request and result code, including a cancelled RandomReminder2. Passing
	 * null means all checks are cleared.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		populate(null);
	}

	/**
	 * Item id 0 is About and id 1 is Exit; onOptionsItemSelected matches on these ids.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		boolean res 						= super.onCreateOptionsMenu(menu);
		menu.add(0,0,0,m_resources.getString(R.string.about));
		menu.add(0,1,0,m_resources.getString(R.string.exit));
		return res;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = super.onOptionsItemSelected(item); 
		if ( item.getItemId() == 0 ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(m_resources.getString(R.string.app_name));
			builder.setMessage(m_resources.getString(R.string.about_msg));
			builder.setCancelable(false);
			builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
		else if ( item.getItemId() == 1 ) {
			this.finish();
		}
		return res;
	}

	//-----------------------------------------------------------------------
	class ListItem {
		/**
		 * The store rowid; it is also the prefix of each alarm action and the key that Delete
		 * matches on.
		 */
		public long	 	m_rowID;
		public String		m_rangeDesc;
		/**
		 * Set by the row's checkbox; getSelectedItem and onSaveInstanceState read it.
		 */
		public boolean 	m_checked;
		public int 			m_startTimeInMinutes;
		public int 			m_endTimeInMinutes;
		/**
		 * The number of alarms for the range; cancelAlarmIfAny builds one action for each index
		 * below this.
		 */
		public int 			m_randomX;
		public boolean		m_repeating;
		public String 		m_selectedRingtone;
		public boolean		m_vibrate;
		public String		m_name;
		/**
		 * Day columns mon to sun, kept as the stored integers and passed on unchanged to
		 * RandomReminder2.
		 */
		public int				m_mon;
		public int				m_tue;
		public int				m_wed;
		public int				m_thu;
		public int				m_fri;
		public int				m_sat;
		public int				m_sun;
		public boolean		m_blinkOn;
		public int				m_blinkColor;
		
		public ListItem(long rowID, String rangeDesc,boolean checked, int startTimeInMinutes, int endTimeInMinutes, int randomX, boolean repeating, String selectedRingtone, boolean vibrate, String name, int mon, int tue, int wed,int thu,int fri,int sat, int sun, boolean blinkOn, int blinkColor)  {
			m_rowID 				= rowID;
			m_rangeDesc			= rangeDesc;
			m_checked 			= checked;
			m_startTimeInMinutes = startTimeInMinutes;
			m_endTimeInMinutes	= endTimeInMinutes;
			m_randomX			= randomX;
			m_repeating			= repeating;
			m_selectedRingtone	= selectedRingtone;
			m_vibrate			= vibrate;
			m_name				= name;
			m_mon					= mon;
			m_tue					= tue;
			m_wed					= wed;
			m_thu					= thu;
			m_fri					= fri;
			m_sat					= sat;
			m_sun					= sun;
			m_blinkOn				= blinkOn;
			m_blinkColor			= blinkColor;
		}

	}//class ListItem

	//--------------------------------------------------------------
	class MyListAdapter<T> extends ArrayAdapter implements ListAdapter {
		/**
		 * The same list object as the activity's m_list, so removals made there show here after
		 * notifyDataSetChanged.
		 */
		private List<ListItem> m_list;
		private Context 			m_context;

		public MyListAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
			super(context, textViewResourceId, objects);
			m_context 	= context;
			m_list 		= objects;
		}

	    @Override public boolean areAllItemsEnabled() {
			return true;
		}

	    @Override public boolean isEnabled(int position) {
			return true;
		}
	    
		/**
		 * A new row view is inflated only when no recycled view is given, and its text and
		 * checkbox are cached in a ViewHolder tag so recycled views skip findViewById. In both
		 * branches the checkbox listener is bound to this position's item before setChecked, so
		 * the call that restores the box writes only into the current item. In the opposite order,
		 * a recycled box would write the new state into the item it showed last.
		 */
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			if ( convertView ==  null ) {
				final ListItem item = m_list.get(position); 
				itemView 						   = getLayoutInflater().inflate(R.layout.list_sel_item, null);
				TextView txtRangeDesc 	   = (TextView)itemView.findViewById(R.id.txtRangeDesc);
		    	txtRangeDesc.setText(item.m_rangeDesc);
		    	CheckBox chkRangeDesc 	   = (CheckBox)itemView.findViewById(R.id.chkRangeDesc);
		    	chkRangeDesc.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if ( isChecked ) {
							item.m_checked = true;
						}
						else {
							item.m_checked = false;
						}
					}
		    	});

		    	chkRangeDesc.setChecked(item.m_checked);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.txtRangeDesc = txtRangeDesc;
				viewHolder.chkRangeDesc = chkRangeDesc;
				itemView.setTag(viewHolder);
			}
			else {
				final ListItem item					= m_list.get(position);
				ViewHolder viewHolder 			   = (ViewHolder)convertView.getTag();
				viewHolder.txtRangeDesc.setText(item.m_rangeDesc);
				viewHolder.chkRangeDesc.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if ( isChecked ) {
							item.m_checked			= true;
						}
						else {
							item.m_checked 		= false;
						}
					}
		    	});
				viewHolder.chkRangeDesc.setChecked(item.m_checked);
				itemView = convertView;
			}

			return itemView;
		}
		
	   /**
	    * Tag payload that saves the two child lookups when a row view is recycled.
	    */
	   class ViewHolder {
	    	public TextView txtRangeDesc;
	    	public CheckBox chkRangeDesc;
	    }
	}//class MyListAdapter

}//RandomReminderList

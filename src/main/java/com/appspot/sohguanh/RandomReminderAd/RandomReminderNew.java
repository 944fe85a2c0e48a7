/*
 * Home screen of the reminder app. Two tappable entries open the single-range and list reminder
 * screens, and two icons slide in an info panel or a help panel, one at a time. Four banners form
 * two pairs whose visible member is swapped every 15 seconds by a self-reposting Runnable on
 * m_handler. Interstitial pacing rests on the static loadAdCnt and loadAdTime, which are shared by
 * every instance in the process: showInterstitialAd decides whether an ad is due, and showAd
 * alternates between Google and Smaato by the count's parity.
 */
package com.appspot.sohguanh.RandomReminderAd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class RandomReminderNew extends Activity {

	public static String TAG = "RandomReminderNew";

	/**
	 * Together with INTERSTITIAL_AD_SPAN, this caps how many interstitials showInterstitialAd
	 * approves and how often it approves them.
	 */
	public static int INTERSTITIAL_AD_MAX = 5;  // maximum number of time that interstitial ad is shown
	/**
	 * This count is also raised by each tap on the two entry items, and init resets it to -1, so
	 * the parity used by showAd shifts with navigation.
	 */
	public static int loadAdCnt = 0;
	public static int INTERSTITIAL_AD_SPAN = 15; // minutes, span between interstitial ad
	/**
	 * Holds 0 until the first approval. A count of -1 with this still 0 gives a huge lapse, so the
	 * first check after init is approved and the count becomes 0.
	 */
	public static long loadAdTime;  // current time in mills, which upon next displaying interstitial ad will be compared to as to determine if x time has been elapsed

	private ImageView m_imgInfo;
	private ImageView m_imgHelp;
	private Animation m_animSlideInLeft;
	private Animation m_animSlideInRight;
	private Animation m_animSlideOutLeft;
	private Animation m_animSlideOutRight;
	private TextView m_txtExistingSingleTimeRange;
	private TextView m_txtNewMultipleTimeRange;
	private LinearLayout m_llInfo;
	private LinearLayout m_llHelp;
	private Resources m_resources;

	// A Handler allows you to send and process Message and Runnable objects associated with a thread's MessageQueue. 
	// Each Handler instance is associated with a single thread and that thread's message queue. 
	// When you create a new Handler, it is bound to the message queue of the thread that is creating it -- 
	// from that point on, it will deliver messages and runnables to that message queue and execute them as they come out of the message queue.
	private Handler m_handler;
	/**
	 * After init the Runnable reposts itself. onDestroy removes it so it stops firing on this
	 * activity.
	 */
	private Runnable m_runnable;

	private AdView adView; // google ad
	private BannerView adView2; // smaato ad
	private AppBrainBanner adView3; // app brain
	private AdcashBannerView adView5; // adcash ad

	private InterstitialAd interstitial;
	private Interstitial smaatoInterstitial;

	// display interstitial ad based on INTERSTITIAL_AD_MAX and INTERSTITIAL_AD_SPAN
	private boolean showInterstitialAd() {
		// Returns true at most once per call and advances loadAdCnt only when it approves an ad.
		long lapse, currentTime;

		boolean showAd = false;

		// Once the count reaches 5, every later call returns false.
		if(loadAdCnt < INTERSTITIAL_AD_MAX) {
			// The first approval needs no time check. It only starts the span clock.
			if(loadAdCnt == 0) {
				loadAdTime = System.currentTimeMillis();
				loadAdCnt++;
				showAd = true;
			} else {
				currentTime = System.currentTimeMillis() ;
				// Integer division truncates. For example, 899,999 ms gives 14, which is refused,
				// while 900,000 ms gives 15, which is approved.
				lapse = (currentTime - loadAdTime) / (1000*60); // lapse is in minutes i.e. 1000*60
				if(lapse >= INTERSTITIAL_AD_SPAN) {
					// The clock resets only on approval, so the span is measured from the last ad
					// that was allowed, not from the last check.
					loadAdTime = currentTime; // reset to lastest time
					loadAdCnt++;
					showAd = true;
				}
			}
		}

		return showAd;
	}

	// alternate between google and smaato interstitial ads
	private void showAd(boolean showAd) {

		if(showAd) {
			// Odd counts pick Google and even counts pick Smaato. Counts 1, 3 and 5 go to Google,
			// and 0, 2 and 4 go to Smaato.
			if(loadAdCnt % 2 == 1) {

				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				AdRequest adRequest = new AdRequest.Builder().build();
				// Loading is asynchronous. The ad is shown from onAdLoaded, so showAd returns
				// before anything appears.
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(new AdListener() {
				    @Override
				    public void onAdLoaded() {
				        // The ad is shown only if it reports loaded when the callback fires. The
				        // other callbacks are left empty.
				        if (interstitial.isLoaded()) {
				            interstitial.show();
				        }
				    }
					@Override
					public void onAdFailedToLoad(int errorCode) {
					}
					@Override
				    public void onAdOpened() {
				    }
					@Override
					public void onAdClosed() {
					}
					@Override
					public void onAdLeftApplication() {
					}
				});
			} else {
				smaatoInterstitial = new Interstitial(this);
				smaatoInterstitial.getAdSettings().setPublisherId(0L); // placeholder publisher id
				smaatoInterstitial.getAdSettings().setAdspaceId(0L); // placeholder adspace id
				// This also loads asynchronously. onReadyToShow shows the ad only if
				// isInterstitialReady confirms it.
				smaatoInterstitial.asyncLoadNewBanner();
				smaatoInterstitial.setInterstitialAdListener(new InterstitialAdListener() {
					@Override
					public void onReadyToShow() {
						if (smaatoInterstitial.isInterstitialReady()) {
							smaatoInterstitial.show();
						}
					}
					@Override
					public void onWillShow() {
					}
					@Override
					public void onWillOpenLandingPage() {
					}
					@Override
					public void onWillClose() {
					}
					@Override
					public void onFailedToLoadAd() {
					}
				});
			}

		}

    }

	private void init(Bundle savedInstanceState) {

		// Entering this screen restarts the shared count from -1.
		loadAdCnt = -1;

		m_resources = this.getResources();

		m_txtExistingSingleTimeRange = (TextView)findViewById(R.id.txtExistingSingleTimeRange);
		m_txtExistingSingleTimeRange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bumps the shared ad count before leaving for the single-range screen. The list
				// entry below does the same.
				RandomReminderNew.loadAdCnt++;
				Intent intent = new Intent();
				intent.setClass(RandomReminderNew.this, RandomReminder.class);
				RandomReminderNew.this.startActivity(intent);
			}
		});

		m_txtNewMultipleTimeRange = (TextView)findViewById(R.id.txtNewMultipleTimeRange);
		m_txtNewMultipleTimeRange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RandomReminderNew.loadAdCnt++;
				Intent intent = new Intent();
				intent.setClass(RandomReminderNew.this, RandomReminderList.class);
				RandomReminderNew.this.startActivity(intent);
			}
		});

		m_animSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		m_animSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		m_animSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		m_animSlideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

		m_llInfo = (LinearLayout)findViewById(R.id.llInfo);
		// Both panels contain a button with the id btnClose, so each lookup is scoped to its own
		// panel.
		final Button btnCloseInfo = (Button)m_llInfo.findViewById(R.id.btnClose);
		btnCloseInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_llInfo.startAnimation(m_animSlideOutLeft);
				m_llInfo.setVisibility(View.INVISIBLE);
			}
		});
		TextView txtInfo = (TextView)m_llInfo.findViewById(R.id.txtInfo);
		txtInfo.setText(getInfo());
		// Runs after setText so the links are found in the final info text.
		Linkify.addLinks(txtInfo, Linkify.ALL);

		m_llHelp = (LinearLayout)findViewById(R.id.llHelp);
		final Button btnCloseHelp = (Button)m_llHelp.findViewById(R.id.btnClose);
		btnCloseHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_llHelp.startAnimation(m_animSlideOutRight);
				m_llHelp.setVisibility(View.INVISIBLE);
			}
		});
		TextView txtHelp = (TextView)m_llHelp.findViewById(R.id.txtHelp);
		txtHelp.setText(getHelp());

		m_imgInfo = (ImageView)findViewById(R.id.imgInfo);
		m_imgInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the help panel first through its own close button, so only one panel is
				// visible at a time. The help icon mirrors this for the info panel.
				btnCloseHelp.performClick();
				m_llInfo.startAnimation(m_animSlideInLeft);
				m_llInfo.setVisibility(View.VISIBLE);
			}
		});

		m_imgHelp = (ImageView)findViewById(R.id.imgHelp);
		m_imgHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnCloseInfo.performClick();
				m_llHelp.startAnimation(m_animSlideInRight);
				m_llHelp.setVisibility(View.VISIBLE);
			}
		});


		// ------------------------------ google ad -------------------------------
		adView = (AdView)this.findViewById(R.id.adView);

		// ------------------------------ smaato ad -------------------------------
		adView2 = (BannerView)this.findViewById(R.id.adView2);

		// ------------------------------ app brain ad -------------------------------
		adView3 = new AppBrainBanner(this);

		// ------------------------------ adcash ad -------------------------------
		adView5 = (AdcashBannerView) getLayoutInflater().inflate(R.layout.adcash, null);
		adView5.setAdUnitId("YOUR_ADCASH_AD_UNIT_ID");

		// ------------------------------ RelativeLayout -------------------------------
		RelativeLayout rlTop = (RelativeLayout)this.findViewById(R.id.rlTop);
		// adView5 was inflated without a parent, so these params alone size it, centered in rlTop.
		// rlBottom does the same for adView3.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlTop.addView(adView5, params);

		RelativeLayout rlBottom = (RelativeLayout)this.findViewById(R.id.rlBottom);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlBottom.addView(adView3, params1);

		// adView pairs with adView5 and adView2 pairs with adView3. Exactly one of each pair
		// starts visible.
		adView.setVisibility(View.VISIBLE);
		adView5.setVisibility(View.GONE);
		adView2.setVisibility(View.VISIBLE);
		adView3.setVisibility(View.GONE);

		// -------------------------- handle ad rotation --------------------------------------
		adView.loadAd(new AdRequest.Builder().build()); // start with google ad
		// Each banner is loaded once here. The rotation below only toggles visibility and never
		// reloads.
		adView2.asyncLoadNewBanner();
		adView5.loadAd();

		m_handler = new Handler();
		// Each tick swaps the visible member of both pairs. At 15 s adView5 and adView3 show, and
		// at 30 s adView and adView2 show again.
		m_runnable = new Runnable() {
			@Override
			public void run() {
				try {
					if(adView.getVisibility() == View.VISIBLE) {
						adView.setVisibility(View.GONE);
						adView5.setVisibility(View.VISIBLE);
					}else if(adView5.getVisibility() == View.VISIBLE) {
						adView5.setVisibility(View.GONE);
						adView.setVisibility(View.VISIBLE);
					}

					if(adView2.getVisibility() == View.VISIBLE) {
						adView2.setVisibility(View.GONE);
						adView3.setVisibility(View.VISIBLE);
					} else if(adView3.getVisibility() == View.VISIBLE) {
						adView3.setVisibility(View.GONE);
						adView2.setVisibility(View.VISIBLE);
					}

					// Reposting from inside run keeps the cycle going. Without it, each pair would
					// swap only once.
					m_handler.postDelayed(m_runnable, 1000*15); // rotate adView every 15 seconds

				} catch(NullPointerException n) {
					// adView or adView2 is gone, so...
				}
			}
		};

		// The first swap comes 15 seconds after init.
		m_handler.postDelayed(m_runnable, 1000*15);

		AppBrain.init(this);
	}


	/**
	 * Joins the header and two body strings with <p> tags, and Html.fromHtml turns the markup into
	 * styled text for the info panel. getHelp builds the help text the same way.
	 */
	private Spanned getInfo() {
		StringBuffer bufferInfo = new StringBuffer();
		bufferInfo.append(m_resources.getString(R.string.info_sub_header));
		bufferInfo.append("<p>");
		bufferInfo.append(m_resources.getString(R.string.info_1));
		bufferInfo.append("<p>");
		bufferInfo.append(m_resources.getString(R.string.info_2));
		return Html.fromHtml(bufferInfo.toString());
	}


	private Spanned getHelp() {
		StringBuffer bufferInfo = new StringBuffer();
		bufferInfo.append(m_resources.getString(R.string.help_sub_header));
		bufferInfo.append("<p>");
		bufferInfo.append(m_resources.getString(R.string.help_1));
		bufferInfo.append("<p>");
		bufferInfo.append(m_resources.getString(R.string.help_2));
		return Html.fromHtml(bufferInfo.toString());
	}


	// Called when the activity is first created
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_new);

		// init looks views up by id, so it must run after setContentView.
		init(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
	    // Only the Google banner is paused and resumed with the activity. It pauses before
	    // super.onPause and resumes after super.onResume.
	    adView.pause();
	    super.onPause();
	  }
	

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	
	@Override
	public void onDestroy() {
		// Drops pending ticks so the rotation Runnable does not run on views of a destroyed
		// activity.
		if(m_handler != null) {
			m_handler.removeCallbacks(m_runnable);
		}
	  adView.destroy();
	  super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = super.onCreateOptionsMenu(menu);
		// Item ids 0 and 1 are the ones onOptionsItemSelected matches.
		menu.add(0, 0, 0, m_resources.getString(R.string.about));
		menu.add(0, 1, 0, m_resources.getString(R.string.exit));
		return res;
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is returned for both items, whatever this method handles.
        boolean res = super.onOptionsItemSelected(item);
        if(item.getItemId()==0) { // show about dialog
        	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
            builder.setTitle(m_resources.getString(R.string.app_name));
            builder.setMessage(m_resources.getString(R.string.about_msg));
            // The dialog can't be cancelled, so only the OK button dismisses it.
            builder.setCancelable(false);
            builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                }
            });
            builder.show();
        }else if(item.getItemId()==1){ // exit
        	  // Finishes only this activity. Reminder screens started from it stay on their own.
        	  this.finish();
        }
        return res;
	}

}

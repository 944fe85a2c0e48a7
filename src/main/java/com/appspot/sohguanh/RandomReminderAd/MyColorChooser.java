/*
 * Color picker screen whose whole layout is built in code: a title at the top, a scrolling
 * four-column grid of swatches, and a bottom panel with a preview of the selection plus OK and
 * Cancel buttons. The starting selection comes from saved instance state when there is one, and
 * otherwise from the launching intent's "default_color" extra. Each swatch's MyClickListener
 * writes m_selectedColor and repaints m_selectedColorView. OK returns the selected color itself as
 * the result code, Cancel returns RESULT_CANCELED, and both attach a boolean "cancel" extra. The
 * selection is saved across recreation under "selectedColor".
 */
package com.appspot.sohguanh.RandomReminderAd;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MyColorChooser extends Activity  {
	
    /**
     * Only the field's starting value; init overwrites it on a fresh start, and on restore it is
     * kept only when the saved value is 0.
     */
    public static int DEFAULT_DRAW_COLOR = Color.BLACK;
	/**
	 * Holds 24 entries, so 24 / 4 gives 6 full rows with remainder 0 and the partial-row branch is
	 * skipped; a 25th color would add a seventh row holding one swatch.
	 */
	private static int COLOR_LIST[] = {Color.BLACK, Color.BLUE, Color.CYAN, Color.GRAY, Color.GREEN, Color.LTGRAY, Color.MAGENTA, 
		Color.RED, Color.WHITE, Color.YELLOW, MyColor.LIGHT_PINK, MyColor.LIGHT_GREEN, 
		MyColor.LIGHT_PURPLE, MyColor.BROWN, MyColor.ORANGE, MyColor.DARK_GREEN, MyColor.LIGHT_BLUE,
		MyColor.PURPLE, MyColor.OLIVE, MyColor.MAROON, MyColor.ANTIQUE_WHITE, MyColor.GOLDEN,
	    MyColor.PALE_GREEN, MyColor.BIEGE};
    protected Resources m_resources;
    /**
     * Protected gives package access, so MyClickListener can write this field and m_selectedColor
     * directly.
     */
    protected ImageView m_selectedColorView; 
    protected int m_selectedColor = DEFAULT_DRAW_COLOR;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which init calls as its last step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init(savedInstanceState);        
    }
    public void init(Bundle savedInstanceState) {
        m_resources = getResources();
        int orientation = m_resources.getConfiguration().orientation;
        TextView titleview = new TextView(this);
        // Ids 1 and 2 exist only so the RelativeLayout rules below can place the scroll view
        // between the title and the bottom panel.
        titleview.setId(1);
        titleview.setPadding(10, 5, 10, 5);
        titleview.setGravity(Gravity.CENTER);
        titleview.setText(m_resources.getString(R.string.selectedColor));
        titleview.setTypeface(Typeface.DEFAULT_BOLD);

        // The color grid has four columns
        // 40 here is for the four ImageViews with margin 5 on each side (10 for one ImageView, hence 4 x 10 = 40)
        // ImageView size determines how much a column can take up
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A 1080-pixel-wide display gives (1080 - 40) / 4 = 260 pixels per swatch; integer
        // division drops any remainder.
        int colorWidth = (metrics.widthPixels - 40) / 4;    
        LinearLayout tlayout = new LinearLayout(this);
        tlayout.setOrientation(LinearLayout.VERTICAL);
        int rows = COLOR_LIST.length / 4;
        int lastRowNoOfColumn = COLOR_LIST.length % 4;         
        ImageView colorView;
    	// One LayoutParams object is shared by every swatch, so changing it resizes all of them;
    	// the height is a fixed 64 pixels.
    	LayoutParams layoutParams = new LayoutParams(colorWidth, 64);
        layoutParams.setMargins(5, 5, 5, 5);        
        for (int i = 0; i < rows; i++) { 
        	LinearLayout lrow = new LinearLayout(this);
            for (int j = 0; j < 4; j++) {
                colorView = new ImageView(this);
                // A swatch's index is row * 4 + column; row 2, column 3 gives index 11, which is
                // MyColor.LIGHT_GREEN.
                colorView.setImageDrawable(new ColorDrawable(COLOR_LIST[(i*4)+j]));
                // Each swatch gets its own listener, bound to that swatch's color.
                colorView.setOnClickListener(new MyClickListener(this, COLOR_LIST[(i*4)+j]));
                colorView.setLayoutParams(layoutParams);
	            lrow.addView(colorView);
            }
            tlayout.addView(lrow);
        }      
        // Lays out the leftover colors, starting at index rows * 4, in a shorter final row.
        if (lastRowNoOfColumn > 0) {
            LinearLayout lrow = new LinearLayout(this);
            for (int i = 0; i < lastRowNoOfColumn; i++)  {
                colorView = new ImageView(this);
                colorView.setImageDrawable(new ColorDrawable(COLOR_LIST[(rows*4)+i]));
                colorView.setOnClickListener(new MyClickListener(this, COLOR_LIST[(rows*4)+i]));          
                colorView.setLayoutParams(layoutParams);
                lrow.addView(colorView);
              }
              tlayout.addView(lrow);
        }
        // The scroll view wraps the grid so that rows falling below the visible area can still be
        // reached.
        ScrollView scrollview = new ScrollView(this);
        scrollview.setSmoothScrollingEnabled(true);
        scrollview.addView(tlayout);         
        LinearLayout llMain = new LinearLayout(this);
        llMain.setOrientation(LinearLayout.VERTICAL);  
        llMain.setId(2);
        TextView selectedView = new TextView(this);
        selectedView.setText(m_resources.getString(R.string.selectedColor));
        selectedView.setGravity(Gravity.CENTER_HORIZONTAL);
        llMain.addView(selectedView);
        if (savedInstanceState != null) {
    		int selectedColor = savedInstanceState.getInt("selectedColor");
    		// A saved 0 is treated as no selection and keeps DEFAULT_DRAW_COLOR; no swatch color
    		// is 0, because each has alpha 0xFF.
    		if (selectedColor != 0) {
    		    m_selectedColor = selectedColor;
    		}
        }
        else {
    		// If the extra is missing, -1 is used, which as ARGB is 0xFFFFFFFF, opaque white.
    		m_selectedColor = getIntent().getIntExtra("default_color", -1);
        }
        m_selectedColorView = new ImageView(this);
        m_selectedColorView.setImageDrawable(new ColorDrawable(m_selectedColor));  
        m_selectedColorView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 64));  
	    llMain.addView(m_selectedColorView);
	    LinearLayout ll = new LinearLayout(this);
        Button okBtn = new Button(this);
        okBtn.setText(m_resources.getString(R.string.ok));
        okBtn.setGravity(Gravity.CENTER);
        okBtn.setOnClickListener (
        	new OnClickListener() {          
        		public void onClick(View v) 	{   			
        			Intent i = new Intent();
        			i.putExtra("cancel", false);
        			// The color itself is passed as the result code. Opaque colors are negative
        			// ints, for example black is -16777216, so the caller can tell OK apart from
        			// cancel by the "cancel" extra.
        			setResult(m_selectedColor, i);
        			finish();
        		}
        });
        Button cancelBtn = new Button(this);
        cancelBtn.setText(m_resources.getString(R.string.cancel));
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setOnClickListener (
    		new OnClickListener() {           
           		public void onClick(View v) 	{
           			Intent i = new Intent();
           			i.putExtra("cancel", true);
           			// RESULT_CANCELED is 0, a value that no swatch color has.
           			setResult(Activity.RESULT_CANCELED, i);
           			finish();
           		}        
        });
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // With equal weights of 0.5, OK and Cancel split the row evenly.
        llparams.weight = 0.5f;
        ll.setGravity(Gravity.CENTER);
        ll.addView(okBtn, llparams);   
        ll.addView(cancelBtn, llparams);        
        llMain.addView(ll);
        RelativeLayout mainView = new RelativeLayout(this);             
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainView.addView(titleview, lp);        
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        // With ABOVE and BELOW set, the scroll view fills only the space between the title and the
        // bottom panel.
        lp1.addRule(RelativeLayout.ABOVE, llMain.getId());
        lp1.addRule(RelativeLayout.BELOW, titleview.getId());
        mainView.addView(scrollview, lp1);     
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainView.addView(llMain, lp2);           
        setContentView(mainView);         
   }
    @Override   
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that init reads back on recreation.
        outState.putInt("selectedColor", m_selectedColor);
    }	    
    @Override
    public void onStart() {
    	super.onStart(); 
    }
    @Override
    public void onStop() {
    	super.onStop();
    }     		
}

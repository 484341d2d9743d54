/*
 * A view that shows four number pickers for a start year and month and an end year and month,
 * inflated from a layout. The constructor seeds each picker from its arguments. Each picker change
 * copies the new value into its field and then reports all four current values to one optional
 * listener. Nothing ties the start to the end, so an end earlier than the start is passed on
 * unchanged.
 */
package com.valvadex.wedoli.util;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.zalmenex.com.R;

import java.util.Calendar;

public class DateTimePicker extends FrameLayout {
	
    private String[] mDateDisplayValues = new String[7];

    private final NumberPicker start_year;
    private final NumberPicker start_month;

    private final NumberPicker end_year;
    private final NumberPicker end_month;
    
    private TextView mStartTextView;
    private TextView mEndTextView;

    private int sYear;
    private int sMonth;
  
    private int eYear;
    private int eMonth;

    private OnDateTimeChangedListener mOnDateTimeChangedListener;

    /**
     * Each of the four listeners reads the value back from its own picker, stores it, then fires
     * onDateTimeChanged, so the callback always gets the full range and not only the value that
     * moved.
     */
    private NumberPicker.OnValueChangeListener mOnStartYearChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            sYear = start_year.getValue();;
            onDateTimeChanged();
        }
    };

    private NumberPicker.OnValueChangeListener mOnStartMonthChangedListener = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        	sMonth = start_month.getValue();
            onDateTimeChanged();
        }
    };
    
    private NumberPicker.OnValueChangeListener mOnEndYearChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            eYear = end_year.getValue();;
            onDateTimeChanged();
        }
    };

    private NumberPicker.OnValueChangeListener mOnEndMonthChangedListener = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        	eMonth = end_month.getValue();
            onDateTimeChanged();
        }
    };

    /**
     * Months arrive in the range 1 to 12, as set on the month pickers.
     */
    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, int syear, int smonth, int eyear, int emonth);
    }

    private Calendar mDate = Calendar.getInstance();

    /**
     * The four fields are stored before inflating because the pickers are seeded from them. The
     * layout must contain every id looked up below, or findViewById returns null and the setup
     * calls fail.
     */
    public DateTimePicker(Context context, int startYear, int startMonth, int endYear, int endMonth) {
        super(context);

        sYear = startYear;
        sMonth = startMonth;
        eYear = endYear;
        eMonth = endMonth;

        inflate(context, R.layout.datedialog, this);

        start_year = (NumberPicker) findViewById(R.id.start_year);
        // The bounds are set before setValue so the seed value is judged against this range and
        // not against the picker's defaults.
        start_year.setMinValue(1900);
        start_year.setMaxValue(2100);
        start_year.setValue(sYear);
        start_year.setOnValueChangedListener(mOnStartYearChangedListener);

        start_month = (NumberPicker) findViewById(R.id.start_month);
        start_month.setMinValue(1);
        start_month.setMaxValue(12);
        start_month.setValue(sMonth);        
        start_month.setOnValueChangedListener(mOnStartMonthChangedListener);

        end_year = (NumberPicker) findViewById(R.id.end_year);
        end_year.setMinValue(1900);
        end_year.setMaxValue(2100);
        end_year.setValue(eYear);
        end_year.setOnValueChangedListener(mOnEndYearChangedListener);

        end_month = (NumberPicker) findViewById(R.id.end_month);
        end_month.setMinValue(1);
        end_month.setMaxValue(12);
        end_month.setValue(eMonth);        
        end_month.setOnValueChangedListener(mOnEndMonthChangedListener);
        
    	mStartTextView = (TextView) findViewById(R.id.startTextView);    	
    	mEndTextView = (TextView) findViewById(R.id.endTextView);
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops notifications.
     */
    public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
        mOnDateTimeChangedListener = callback;
    }

    /**
     * Does nothing until a listener is set, and earlier changes are not replayed, though the
     * fields still track them.
     */
    private void onDateTimeChanged() {
        if (mOnDateTimeChangedListener != null) {
            mOnDateTimeChangedListener.onDateTimeChanged(this, sYear,
            		sMonth, eYear, eMonth);
        }
    }
    
    /**
     * Both label views come from the inflated layout, so this works any time after construction.
     */
    public void setTitle(String start,String end){
    	mStartTextView.setText(start);    	
    	mEndTextView.setText(end);
    }
}

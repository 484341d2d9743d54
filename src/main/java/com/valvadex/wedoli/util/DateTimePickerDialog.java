/*
 * An alert dialog that uses a DateTimePicker as its content and copies every picker change into
 * its own four fields. When the positive button is pressed, it hands those stored values to an
 * optional listener. The negative button has no handler, so it only dismisses the dialog.
 * Cancelling also closes the dialog without calling the listener. The title bar is removed.
 */
package com.valvadex.wedoli.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener
{

    private DateTimePicker mDateTimePicker;

    private int start_year;
    private int end_year;
    private int start_monthOfYear;
    private int end_monthOfYear;

    private Calendar mDate = Calendar.getInstance();

    private OnDateTimeSetListener mOnDateTimeSetListener;

    private Context context;
    
    public interface OnDateTimeSetListener
    {
        void OnDateTimeSet(AlertDialog dialog, int syear, int smonth, int eyear, int emonth);
    }

    public DateTimePickerDialog(Context context, int startYear, int startMonth, int endYear, int endMonth)
    {
        super(context);
        
        this.context = context;

        start_year = startYear;
        start_monthOfYear = startMonth;

        end_year = endYear;
        end_monthOfYear = endMonth;

        mDateTimePicker = new DateTimePicker(context, start_year,
        		start_monthOfYear, end_year, end_monthOfYear);
        setView(mDateTimePicker);

        // Mirrors the picker's values so onClick can report the latest range without querying the
        // picker.
        mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            public void onDateTimeChanged(DateTimePicker view, int syear, int smonth, int eyear, int emonth) {
                start_year = syear;
                start_monthOfYear = smonth;
                
                end_year = eyear;
                end_monthOfYear = emonth;
            }
        });

        setButton("确定", this);

        setButton2("取消", (DialogInterface.OnClickListener) null);
        
        // requestWindowFeature must run before the dialog's content is created, so it is called
        // here in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(true);
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
        mOnDateTimeSetListener = callBack;
    }

    /**
     * If no picker was touched, these are the constructor arguments unchanged.
     */
    public void onClick(DialogInterface arg0, int arg1) {
        if (mOnDateTimeSetListener != null) {
            mOnDateTimeSetListener.OnDateTimeSet(this, start_year, start_monthOfYear, end_year, end_monthOfYear);
        }
    }
    
    public void setTitle(String start,String end)
    {
    	mDateTimePicker.setTitle(start,end);
    }
}

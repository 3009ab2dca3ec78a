// Stand-in for Android-PickerView 4.x's TimePickerView (not served): a DatePicker (the library's default columns
// are year, month and day); submit reports the chosen day, at the time of day the picker was built.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener mListener;
    private final DatePicker mDatePicker;
    private final Calendar mDate = Calendar.getInstance();

    public TimePickerView(Context context, String title, String submitText, String cancelText,
                          OnTimeSelectListener listener) {
        super(context, title, submitText, cancelText);
        mListener = listener;
        mDatePicker = new DatePicker(context);
        mDatePicker.updateDate(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
        mContentContainer.addView(mDatePicker);
    }

    @Override
    protected void onSubmit(View v) {
        mDate.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        mListener.onTimeSelect(mDate.getTime(), v);
    }
}

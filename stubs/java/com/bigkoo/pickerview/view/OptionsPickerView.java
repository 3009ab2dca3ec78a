// Stand-in for Android-PickerView 4.x's OptionsPickerView (not served): one to three linked NumberPicker
// columns showing each item's toString(); the second column lists the children of the first's choice, the
// third those of the second's. Submit reports the three indexes (0 for columns not shown).
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener mListener;
    private final NumberPicker[] mWheels = new NumberPicker[3];
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;

    public OptionsPickerView(Context context, String title, String submitText, String cancelText,
                             OnOptionsSelectListener listener) {
        super(context, title, submitText, cancelText);
        mListener = listener;
        for (int i = 0; i < mWheels.length; i++) {
            // setValue in code moves the later columns along, as a swipe does
            NumberPicker wheel = new NumberPicker(context) {
                @Override
                public void setValue(int value) {
                    super.setValue(value);
                    linkNext(this);
                }
            };
            wheel.setWrapSelectorWheel(false);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    linkNext(picker);
                }
            });
            mWheels[i] = wheel;
            mContentContainer.addView(wheel);
        }
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items,
                          List<List<List<T>>> options3Items) {
        mOptions1 = options1Items;
        mOptions2 = options2Items;
        mOptions3 = options3Items;
        int columns = options3Items != null ? 3 : options2Items != null ? 2 : 1;
        for (int i = 0; i < mWheels.length; i++) {
            mWheels[i].setVisibility(i < columns ? View.VISIBLE : View.GONE);
        }
        fill(mWheels[0], mOptions1);
    }

    private void linkNext(NumberPicker wheel) {
        if (mOptions1 == null) {
            return;
        }
        int o1 = mWheels[0].getValue();
        if (wheel == mWheels[0] && mOptions2 != null) {
            fill(mWheels[1], o1 < mOptions2.size() ? mOptions2.get(o1) : null);
        } else if (wheel == mWheels[1] && mOptions3 != null) {
            List<List<T>> districts = o1 < mOptions3.size() ? mOptions3.get(o1) : null;
            int o2 = mWheels[1].getValue();
            fill(mWheels[2], districts != null && o2 < districts.size() ? districts.get(o2) : null);
        }
    }

    private void fill(NumberPicker wheel, List<?> items) {
        int size = items == null ? 0 : items.size();
        // NumberPicker needs at least one row; an empty list shows one blank row
        String[] names = new String[Math.max(size, 1)];
        names[0] = "";
        for (int i = 0; i < size; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(0);
    }

    @Override
    protected void onSubmit(View v) {
        int o2 = mOptions2 != null ? mWheels[1].getValue() : 0;
        int o3 = mOptions3 != null ? mWheels[2].getValue() : 0;
        mListener.onOptionsSelect(mWheels[0].getValue(), o2, o3, v);
    }
}

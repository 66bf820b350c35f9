package com.zenlavan.chiyun.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WheelView with an index-based API for CMTimePicker: labels in, the selected position out, and
 * a listener told of the position the user settles on.
 */
public class CMWheelView extends WheelView {

    public interface OnWheelItemSelectedListener {
        void onWheelItemSelected(int position, String label);
    }

    public CMWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param unit text shown after every label, or null
     */
    public void setLabels(List<String> labels, String unit) {
        ArrayList<String> data = new ArrayList<>();
        for (String label : labels) {
            data.add(unit == null ? label : label + unit);
        }
        setData(data);
    }

    public void setLabels(String[] labels) {
        setLabels(Arrays.asList(labels), null);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        setOnSelectListener(new OnSelectListener() {
            @Override
            public void endSelect(int id, int index, String text) {
                listener.onWheelItemSelected(index, text);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
    }

    public void setSelection(int position) {
        setDefault(position);
    }

    public int getSelection() {
        return getSelected();
    }

    public void setWheelCycleAble(boolean cycleAble) {
        setCyclic(cycleAble);
    }
}

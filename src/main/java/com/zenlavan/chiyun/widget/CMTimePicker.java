/*
 * Lets the user pick a time of day on a row of equal-width wheels and converts between wheel
 * positions and minutes after midnight. Single mode has an hour wheel and a minute wheel, plus an
 * AM/PM wheel in 12-hour form. Multi mode has two hour-minute pairs and is always 24-hour, because
 * the 12-hour attribute is only read in single mode. onDraw paints hour and minute unit labels
 * beside the wheels. Each wheel change reports the recomputed minutes to the matching listener.
 */
package com.zenlavan.chiyun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.annimon.stream.Stream;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.util.CMResourceUtils;

import java.util.List;
import java.util.Locale;

public class CMTimePicker extends LinearLayout {
    public final static int AM = 0;
    public final static int PM = 1;
    private Paint textPaint;
    private String[] textArray;
    private int hourTextWidth;
    private int minuteTextWidth;
    /**
     * Height of the hour label's bounds; every label's baseline is centred vertically using this
     * value.
     */
    private int textHeight;
    private CMWheelView firstHourView;
    private CMWheelView firstMinuteView;
    private CMWheelView secondHourView;
    private CMWheelView secondMinuteView;
    private CMWheelView meridiemView;
    /**
     * Stays true in multi mode, because only single mode reads the attribute.
     */
    private boolean is24Hour = true;
    private int mode = MODE_SINGLE_PICKER;
    public final static int MODE_SINGLE_PICKER = 0;
    public final static int MODE_MULTI_PICKER = 1;

    public CMTimePicker(Context context) {
        this(context, null);
    }

    public CMTimePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default; clearing this flag lets the unit labels be
        // drawn. initData must run before initViews, because the wheels built there depend on mode
        // and is24Hour.
        setWillNotDraw(false);
        setGravity(Gravity.CENTER);
        initData(context, attrs);
        initViews(context, attrs);
    }

    private void initData(Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CMTimePicker);
        mode = a.getInt(R.styleable.CMTimePicker_pickerMode, MODE_SINGLE_PICKER);
        if (mode == MODE_SINGLE_PICKER) {
            is24Hour = a.getBoolean(R.styleable.CMTimePicker_is24Hour, true);
        }
        int textSize = a.getDimensionPixelSize(R.styleable.CMTimePicker_timeTextSize, CMResourceUtils.resolveDimension(context, R.attr.textSizePrimary));
        int textColor = a.getColor(R.styleable.CMTimePicker_timeTextColor, CMResourceUtils.resolveColor(context, android.R.attr.textColorPrimary));
        a.recycle();
        // A zero size or a zero (fully transparent) colour leaves textPaint null, and onDraw then
        // draws no labels.
        if (textSize != 0 && textColor != 0) {
            textPaint = new Paint();
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            textPaint.setAntiAlias(true);
            textArray = context.getResources().getStringArray(R.array.time_picker_HM_text);
            Rect rect = new Rect();
            // The hour label's bounds give the shared text height; the minute label's bounds are
            // used only for its width.
            textPaint.getTextBounds(textArray[0], 0, textArray[0].length(), rect);
            textHeight = rect.bottom - rect.top;
            hourTextWidth = rect.right - rect.left;
            textPaint.getTextBounds(textArray[1], 0, textArray[1].length(), rect);
            minuteTextWidth = rect.right - rect.left;
        }
    }

    private void initViews(Context context, @Nullable AttributeSet attrs) {
        // Width 0 with weight 1 splits the row evenly: halves for two wheels, thirds with the
        // meridiem wheel, quarters in multi mode.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        List<String> hourLabels = is24Hour ? labels24Hour() : labels12Hour();
        List<String> minuteLabels = labelsMinute();
        firstHourView = new CMWheelView(context, attrs);
        firstMinuteView = new CMWheelView(context, attrs);
        addView(firstHourView, layoutParams);
        addView(firstMinuteView, layoutParams);
        firstHourView.setLabels(hourLabels, null);
        firstMinuteView.setLabels(minuteLabels, null);
        firstHourView.setOnWheelItemSelectedListener((position, label) -> onTimeChanged());
        firstMinuteView.setOnWheelItemSelectedListener((position, label) -> onTimeChanged());
        if (mode == MODE_MULTI_PICKER) {
            secondHourView = new CMWheelView(context, attrs);
            secondMinuteView = new CMWheelView(context, attrs);
            addView(secondHourView, layoutParams);
            addView(secondMinuteView, layoutParams);
            secondHourView.setLabels(hourLabels, null);
            secondMinuteView.setLabels(minuteLabels, null);
            secondHourView.setOnWheelItemSelectedListener((position, label) -> onSecondTimeChanged());
            secondMinuteView.setOnWheelItemSelectedListener((position, label) -> onSecondTimeChanged());
        } else if (!is24Hour) {
            meridiemView = new CMWheelView(context, attrs);
            addView(meridiemView, layoutParams);
            meridiemView.setLabels(getResources().getStringArray(R.array.time_picker_meridiem));
            meridiemView.setWheelCycleAble(false);
            meridiemView.setOnWheelItemSelectedListener((position, label) -> onTimeChanged());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label sits at a fixed fraction of the width inside its wheel's share. In multi mode
        // the quarters start at 0, 0.25, 0.5 and 0.75, and each label sits 0.17 into its quarter.
        // A baseline of (height + textHeight) / 2 centres the text vertically.
        if (textPaint != null) {
            if (mode == MODE_MULTI_PICKER) {
                canvas.drawText(textArray[0],
                        getWidth() * 0.17f,
                        (getHeight() + textHeight) * 0.5f,
                        textPaint);
                canvas.drawText(textArray[0],
                        getWidth() * 0.67f,
                        (getHeight() + textHeight) * 0.5f,
                        textPaint);
                canvas.drawText(textArray[1],
                        getWidth() * 0.42f,
                        (getHeight() + textHeight) * 0.5f,
                        textPaint);
                canvas.drawText(textArray[1],
                        getWidth() * 0.92f,
                        (getHeight() + textHeight) * 0.5f,
                        textPaint);
            } else if (is24Hour) {
                // Halves: the hour label is at 0.32 within 0–0.5 and the minute label at 0.82
                // within 0.5–1.
                canvas.drawText(textArray[0],
                        getWidth() * 0.32f,
                        (getHeight() + textHeight) * 0.5f,
                        textPaint);
                canvas.drawText(textArray[1],
                        getWidth() * 0.82f,
                        (getHeight() + textHeight) * 0.5f,
                        textPaint);
            } else {
                // Thirds: the hour label is at 0.22 inside 0–0.33 and the minute label at 0.55
                // inside 0.33–0.67, and the meridiem wheel has no label.
                canvas.drawText(textArray[0],
                        getWidth() * 0.22f,
                        (getHeight() + textHeight) * 0.5f,
                        textPaint);
                canvas.drawText(textArray[1],
                        getWidth() * 0.55f,
                        (getHeight() + textHeight) * 0.5f,
                        textPaint);
            }
        }
    }

    public void setTime(int minutes) {
        setTime(minutes, 0);
    }

    /**
     * Splits minutes after midnight into hour and minute, so 810 gives hour 13 and minute 30.
     * secondMinutes is applied only when the second wheels exist; the 12-hour branch ignores it.
     */
    public void setTime(int minutes, int secondMinutes) {
        int hour = minutes / 60;
        int minute = minutes % 60;
        int secondHour = secondMinutes / 60;
        int secondMinute = secondMinutes % 60;
        if (is24Hour) {
            firstHourView.setSelection(hour);
            firstMinuteView.setSelection(minute);
            if (secondHourView != null) {
                secondHourView.setSelection(secondHour);
                secondMinuteView.setSelection(secondMinute);
            }
        } else {
            // Hours 0–11 are AM. Taking the hour modulo 12 maps both 0 and 12 to index 0, the "12"
            // label, so 810 selects 01, 30, PM.
            int ampm = (hour < 12 ? AM : PM);
            hour %= 12;
            firstHourView.setSelection(hour);
            firstMinuteView.setSelection(minute);
            meridiemView.setSelection(ampm);
        }
    }

    /**
     * @return minutes
     */
    public int getTime() {
        int hour = firstHourView.getSelection();
        int minute = firstMinuteView.getSelection();
        return getTime(hour, minute);
    }

    /**
     * @return minutes
     */
    public int getSecondTime() {
        // Valid only in multi mode; in single mode the second wheels are never created and stay
        // null.
        int hour = secondHourView.getSelection();
        int minute = secondMinuteView.getSelection();
        return getTime(hour, minute);
    }

    /**
     * In 24-hour mode the wheel index is already the hour. In 12-hour mode PM adds 12, so index 0
     * with PM gives 12 * 60 = 720 (noon), and index 0 with AM gives 0 (midnight).
     */
    private int getTime(int hour, int minute) {
        if (!is24Hour) {
            int ampm = meridiemView.getSelection();
            hour += (ampm == AM ? 0 : 12);
        }
        return hour * 60 + minute;
    }

    private List<String> labels12Hour() {
        // Stream.range excludes its end, giving 01–11. Inserting "12" at the front makes 12 labels
        // whose index equals the hour modulo 12.
        List<String> labels = Stream.range(1, 12).map(v -> String.format(Locale.US, "%02d", v)).toList();
        labels.add(0, "12");
        return labels;
    }

    private List<String> labels24Hour() {
        // Index equals the hour, 00 to 23.
        return Stream.range(0, 24).map(v -> String.format(Locale.US, "%02d", v)).toList();
    }

    private List<String> labelsMinute() {
        // Index equals the minute, 00 to 59.
        return Stream.range(0, 60).map(v -> String.format(Locale.US, "%02d", v)).toList();
    }

    private OnTimeChangedListener onTimeChangedListener;

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        onTimeChangedListener = listener;
    }

    private OnTimeChangedListener onSecondTimeChangedListener;

    public void setOnSecondTimeChangedListener(OnTimeChangedListener listener) {
        onSecondTimeChangedListener = listener;
    }

    /**
     * Fired by the first hour wheel, the first minute wheel and the meridiem wheel, with the
     * recomputed first time.
     */
    private void onTimeChanged() {
        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(getTime());
        }
    }

    /**
     * Fired only by the second pair of wheels, which exist only in multi mode.
     */
    private void onSecondTimeChanged() {
        if (onSecondTimeChangedListener != null) {
            onSecondTimeChangedListener.onTimeChanged(getSecondTime());
        }
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(int minutes);
    }
}

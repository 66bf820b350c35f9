/*
 * Shows the progress of a three-step configuration as three rows, each made of a tip TextView and
 * a status TextView whose text comes from a string resource rather than an image. The constructor
 * chain inflates the layout once and applies READY; after that, setState redraws all six views
 * from a single State value. Rows up to the current step turn black and later rows stay light
 * gray, while the failed step's status shows the fail string and every other status shows the
 * working string. Nothing here moves the state forward on its own; callers drive the display by
 * calling setState as configuration proceeds.
 */
package com.zenlavan.chiyun.nest.networksetting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlavan.chiyun.R;

public class ConfiguringOldView extends FrameLayout {

    /**
     * Inflated content view, added as the only child of this FrameLayout.
     */
    private View rootView;
    /**
     * Kept for the color and string lookups in setState; it is the same context passed to the
     * super constructor.
     */
    private Context mContext;
    private TextView tip1Tv;
    private TextView tip2Tv;
    private TextView tip3Tv;

    /**
     * Status indicators for each step; they are TextViews whose text is switched between the
     * working and fail strings.
     */
    private TextView image1Tv;
    private TextView image2Tv;
    private TextView image3Tv;

    /**
     * setState handles each value on its own terms, so callers may jump from any state to any
     * other in a single call.
     */
    public enum State {
        READY, STEP_1_WORKING, STEP_1_FAIL, STEP_2_WORKING, STEP_2_FAIL, STEP_3_WORKING, STEP_3_FAIL
    }
    public ConfiguringOldView(@NonNull Context context) {
        // Delegates to the two-argument constructor, which does all inflation and the initial
        // READY state.
        this(context, null);
    }

    /**
     * Every constructor ends here, so the six views exist and READY is applied before any caller
     * can call setState.
     */
    public ConfiguringOldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        setState(State.READY);
    }

    /**
     * Goes through the two-argument constructor so the same inflate-and-reset path runs.
     */
    public ConfiguringOldView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);

    }

    private void initView() {
        // With a null parent, the layout_ attributes on the inflated root are not applied; addView
        // then gives it this FrameLayout's default layout params.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_configuring_step_old, null);
        tip1Tv = rootView.findViewById(R.id.tv_configuring_step_1);
        tip2Tv = rootView.findViewById(R.id.tv_configuring_step_2);
        tip3Tv = rootView.findViewById(R.id.tv_configuring_step_3);
        image1Tv = rootView.findViewById(R.id.tv_configuring_step_image_1);
        image2Tv = rootView.findViewById(R.id.tv_configuring_step_image_2);
        image3Tv = rootView.findViewById(R.id.tv_configuring_step_image_3);
        addView(rootView);
    }

    /**
     * Each branch sets all six views, so the result never depends on the previous state; a null
     * state throws NullPointerException from the switch. Example: STEP_2_FAIL makes rows 1 and 2
     * black, leaves row 3 gray, and sets the status texts to working, fail, working.
     */
    public void setState(State state) {
        switch (state) {
            // Initial look: every row is light gray and every status shows the working string.
            case READY: {
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image1Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image2Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image3Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
            } break;
             // Only row 1 is black, marking step 1 as in progress; rows 2 and 3 stay gray.
             case STEP_1_WORKING: {
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image1Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image2Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image3Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));

            } break;
             // Same colors as STEP_1_WORKING; the only difference is that row 1's status changes
             // to the fail string.
             case STEP_1_FAIL: {
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image1Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_fail));
                image2Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image3Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
            } break;
             // Rows 1 and 2 are black, and every status goes back to the working string, clearing
             // any earlier step-1 failure text.
             case STEP_2_WORKING: {
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image1Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image2Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image3Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));

            } break;
             // Same colors as STEP_2_WORKING, with only row 2's status set to the fail string.
             case STEP_2_FAIL: {
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image1Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image2Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_fail));
                image3Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
            } break;
             // All three rows are black, and no status shows a failure.
             case STEP_3_WORKING: {
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image2Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image3Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));

            } break;
             // Same colors as STEP_3_WORKING, with only row 3's status set to the fail string.
             case STEP_3_FAIL: {
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image2Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_working));
                image3Tv.setText(mContext.getResources().getString(R.string.configuring_image_string_fail));
            } break;
        }
    }
}

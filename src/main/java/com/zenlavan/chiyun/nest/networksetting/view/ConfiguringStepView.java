/*
 * Draws a three-step progress strip with a caption, a status icon and two connector lines, and
 * repaints it to match a State value. The constructor inflates the layout and then calls
 * setState(READY), so the fields are bound before any repaint. Each setState case writes all eight
 * child views, so the result never depends on the state shown before. A step's caption turns black
 * once that step is reached. Its icon is ic_point_blue_right when the step is done and
 * ic_config_fail when it failed. The line after a step turns colorAccent exactly when that step's
 * icon is ic_point_blue_right.
 */
package com.zenlavan.chiyun.nest.networksetting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlavan.chiyun.R;

public class ConfiguringStepView extends FrameLayout {

    /**
     * Inflated layout root; it is the only direct child added to this FrameLayout.
     */
    private View rootView;
    private TextView tip1Tv;
    private TextView tip2Tv;
    private TextView tip3Tv;
    private ImageView image1Iv;
    private ImageView image2Iv;
    private ImageView image3Iv;
    private View line1;
    private View line2;

    /**
     * Kept for the color lookups in setState; getResources() on the view reads colors from the
     * same context.
     */
    private Context mContext;

    public ConfiguringStepView(@NonNull Context context) {
        this(context, null);
    }

    public ConfiguringStepView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        initView();
        // Must run after initView, because setState dereferences every view field and would throw
        // NullPointerException if they were still null.
        setState(State.READY);
    }

    /**
     * Hands off to the two-argument constructor, so defStyleAttr is not passed on, and the view
     * ends up inflated and in READY like the other constructors.
     */
    public ConfiguringStepView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initView() {
        // Inflating with a null parent means the layout attributes on the XML root are ignored,
        // and addView then gives the child FrameLayout's default layout params.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_configuring_step, null);
        tip1Tv = rootView.findViewById(R.id.tv_configuring_step_1);
        tip2Tv = rootView.findViewById(R.id.tv_configuring_step_2);
        tip3Tv = rootView.findViewById(R.id.tv_configuring_step_3);
        line1 = rootView.findViewById(R.id.v_configuring_step_line1);
        line2 = rootView.findViewById(R.id.v_configuring_step_line2);
        image1Iv = rootView.findViewById(R.id.iv_configuring_step_image_1);
        image2Iv = rootView.findViewById(R.id.iv_configuring_step_image_2);
        image3Iv = rootView.findViewById(R.id.iv_configuring_step_image_3);

        addView(rootView);
    }

    /**
     * Passing null throws NullPointerException at the enum switch. For example, STEP_2_FAIL gives
     * step 1 black with the done icon and line1 accented, step 2 black with the fail icon, and
     * step 3 gray with line2 gray.
     */
    public void setState(State state){
        switch (state){
            // Every caption is gray, every icon is ic_configing and both lines are gray, which is
            // the same as STEP_1_WORKING except for the first caption's color.
            case READY:
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image1Iv.setImageResource(R.drawable.ic_configing);

                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image2Iv.setImageResource(R.drawable.ic_configing);

                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image3Iv.setImageResource(R.drawable.ic_configing);

                line1.setBackgroundColor(getResources().getColor(R.color.gray_light_2));
                line2.setBackgroundColor(getResources().getColor(R.color.gray_light_2));

                break;
            case STEP_1_WORKING:
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Iv.setImageResource(R.drawable.ic_configing);

                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image2Iv.setImageResource(R.drawable.ic_configing);

                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image3Iv.setImageResource(R.drawable.ic_configing);

                line1.setBackgroundColor(getResources().getColor(R.color.gray_light_2));
                line2.setBackgroundColor(getResources().getColor(R.color.gray_light_2));
                break;

            case STEP_2_WORKING:
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Iv.setImageResource(R.drawable.ic_point_blue_right);

                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image2Iv.setImageResource(R.drawable.ic_configing);

                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image3Iv.setImageResource(R.drawable.ic_configing);

                line1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                line2.setBackgroundColor(getResources().getColor(R.color.gray_light_2));
                break;

            case STEP_3_WORKING:
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Iv.setImageResource(R.drawable.ic_point_blue_right);

                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image2Iv.setImageResource(R.drawable.ic_point_blue_right);

                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image3Iv.setImageResource(R.drawable.ic_configing);

                line1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                line2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                break;

            // The only state where all three icons show done and both lines are accented.
            case STEP_3_SUCCESS:
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Iv.setImageResource(R.drawable.ic_point_blue_right);

                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image2Iv.setImageResource(R.drawable.ic_point_blue_right);

                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image3Iv.setImageResource(R.drawable.ic_point_blue_right);

                line1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                line2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                break;

            // A failure at step 1 accents no line, because no step before the failure is finished.
            case STEP_1_FAIL:
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Iv.setImageResource(R.drawable.ic_config_fail);

                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image2Iv.setImageResource(R.drawable.ic_configing);

                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image3Iv.setImageResource(R.drawable.ic_configing);

                line1.setBackgroundColor(getResources().getColor(R.color.gray_light_2));
                line2.setBackgroundColor(getResources().getColor(R.color.gray_light_2));
                break;

            case STEP_2_FAIL:
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Iv.setImageResource(R.drawable.ic_point_blue_right);

                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image2Iv.setImageResource(R.drawable.ic_config_fail);

                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
                image3Iv.setImageResource(R.drawable.ic_configing);

                line1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                line2.setBackgroundColor(getResources().getColor(R.color.gray_light_2));
                break;

            case STEP_3_FAIL:
                tip1Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image1Iv.setImageResource(R.drawable.ic_point_blue_right);

                tip2Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image2Iv.setImageResource(R.drawable.ic_point_blue_right);

                tip3Tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                image3Iv.setImageResource(R.drawable.ic_config_fail);

                line1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                line2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                break;
        }
    }

    /**
     * Each constant has exactly one case in setState. Declaration order puts each step's failure
     * right after its working state.
     */
    public static enum State{
        READY,
        STEP_1_WORKING,
        STEP_1_FAIL,
        STEP_2_WORKING,
        STEP_2_FAIL,
        STEP_3_WORKING,
        STEP_3_FAIL,
        STEP_3_SUCCESS,
    }
}

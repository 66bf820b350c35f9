/*
 * Lets the user pick a rest mode and hands the choice back to the caller. The mode arrives as the
 * "rest_mode" int extra and is kept twice: once as received and once as the pending choice. The
 * radio group updates the pending choice, and each change refreshes the Saturday and Sunday
 * labels. On back, the pending choice is returned with RESULT_OK only if it differs from what
 * arrived; otherwise the result is RESULT_CANCELED.
 */
package com.zenlavan.chiyun.nest;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.util.Utils;

public class RestModeActivity extends CMActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView mSaturdayTextView;
    private TextView mSundayTextView;
    private RadioGroup mRadioGroup;
    /**
     * mResetMode holds the value received and mNewResetMode the user's current choice; back
     * handling compares the two to decide whether anything changed.
     */
    private int mResetMode = 0;
    private int mNewResetMode = 0;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_rest_mode);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("rest_mode")) {
            mResetMode = intent.getIntExtra("rest_mode", 0);
            mNewResetMode = mResetMode;
        }

        // initViews must run before updateViews, because updateViews dereferences the two text
        // views that initViews looks up.
        initViews();
        updateViews();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(R.string.rest_mode_settings);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }

    private void initViews() {
        mRadioGroup = findViewById(R.id.rg_reset_mode);
        // The listener is attached before the initial check below, so that check can fire
        // onCheckedChanged; the text views are looked up first so that callback finds them set.
        mRadioGroup.setOnCheckedChangeListener(this);

        mSaturdayTextView = findViewById(R.id.iv_reset_saturday);
        mSundayTextView = findViewById(R.id.iv_reset_sunday);

        // If the incoming mode matches none of the three constants, no button is checked and the
        // labels keep their layout state.
        if (mNewResetMode == Utils.RESET_MODE_NONE_DAYS) {
            mRadioGroup.check(R.id.btn_reset_mode_none);
        } else if (mNewResetMode == Utils.RESET_MODE_TWO_DAYS) {
            mRadioGroup.check(R.id.btn_reset_mode_two_days);
        } else if (mNewResetMode == Utils.RESET_MODE_ONE_DAYS) {
            mRadioGroup.check(R.id.btn_reset_mode_one_days);
        }
    }

    private void updateViews() {
        // Sunday is selected in both the one-day and two-day modes, while Saturday is selected
        // only in two-day mode.
        if (mNewResetMode == Utils.RESET_MODE_TWO_DAYS) {
            mSaturdayTextView.setSelected(true);
            mSundayTextView.setSelected(true);
        } else if (mNewResetMode == Utils.RESET_MODE_ONE_DAYS) {
            mSaturdayTextView.setSelected(false);
            mSundayTextView.setSelected(true);
        } else if (mNewResetMode == Utils.RESET_MODE_NONE_DAYS) {
            mSaturdayTextView.setSelected(false);
            mSundayTextView.setSelected(false);
        }
    }

    @Override
    protected boolean handlerBackPressed() {
        // For example, if mode 1 arrives and the user picks another mode and then 1 again, the two
        // values match and the caller gets RESULT_CANCELED.
        if (mNewResetMode == mResetMode) {
            setResult(RESULT_CANCELED);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("rest_mode", mNewResetMode);
            setResult(RESULT_OK, resultIntent);
        }
        return super.handlerBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Any other id, such as -1 when the group is cleared, leaves the pending mode unchanged.
        switch (id) {
            case R.id.btn_reset_mode_none:
                mNewResetMode = Utils.RESET_MODE_NONE_DAYS;
                updateViews();
                break;
            case R.id.btn_reset_mode_one_days:
                mNewResetMode = Utils.RESET_MODE_ONE_DAYS;
                updateViews();
                break;
            case R.id.btn_reset_mode_two_days:
                mNewResetMode = Utils.RESET_MODE_TWO_DAYS;
                updateViews();
                break;
        }
    }
}

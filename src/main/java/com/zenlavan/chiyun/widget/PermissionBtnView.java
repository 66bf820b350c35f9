/*
 * A LinearLayout that inflates a row with a text label and a selection icon, and binds both child
 * views through ButterKnife. select switches the icon, the enabled state and the text colour
 * together.
 */
package com.zenlavan.chiyun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavan.chiyun.R;

/**
 * 权限按钮View
 */
public class PermissionBtnView extends LinearLayout {

    private boolean isSelected;
    private String mButtonText;

    @BindView(R.id.tv_layout_permission_button)
    TextView mTextTv;

    @BindView(R.id.iv_layout_permission_button)
    ImageView mSelectedIv;


    private Context mContext;

    private View view;

    public PermissionBtnView(Context context) {
        super(context, null);
    }

    /**
     * Only this constructor inflates and binds the row. setText and select rely on the bound
     * views.
     */
    public PermissionBtnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        //加载布局
        initUI();

    }

    public PermissionBtnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    private void initUI(){

        // ButterKnife looks up the annotated fields in the freshly inflated row before it is added
        // as this layout's only child.
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_permission_btn,null);

        ButterKnife.bind(this, view);

        addView(view);
    }

    public void setText(String text){
        mButtonText = text;
        this.mTextTv.setText(mButtonText);
    }

    /**
     * A selected button shows its icon, stops responding to input and uses the smaller text
     * colour. Deselecting reverses all three.
     */
    public void select(boolean select){
        isSelected = select;
        mSelectedIv.setVisibility(isSelected ? VISIBLE : GONE);

        setEnabled(!isSelected);
        if(isSelected){
            mTextTv.setTextColor(getResources().getColor(R.color.text_color_small));
        }else{
            mTextTv.setTextColor(getResources().getColor(R.color.text_color_primary));
        }
    }
}

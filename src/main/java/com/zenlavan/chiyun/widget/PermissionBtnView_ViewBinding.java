/*
 * A ButterKnife binder that assigns PermissionBtnView's two child-view fields by looking up their
 * ids in a source view. unbind clears them again.
 */
package com.zenlavan.chiyun.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;

public class PermissionBtnView_ViewBinding implements Unbinder {
    private PermissionBtnView target;

    @UiThread
    public PermissionBtnView_ViewBinding(PermissionBtnView target) {
        this(target, target);
    }
    @UiThread
    public PermissionBtnView_ViewBinding(PermissionBtnView target, View source) {
        this.target = target;
        // Required lookups: binding fails if either id is missing or has the wrong type. The
        // field-name strings are used only in that failure message.
        target.mTextTv = Utils.findRequiredViewAsType(source, R.id.tv_layout_permission_button,
                "field 'mTextTv'", TextView.class);
        target.mSelectedIv = Utils.findRequiredViewAsType(source, R.id.iv_layout_permission_button,
                "field 'mSelectedIv'", ImageView.class);
    }
    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws, because the first one clears target.
        PermissionBtnView target = this.target;
        if(target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTextTv = null;
        target.mSelectedIv = null;
    }
}

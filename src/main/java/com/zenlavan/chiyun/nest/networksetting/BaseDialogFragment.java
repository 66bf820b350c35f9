/*
 * Abstract base for network-setting fragments that share a dialog-style layout. It narrows the
 * host activity to NetworkActivity and wires the layout's title view and close button, which
 * finishes the whole host.
 */
package com.zenlavan.chiyun.nest.networksetting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMFragment;
import com.zenlavan.chiyun.nest.networksetting.airkiss.NetworkActivity;

public abstract class BaseDialogFragment extends CMFragment implements View.OnClickListener {

    /**
     * Returns the host cast to NetworkActivity, or null when there is no host or the host is some
     * other CMActivity, so callers must null-check the result.
     */
    public NetworkActivity getNetworkActivity(){
        if(getCMActivity() != null && getCMActivity() instanceof NetworkActivity) {
            return (NetworkActivity) getCMActivity();
        }else{
            return null;
        }
    }
    /**
     * Looks up tv_wifi_dialog_title under parentView and sets its text; a layout without that view
     * is left unchanged.
     */
    public void setDialogTitle(View parentView, String title){
        TextView textView = parentView.findViewById(R.id.tv_wifi_dialog_title);
        if(parentView != null && textView != null) {
            textView.setText(title);
        }
    }
    /**
     * The close button finishes the host activity, not just this fragment, so every screen in that
     * activity closes with it.
     */
    public void setCloseBtn(View parentView) {
        RelativeLayout btn = parentView.findViewById(R.id.rl_wifi_dialog_close_btn);
        if(btn != null) {
            btn.setOnClickListener(v -> getCMActivity().finish());
        }
    }

}

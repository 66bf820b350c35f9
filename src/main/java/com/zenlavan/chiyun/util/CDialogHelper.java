/*
 * Plain android Dialogs: an alert with OK and Cancel (R.id.btn_ok, R.id.btn_cancel), the same with
 * a text field (R.id.et_input), and a progress dialog. The alert buttons only call the caller's
 * listener; the caller closes the dialog. A resource id or colour of 0 means none.
 */
package com.zenlavan.chiyun.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlavan.chiyun.R;

public class CDialogHelper {

    private CDialogHelper() {
    }

    /**
     * Both buttons share one listener, so the listener tells them apart by the clicked view's id.
     * A null text hides its view; for example, a null cancelText leaves only OK.
     */
    public static Dialog getAlertDialog(Context context, String title, String msg, String okText,
                                        String cancelText, View.OnClickListener listener) {
        Dialog dialog = createDialog(context, R.layout.cdialog_alert);
        setText(dialog, R.id.cdialog_title, title, 0);
        setText(dialog, R.id.cdialog_message, msg, 0);
        setText(dialog, R.id.btn_ok, okText, 0);
        setText(dialog, R.id.btn_cancel, cancelText, 0);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        return dialog;
    }

    public static Dialog getAlertDialog(Context context, int titleRes, int msgRes, int okRes,
                                        int cancelRes, View.OnClickListener listener) {
        // Each id goes through getString, so a cancelRes of 0 hides the Cancel button.
        return getAlertDialog(context, getString(context, titleRes), getString(context, msgRes),
                getString(context, okRes), getString(context, cancelRes), listener);
    }

    public static Dialog getAlertDialogWithEdit(Context context, int titleRes, int msgRes, int okRes,
                                                int cancelRes, View.OnClickListener listener) {
        Dialog dialog = getAlertDialog(context, titleRes, msgRes, okRes, cancelRes, listener);
        // The alert layout already holds R.id.et_input, and this only makes it visible, so one
        // layout serves both alert dialogs.
        dialog.findViewById(R.id.et_input).setVisibility(View.VISIBLE);
        return dialog;
    }

    /**
     * Cancelable by back only when a cancel listener is given.
     */
    public static Dialog getProgressDialog(Context context, int titleRes, int titleColor, int msgRes,
                                           int msgColor, int backgroundColor, Drawable progressDrawable,
                                           DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = createDialog(context, R.layout.cdialog_progress);
        setText(dialog, R.id.cdialog_title, getString(context, titleRes), titleColor);
        setText(dialog, R.id.cdialog_message, getString(context, msgRes), msgColor);
        // A null drawable keeps the progress bar's own indeterminate drawable.
        if (progressDrawable != null) {
            ((ProgressBar) dialog.findViewById(R.id.cdialog_progress)).setIndeterminateDrawable(progressDrawable);
        }
        if (backgroundColor != 0) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        // Touches outside never close the dialog, with or without a cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /**
     * requestWindowFeature must come before setContentView, or Android throws; removing the system
     * title leaves only the layout's own title view.
     */
    private static Dialog createDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        return dialog;
    }

    private static String getString(Context context, int resId) {
        // An id of 0 becomes null instead of going to getString, which throws
        // Resources.NotFoundException for 0.
        return resId == 0 ? null : context.getString(resId);
    }

    /**
     * GONE rather than INVISIBLE, so an absent title or message takes no space. A colour of 0
     * keeps the view's current text colour.
     */
    private static void setText(Dialog dialog, int viewId, String text, int color) {
        TextView view = dialog.findViewById(viewId);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        if (color != 0) {
            view.setTextColor(color);
        }
    }
}

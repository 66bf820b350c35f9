/*
 * Creates and tracks dialogs for one CMActivity. Builders and progress dialogs come from a
 * pluggable DialogFactory, with a shared DefaultDialogFactory used when none is set. One progress
 * dialog is reused across showProgress calls until hideProgress drops it, and one last dialog can
 * be stored so it can be dismissed later.
 */
package com.zenlavan.chiyun.base;

import android.content.DialogInterface;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.util.CMResourceUtils;
import com.zenlavan.chiyun.widget.dialog.MaterialDialog;

public final class DialogHelper {

  private final CMActivity mActivity;
  private MaterialDialog mProgressDialog;
  private MaterialDialog mDialog;
  private static final DialogFactory DEFAULT_DIALOG_FACTORY = new DefaultDialogFactory();
  private DialogFactory mDialogFactory;

  public DialogHelper(@NonNull CMActivity activity) {
    this.mActivity = activity;
  }

  public void setDialogFactory(@Nullable DialogFactory dialogFactory) {
    this.mDialogFactory = dialogFactory;
  }

  /**
   * Passing null to setDialogFactory brings back the shared default factory.
   */
  private DialogFactory getDialogFactory() {
    return mDialogFactory != null ? mDialogFactory : DEFAULT_DIALOG_FACTORY;
  }

  /**
   * show progress dialog. attention!!!! this dialog's context is activity so you need dismiss it
   * when activity is destroy
   */
  public void showProgress() {
    showProgress("", false);
  }

  public void showProgress(@StringRes int contentRes) {
    showProgress(mActivity.getString(contentRes));
  }

  public void showProgress(String content) {
    showProgress(content, false);
  }

  public void showProgress(String content, boolean cancelable) {
    showProgress(content, cancelable, null);
  }

  public void showProgress(
      String content, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    // The first call builds the dialog through the factory. Later calls update content and
    // cancelable on the same cached instance. The cancel listener is replaced on every call, so
    // passing null removes an earlier one.
    if (mProgressDialog == null) {
      mProgressDialog = getDialogFactory().progressDialog(mActivity, null, content, cancelable);
    } else {
      mProgressDialog.setContent(content);
      mProgressDialog.setCancelable(cancelable);
    }
    mProgressDialog.setOnCancelListener(cancelListener);
    mProgressDialog.show();
  }

  public void hideProgress() {
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
    // The reference is dropped even if the dialog was not showing, so the next showProgress builds
    // a new dialog from whichever factory is then set.
    mProgressDialog = null;
  }

  /**
   * From dialogFactory create a dialog builder
   *
   * @return a dialogBuilder
   */
  public MaterialDialog.Builder getDialogBuilder() {
    return getDialogFactory().baseDialogBuilder(mActivity);
  }

  public void setLastDialog(MaterialDialog dialog) {
    this.mDialog = dialog;
  }

  /**
   * The reference is kept after dismiss, so calling this again calls dismiss on the same dialog
   * again.
   */
  public void dismissLastDialog() {
    if (this.mDialog != null) {
      this.mDialog.dismiss();
    }
  }

  public interface DialogFactory {
    MaterialDialog progressDialog(
        CMActivity activity, @Nullable String title, @Nullable String content, boolean cancelable);

    MaterialDialog.Builder baseDialogBuilder(CMActivity activity);
  }

  public static class DefaultDialogFactory implements DialogFactory {
    @Override
    public MaterialDialog progressDialog(
        CMActivity activity,
        @Nullable String title,
        @Nullable String content,
        boolean cancelable) {
      // The default progress dialog uses a transparent background with a custom layout; the
      // content text goes into the layout's tv_progress_dialog_content view in white, and touches
      // outside do not close it.
      return new MaterialDialog.Builder(activity)
          .theme(R.style.CMBase_Dialog_Progress_Default)
          .setMaterialDesign(false)
          .autoDismiss(false)
          .canceledOnTouchOutside(false)
          .cancelable(cancelable)
          .content(content)
          .backgroundColor(Color.TRANSPARENT)
          .customView(R.layout.dialog_progress_default, false)
          .customContentId(R.id.tv_progress_dialog_content)
          .contentColor(Color.WHITE)
          .build();
    }

    @Override
    public MaterialDialog.Builder baseDialogBuilder(CMActivity activity) {
      // The theme is taken from the activity's dialogTheme attribute, falling back to
      // CMBase_Dialog_Light. Dialogs from this builder cannot be cancelled and do not dismiss on
      // their own unless the caller changes that.
      return new MaterialDialog.Builder(activity)
          .theme(
              CMResourceUtils.resolveResourceId(
                  activity, R.attr.dialogTheme, R.style.CMBase_Dialog_Light))
          .setMaterialDesign(false)
          .autoDismiss(false)
          .cancelable(false)
          .canceledOnTouchOutside(false);
    }
  }
}

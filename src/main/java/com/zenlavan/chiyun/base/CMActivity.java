package com.zenlavan.chiyun.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.annotation.AnimRes;
import androidx.annotation.AnimatorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.util.CMImageUtils;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.CMResourceUtils;
import com.zenlavan.chiyun.util.CMToast;
import com.zenlavan.chiyun.util.permission.CMPermissionHelper;
import com.zenlavan.chiyun.util.permission.OnRequestPermissionListener;
import com.zenlavan.chiyun.util.permission.RationWatcher;

import java.util.Arrays;
import java.util.List;

/**
 * Activity 基类
 */
public class CMActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, ToolbarHelper.ToolbarLifecycle {
    /**
     * Activity 执行结果 RESULT_ERROR
     */
    public static final int RESULT_ERROR = -2;

    /**
     * Upper bound on tracked permission requests; beyond it the lowest-keyed entry is evicted.
     */
    private static final int PERMISSION_MAX_SIZE = 10;

    protected final String TAG = getClass().getSimpleName();

    private DialogHelper mDialogHelper;

    private ToolbarHelper mToolbarHelper;

    private CMFragment mCurrentFragment;

    /**
     * 是否已经 OnResume，用于判断当前 Activity 的焦点状态
     */
    private boolean isOnResume = false;

    /**
     * 请求权限的 requestCode 和 对应权限的 MAP， 最大存储 {@link #PERMISSION_MAX_SIZE} 个
     */
    protected SparseArray<List<String>> permissionMap;

    /**
     * 返回 Activity 是否处于 onResume 的状态
     * @return 当前 Activity 是否获得了焦点
     */
    public boolean isOnResume() {
        return isOnResume;
    }

    /**
     * Final so subclasses use onMyCreate; the dialog and toolbar helpers exist before that hook
     * runs, and the toolbar is built only after it, so the hook can still change its
     * configuration.
     */
    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusIcon();
        mDialogHelper = new DialogHelper(this);
        mToolbarHelper = new ToolbarHelper(this);
        onMyCreate(savedInstanceState);
        mToolbarHelper.createToolbar(savedInstanceState);
    }

    protected void onMyCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected final void onStart() {
        super.onStart();
        onMyStart();
    }

    protected void onMyStart() {

    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Set after super.onResume so isOnResume() is still false inside the framework call and
        // true in onMyResume.
        isOnResume = true;
        onMyResume();
    }

    protected void onMyResume() {

    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Cleared before onMyPause so the subclass already sees the activity as unfocused.
        isOnResume = false;
        onMyPause();
    }

    protected void onMyPause() {

    }

    @Override
    protected final void onStop() {
        super.onStop();
        onMyStop();
    }

    protected void onMyStop() {

    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        onMyDestroy();
    }

    protected void onMyDestroy() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限设置 onActivityResult 回调
        if (permissionMap != null && permissionMap.get(requestCode) != null) {
            // Deferred by 100 ms on the main looper so the re-request starts after the result
            // dispatch has finished, not inside it.
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> onRequestPermissionSettingBack(requestCode), 100);
        }
    }

    private void setupStatusIcon() {
        // Light status bar icons exist from API 23 and light navigation bar icons from API 26;
        // older versions skip the flags entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();

            boolean systemUiChanged = false;

            // Both theme attributes default to false, so a theme that does not set them keeps the
            // existing flags.
            if (CMResourceUtils.resolveBoolean(this, R.attr.darkStatusBarIcon, false)) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                systemUiChanged = true;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (CMResourceUtils.resolveBoolean(this, R.attr.darkNavigationBarIcon, false)) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    systemUiChanged = true;
                }
            }

            // The decor view is only touched when at least one flag was added.
            if (systemUiChanged) {
                decorView.setSystemUiVisibility(systemUiVisibility);
            }
        }
    }

    @NonNull
    protected ToolbarConfiguration onCreateToolBar(@Nullable Bundle savedInstanceState) {
        return ToolbarConfiguration.defaultConfiguration();
    }

    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {

    }

    // ~ Toolbar
    // =================================================================================================================

    @Override
    public void setTitle(CharSequence title) {
        CMLog.e("123","setTitle :"+title);
        mToolbarHelper.setTitle(title);
    }

    public void setSubtitle(@StringRes int titleId) {
        mToolbarHelper.setSubtitle(titleId);
    }

    public void setSubtitle(CharSequence subtitle) {
        mToolbarHelper.setSubtitle(subtitle);
    }

    public void setNavigation(@DrawableRes int resId) {
        mToolbarHelper.setNavigation(resId);
    }
    public void setNavigation(Bitmap bitmap) {
        mToolbarHelper.setNavigation(CMImageUtils.bitmap2Drawable(bitmap));
    }

    public void setNavigation(@DrawableRes int resId, @Nullable View.OnClickListener listener) {
        mToolbarHelper.setNavigation(resId, listener);
    }

    public void setNavigation(@Nullable Drawable drawable, @Nullable View.OnClickListener listener) {
        mToolbarHelper.setNavigation(drawable, listener);
    }

    public void showNavigationBadge() {
        mToolbarHelper.showNavigationBadge();
    }

    public void showNavigationBadge(int value) {
        mToolbarHelper.showNavigationBadge(value);
    }

    public void hideNavigationBadge() {
        mToolbarHelper.hideNavigationBadge();
    }

    public void showMenuItemBadge(int resId) {
        mToolbarHelper.showMenuItemBadge(resId);
    }

    public void showMenuItemBadge(int resId, int value) {
        mToolbarHelper.showMenuItemBadge(resId, value);
    }

    public void hideMenuItemBadge(int resId) {
        mToolbarHelper.hideMenuItemBadge(resId);
    }

    public void setAppNavigationAsBack(@DrawableRes int resId) {
        mToolbarHelper.setAppNavigationAsBack(resId);
    }

    public void setMenu(@MenuRes int menuResId) {
        mToolbarHelper.setMenu(menuResId);
    }

    public void appendMenu(@MenuRes int menuResId) {
        mToolbarHelper.appendMenu(menuResId);
    }

    public void removeMenuItem(@IdRes int menuItemId) {
        mToolbarHelper.removeMenuItem(menuItemId);
    }

    public void clearMenu() {
        mToolbarHelper.clearMenu();
    }

    public void setMenuItemVisible(@IdRes int menuItemId, boolean visible) {
        mToolbarHelper.setMenuItemVisible(menuItemId, visible);
    }

    public void setMenuItemTitle(@IdRes int menuItemId, CharSequence title) {
        mToolbarHelper.setMenuItemTitle(menuItemId, title);
    }

    public void setMenuItemTitle(@IdRes int menuItemId, @StringRes int titleId) {
        mToolbarHelper.setMenuItemTitle(menuItemId, titleId);
    }

    @Nullable
    public MenuItem findMenuItemById(@IdRes int menuItemId) {
        return mToolbarHelper.findMenuItemById(menuItemId);
    }

    @SuppressLint("RestrictedApi")
    public void showOverFlowMenuIcon(boolean show) {
        mToolbarHelper.showOverFlowMenuIcon(show);
    }

    @Nullable
    public Toolbar getToolbar() {
        return mToolbarHelper.getToolbar();
    }

    protected boolean onMenuItemClick(@IdRes int menuItemId) {
        return false;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (getCurrentFragment()!=null && getCurrentFragment().onMenuItemClick(item.getItemId())) {
            return true;
        }
        return onMenuItemClick(item.getItemId());
    }

    @Override
    @NonNull
    public final ToolbarConfiguration onCreateToolBar(@Nullable Bundle savedInstanceState, Context context) {
        return onCreateToolBar(savedInstanceState);
    }

    @Override
    public final void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState, Context context) {
        onToolBarCreated(toolbar, savedInstanceState);
    }

    // ~ 权限申请
    // =================================================================================================================

    private OnRequestPermissionListener permissionListener = new OnRequestPermissionListener() {
        @Override
        public void onRequestPermissionRationale(int requestCode, RationWatcher ration) {
            CMActivity.this.onRequestPermissionRationale(requestCode, ration);
        }

        @Override
        public void onRequestPermissionGranted(int requestCode, List<String> permissions) {
            // A granted or denied request needs no settings round trip, so its code is dropped and
            // a later result with the same code is ignored.
            if (permissionMap!=null) {
                permissionMap.remove(requestCode);
            }
            CMActivity.this.onRequestPermissionGranted(requestCode, permissions);
        }

        @Override
        public void onRequestPermissionDenied(int requestCode, List<String> permissions) {
            if (permissionMap != null) {
                permissionMap.remove(requestCode);
            }
            CMActivity.this.onRequestPermissionDenied(requestCode, permissions);
        }

        @Override
        public void onRequestPermissionAlwaysDenied(int requestCode, List<String> permissions) {
            CMActivity.this.onRequestPermissionAlwaysDenied(requestCode, permissions);
        }
    };

    /**
     * 启动一个权限申请任务.
     *
     * @param requestCode 申请任务的 id.
     * @param permissions 需要申请的权限集合.
     */
    private synchronized int requestPermission(int requestCode, String... permissions) {
        CMPermissionHelper.requestPermission(requestCode, this, permissionListener, permissions);
        if (permissionMap == null) {
            permissionMap = new SparseArray<>(PERMISSION_MAX_SIZE);
        }
        // 超出上限时移除第一项
        if (permissionMap.size() >= PERMISSION_MAX_SIZE) {
            permissionMap.removeAt(0);
        }
        // Putting an existing code replaces its list instead of adding an entry.
        permissionMap.put(requestCode, Arrays.asList(permissions));
        return requestCode;
    }

    /**
     * 发起一个权限请求任务
     *
     * @param permissions 权限集
     * @return 权限请求生成的 requestCode
     */
    protected final synchronized int requestPermission(String... permissions) {
        return requestPermission(CMPermissionHelper.requestCodeCreator(), permissions);
    }

    /**
     * Show rationale dialog for runtime permission request after denied. User can click "Resume"
     * to re-request permission, or can click "Cancel" to cancel the request(the request will be denied)
     *
     * @param requestCode request code which we return on requestPermission()
     * @param ration      callback watcher
     */
    protected void onRequestPermissionRationale(int requestCode, RationWatcher ration) {
        // Cancel drops the stored request so a later settings result cannot re-trigger it; Resume
        // hands control back to the watcher.
        getDialogHelper()
                .getDialogBuilder()
                .content(R.string.permission_rationale)
                .autoDismiss(true)
                .negativeText(R.string.permission_cancel)
                .onNegative((dialog, which) -> {
                    if (permissionMap != null) {
                        permissionMap.remove(requestCode);
                    }
                    ration.onRationCancel();
                })
                .positiveText(R.string.permission_resume)
                .onPositive((dialog, which) -> ration.onRationConfirm())
                .show();
    }

    /**
     * base 处理 if granted show toast, should be override if need.
     * Called when use grant the permissions
     *
     * @param requestCode the same as we return
     * @param permissions list of granted
     */
    protected void onRequestPermissionGranted(int requestCode, List<String> permissions) {
        CMToast.toast(this, R.string.permission_granted);
    }

    /**
     * base 处理 if denied show toast, should be override if need.
     * Called when use deny the permissions
     *
     * @param requestCode the same as we return
     * @param permissions list of denied
     */
    protected void onRequestPermissionDenied(int requestCode, List<String> permissions) {
        CMToast.toast(this, R.string.permission_denied);
    }

    /**
     * Show always denied dialog for runtime permission request after denied. User can click "Setting"
     * to go setting page, or can click "Cancel" to cancel the request(the request will be denied)
     *
     * @param requestCode request code which we return on requestPermission()
     * @param permissions list of denied
     */
    protected void onRequestPermissionAlwaysDenied(int requestCode, List<String> permissions) {
        getDialogHelper()
                .getDialogBuilder()
                .content(R.string.permission_always_denied)
                .autoDismiss(true)
                .negativeText(R.string.permission_cancel)
                .onNegative((dialog, which) -> {
                    // Cancelling abandons the request, so its code is removed before the subclass
                    // hook runs.
                    if (permissionMap != null) {
                        permissionMap.remove(requestCode);
                    }
                    onSettingPermissionCancel(requestCode);
                })
                .positiveText(R.string.permission_goto_set)
                .onPositive((dialog, which) -> gotoAppDetailsSettings(requestCode, CMActivity.this))
                .show();
    }

    /**
     * Called when the user cancels the always-denied dialog instead of going to the settings page
     *
     * @param requestCode the same as we return
     */
    protected void onSettingPermissionCancel(int requestCode) {

    }

    /**
     * Called when back from the system setting page, Try to request permission again
     *
     * @param requestCode the same as we return when back from onActivityResult
     */
    protected void onRequestPermissionSettingBack(int requestCode) {
        // The entry is removed before re-requesting because requestPermission stores it again
        // under the same code.
        if (permissionMap != null && permissionMap.get(requestCode) != null) {
            List<String> permissionList = permissionMap.get(requestCode);
            permissionMap.remove(requestCode);
            requestPermission(requestCode, permissionList.toArray(new String[permissionList.size()]));
        }
    }

    /**
     * Start a new activity to the system app details setting, you must use {@link
     * CMActivity#startActivityForResult(Intent, int)} to  start your settings intent
     *
     * @param requestCode we will use this value to check result when user return from the settings
     * @param activity    start settings from this.
     */
    protected void gotoAppDetailsSettings(int requestCode, CMActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Uses the passed activity, so the result arrives at that activity's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * ~ dialog
     * =================================================================================================================
     */
    public DialogHelper getDialogHelper() {
        return mDialogHelper;
    }

    /**
     * set global dialog UI config yourself, if you don't want the library default.
     *
     * @param dialogFactory dialog factory for the library create dialog use it.
     */
    protected void setDialogFactory(DialogHelper.DialogFactory dialogFactory) {
        mDialogHelper.setDialogFactory(dialogFactory);
    }

    // ~ store the current working fragment, dispatch some behaviour to it that would affect the activity, e.g onBackPressed
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * 注册当前展示的 Fragment
     *
     * @param fragment 注册当前展示中的 Fragment, 传入 null 表示清除当前的 Fragment
     */
    public void setCurrentFragment(CMFragment fragment) {
        mCurrentFragment = fragment;
    }

    /**
     * 获取当前展示中的 Fragment
     *
     * @return 当前展示中的 Fragment
     */
    public CMFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    // ~ hooks for back pressed
    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    public final void onBackPressed() {
        if (getCurrentFragment()!=null && getCurrentFragment().onBackPressed()) {
            return;
        }
        if (handlerBackPressed()) {
            return;
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // On API 25 and below a back press after state is saved is dropped completely.
        if (fragmentManager.isStateSaved() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // 状态已保存时在旧版本上忽略返回
            return;
        }
        // On newer versions a saved state skips the pop, which would throw, and goes straight to
        // the finish check.
        if (fragmentManager.isStateSaved() || !fragmentManager.popBackStackImmediate()) {
            if (activityShouldFinishedByBackPress()) {
                super.onBackPressed();
                onActivityFinishByBackPress();
            }
        }
    }

    protected boolean activityShouldFinishedByBackPress() {
        return true;
    }

    protected boolean handlerBackPressed() {
        return false;
    }

    /**
     * Called after the activity has been finished by a back press
     */
    protected void onActivityFinishByBackPress() {

    }


    // ~ 如果支持 overridePendingTransition， override 原有 API ，减少开发者的代码量
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * 使用 SharedElements 启动 Activity，不支持时退化为普通启动
     *
     * @param intent         目标 Activity 的 Intent
     * @param sharedElements SharedElements
     * @see TransitionHelper
     */
    public void startActivityShareElements(Intent intent, Pair<View, String>... sharedElements) {
        // Shared elements need API 21 and a window that is attached; otherwise a plain start is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || getWindow().getDecorView().getRootView().getParent() == null) {
            super.startActivity(intent);
            return;
        }
        Bundle safeBundle = TransitionHelper.createSafeTransitionBundle(CMActivity.this, sharedElements);
        super.startActivity(intent, safeBundle);
    }

    public void startActivityForResultShareElements(Intent intent, int requestCode, Pair<View, String>... sharedElements) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || getWindow().getDecorView().getRootView().getParent() == null) {
            super.startActivityForResult(intent, requestCode);
            return;
        }
        Bundle safeBundle = TransitionHelper.createSafeTransitionBundle(CMActivity.this, sharedElements);
        super.startActivityForResult(intent, requestCode, safeBundle);
    }

    /**
     * startActivity with transition from right in and left out
     *
     * @param intent activity will start
     */
    public void startActivityRILO(Intent intent) {
        startActivityWithAnim(intent, R.anim.transition_right_in, R.anim.transition_left_out);
    }

    /**
     * startActivity with transition from left in and right out
     *
     * @param intent activity will start
     */
    public void startActivityLIRO(Intent intent) {
        startActivityWithAnim(intent, R.anim.transition_left_in, R.anim.transition_right_out);
    }

    public void startActivityForResultLIRO(Intent intent, int requestCode) {
        startActivityWithAnim(intent, requestCode, R.anim.transition_left_in, R.anim.transition_right_out);
    }

    public void startActivityForResultRILO(Intent intent, int requestCode) {
        startActivityWithAnim(intent, requestCode, R.anim.transition_right_in, R.anim.transition_left_out);
    }

    /**
     * startActivity with transition
     *
     * @param intent            activity will start
     * @param enterAnimResource next activity enter anim resource
     * @param exitAnimResource  previous activity exit anim resource
     */
    public void startActivityWithAnim(Intent intent, @AnimRes int enterAnimResource, @AnimRes int exitAnimResource) {
        startActivity(intent);
        // overridePendingTransition must follow startActivity to apply to that transition.
        overridePendingTransition(enterAnimResource, exitAnimResource);
    }

    /**
     * start activity for result with animation
     * @param intent start activity intent
     * @param requestCode requestCode for result return
     * @param enterAnimResource activity enter animation
     * @param exitAnimResource activity exit animation
     */
    public void startActivityWithAnim(Intent intent, int requestCode, @AnimRes int enterAnimResource, @AnimRes int exitAnimResource) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnimResource, exitAnimResource);
    }

    /**
     * finish activity by exit with left in and right out
     */
    public void finishActivityLIRO() {
        finishWithAnim(R.anim.transition_left_popin, R.anim.transition_right_popout);
    }

    /**
     * finish activity by exit with right in and left out
     */
    public void finishActivityRILO() {
        finishWithAnim(R.anim.transition_right_popin, R.anim.transition_left_popout);
    }

    /**
     * finish activity with enter and exit animations
     *
     * @param enterAnimResource enter animation
     * @param exitAnimResource  exit animation
     */
    public void finishWithAnim(int enterAnimResource, @AnimRes int exitAnimResource) {
        finish();
        // Called after finish() so the animations apply to the closing transition.
        overridePendingTransition(enterAnimResource, exitAnimResource);
    }


    // ~ support fragment transaction
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * get fragment transaction with right to left transition
     * @return FragmentTransaction
     */
    public FragmentTransaction beginFragmentTransactionRILO() {
        return beginFragmentTransactionWithAnimation(
                R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out
        );
    }

    /**
     * get fragment transaction with right to left transition, and no enter animation
     * @return FragmentTransaction
     */
    public FragmentTransaction beginFragmentTransactionRILOWithoutEnterAnim() {
        // Passing 0 for enter and exit means no animation on the forward transaction; the pop
        // animations still play.
        return beginFragmentTransactionWithAnimation(
                0, 0,
                R.anim.slide_left_in, R.anim.slide_right_out
        );
    }

    /**
     * get fragment transaction with left to right transition
     * @return FragmentTransaction
     */
    public FragmentTransaction beginFragmentTransactionLIRO() {
        return beginFragmentTransactionWithAnimation(
                R.anim.slide_left_in, R.anim.slide_right_out,
                R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * get fragment transaction with left to right transition, and no enter animation
     * @return FragmentTransaction
     */
    public FragmentTransaction beginFragmentTransactionLIROWithoutEnterAnim() {
        return beginFragmentTransactionWithAnimation(
                0, 0,
                R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * get fragment transaction with fully custom animation
     * @param enter new fragment enter animation
     * @param exit current fragment exit animation
     * @param popEnter previous fragment enter animation on back
     * @param popExit current fragment exit animation on back
     * @return FragmentTransaction
     */
    public FragmentTransaction beginFragmentTransactionWithAnimation(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        return getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit);
    }

    /**
     * get fragment transaction with fully custom animator
     * @param enter new fragment enter animator
     * @param exit current fragment exit animator
     * @param popEnter previous fragment enter animator on back
     * @param popExit current fragment exit animator on back
     * @return FragmentTransaction
     */
    public FragmentTransaction beginFragmentTransactionWithAnimator(@AnimatorRes int enter, @AnimatorRes int exit, @AnimatorRes int popEnter, @AnimatorRes int popExit) {
        return getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit);
    }

    /**
     * get default fragment transaction
     * @return FragmentTransaction
     */
    public FragmentTransaction beginFragmentTransactionWithAnim() {
        return getSupportFragmentManager().beginTransaction().setCustomAnimations(CMFragment.ANIM_ENTER, CMFragment.ANIM_EXIT, CMFragment.ANIM_POP_ENTER, CMFragment.ANIM_POP_EXIT);
    }
}

/*
 * Base fragment that works out whether it is really on screen from three states (resumed, hidden
 * and the user-visible hint) and reports each change through onVisibilityChanged, which by default
 * makes it the host activity's current fragment. Toolbar, menu and badge calls go to the
 * fragment's own ToolbarHelper when it has a toolbar, and otherwise to the hosting CMActivity.
 * Permission requests go through CMPermissionHelper. Their codes and permission lists are kept in
 * permissionMap so that a request can be issued again after the user comes back from the app
 * settings screen. Transaction helpers set custom animations, and the ANIM_* values send animation
 * creation to overridable hooks.
 */
package com.zenlavan.chiyun.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.AnimRes;
import androidx.annotation.AnimatorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.annimon.stream.Stream;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.util.CMToast;
import com.zenlavan.chiyun.util.permission.CMPermissionHelper;
import com.zenlavan.chiyun.util.permission.OnRequestPermissionListener;
import com.zenlavan.chiyun.util.permission.RationWatcher;

import java.util.Arrays;
import java.util.List;

public class CMFragment extends Fragment implements Toolbar.OnMenuItemClickListener, ToolbarHelper.ToolbarLifecycle {
    /**
     * Upper bound on how many pending permission requests permissionMap remembers; when it is
     * full, one entry is evicted before a new one is stored.
     */
    private static final int PERMISSION_MAX_SIZE = 10;
    /**
     * Small values given to setCustomAnimations by beginFragmentTransactionWithAnim;
     * onCreateAnimation and onCreateAnimator match them and call the enter/exit/pop hooks instead
     * of using a resource.
     */
    public static final int ANIM_ENTER = 1;
    public static final int ANIM_EXIT = 2;
    public static final int ANIM_POP_ENTER = 3;
    public static final int ANIM_POP_EXIT = 4;
    private boolean mIsResumed = false;
    private boolean mIsHidden = false;
    /**
     * Visibility last reported to onVisibilityChanged; changeVisibility compares it with the
     * current state so the callback fires only on a real change.
     */
    private boolean mLastVisibility = false;
    /**
     * Set by a cast in onCreate, so hosting this fragment in an activity that is not a CMActivity
     * throws ClassCastException; it is null before onCreate.
     */
    private CMActivity mActivity;
    private ToolbarHelper mToolbarHelper;
    /**
     * Maps request code to the permissions requested under it. Created lazily and bounded by
     * PERMISSION_MAX_SIZE, so onActivityResult can tell which results belong to a pending
     * permission request.
     */
    private SparseArray<List<String>> permissionMap;
    /**
     * Forwards helper callbacks to the overridable methods below. Granted and denied drop the
     * request's entry. Always-denied keeps it, so that the return from the settings screen can
     * retry the request.
     */
    private OnRequestPermissionListener permissionListener = new OnRequestPermissionListener() {
        @Override
        public void onRequestPermissionRationale(int requestCode, RationWatcher watcher) {
            CMFragment.this.onRequestPermissionRationale(requestCode, watcher);
        }

        @Override
        public void onRequestPermissionGranted(int requestCode, List<String> rejectPermission) {
            if (permissionMap != null) {
                permissionMap.remove(requestCode);
            }
            CMFragment.this.onRequestPermissionGranted(requestCode, rejectPermission);
        }

        @Override
        public void onRequestPermissionDenied(int requestCode, List<String> rejectPermission) {
            if (permissionMap != null) {
                permissionMap.remove(requestCode);
            }
            CMFragment.this.onRequestPermissionDenied(requestCode, rejectPermission);
        }

        @Override
        public void onRequestPermissionAlwaysDenied(int requestCode, List<String> rejectPermission) {
            CMFragment.this.onRequestPermissionAlwaysDenied(requestCode, rejectPermission);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (CMActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created only once per fragment instance and reused if onActivityCreated runs again. The
        // toolbar methods below dereference mToolbarHelper, so calling them before this point
        // throws NullPointerException.
        if (mToolbarHelper == null) {
            mToolbarHelper = new ToolbarHelper(this);
        }
        mToolbarHelper.createToolbar(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setFragmentResumed(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setFragmentResumed(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setFragmentHidden(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //可能需要用户手动操作权限申请
        if (permissionMap != null && permissionMap.get(requestCode) != null) {
            // Only results whose code still has a pending permission entry are handled, such as
            // the return from gotoAppDetailsSettings. The retry is posted 100 ms later on the main
            // thread instead of running inside this callback.
            new Handler(Looper.getMainLooper()).postDelayed(() -> onRequestPermissionSettingBack(requestCode), 100);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setFragmentUserVisibleHint(isVisibleToUser);
    }

    protected CMActivity getCMActivity() {
        return mActivity;
    }

    public DialogHelper getDialogHelper() {
        // Depends on mActivity, so it fails with NullPointerException before onCreate.
        return getCMActivity().getDialogHelper();
    }

    @Override
    @NonNull
    public final ToolbarConfiguration onCreateToolBar(@Nullable Bundle savedInstanceState, Context context) {
        // Final bridge for ToolbarHelper; it drops the Context so subclasses override the
        // one-argument form below.
        return onCreateToolBar(savedInstanceState);
    }

    @NonNull
    protected ToolbarConfiguration onCreateToolBar(@Nullable Bundle savedInstanceState) {
        return ToolbarConfiguration.defaultConfiguration();
    }

    @Override
    public final void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState, Context context) {
        onToolBarCreated(toolbar, savedInstanceState);
    }

    /**
     * 当Toolbar创建了，之后执行的操作，可以操作menu、NavigationButton等
     *
     * @param toolbar the created Toolbar
     * @param savedInstanceState state
     */
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        //DO NOTHING
    }

    /**
     * This and every setter below follow one rule: use this fragment's own toolbar if the helper
     * has one, else delegate to the host CMActivity, else do nothing.
     */
    public void setTitle(CharSequence title) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.setTitle(title);
        } else if (getCMActivity() != null) {
            getCMActivity().setTitle(title);
        }
    }

    public void setSubtitle(@StringRes int subTitleRes) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.setSubtitle(subTitleRes);
        } else if (getCMActivity() != null) {
            getCMActivity().setSubtitle(subTitleRes);
        }
    }

    public void setSubtitle(CharSequence subTitle) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.setSubtitle(subTitle);
        } else if (getCMActivity() != null) {
            getCMActivity().setSubtitle(subTitle);
        }
    }

    /**
     * 设置左上角返回icon
     *
     * @param drawableRes icon resource id
     */
    public void setNavigation(@DrawableRes int drawableRes) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.setNavigation(drawableRes);
        } else if (getCMActivity() != null) {
            getCMActivity().setNavigation(drawableRes);
        }
    }

    public void setNavigation(@DrawableRes int drawableRes, @Nullable View.OnClickListener clickListener) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.setNavigation(drawableRes, clickListener);
        } else if (getCMActivity() != null) {
            getCMActivity().setNavigation(drawableRes, clickListener);
        }
    }

    public void setNavigation(@Nullable Drawable drawable, @Nullable View.OnClickListener clickListener) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.setNavigation(drawable, clickListener);
        } else if (getCMActivity() != null) {
            getCMActivity().setNavigation(drawable, clickListener);
        }
    }

    /**
     * 显示导航按钮(App Navigation Button)的气泡(Badge)
     */
    public void showNavigationBadge() {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.showNavigationBadge();
        } else if (getCMActivity() != null) {
            getCMActivity().showNavigationBadge();
        }
    }

    public void showNavigationBadge(int number) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.showNavigationBadge(number);
        } else if (getCMActivity() != null) {
            getCMActivity().showNavigationBadge(number);
        }
    }

    /**
     * 隐藏导航按钮(App Navigation Button)的气泡(Badge)
     */
    public void hideNavigationBadge() {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.hideNavigationBadge();
        } else if (getCMActivity() != null) {
            getCMActivity().hideNavigationBadge();
        }
    }

    /**
     * 显示Menu中某一个Menu Item的气泡(Badge)
     *
     * @param menuItemId the id of menu you want to show badge
     */
    public void showMenuItemBadge(@IdRes int menuItemId) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.showMenuItemBadge(menuItemId);
        } else if (getCMActivity() != null) {
            getCMActivity().showMenuItemBadge(menuItemId);
        }
    }

    public void showMenuItemBadge(@IdRes int menuItemId, int number) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.showMenuItemBadge(menuItemId, number);
        } else if (getCMActivity() != null) {
            getCMActivity().showMenuItemBadge(menuItemId, number);
        }
    }

    /**
     * 隐藏Menu中某一个Menu Item的气泡(Badge)
     *
     * @param menuItemId the id of menu you want to hide badge
     */
    public void hideMenuItemBadge(@IdRes int menuItemId) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.hideMenuItemBadge(menuItemId);
        } else if (getCMActivity() != null) {
            getCMActivity().hideMenuItemBadge(menuItemId);
        }
    }

    public void setAppNavigationAsBack(@DrawableRes int drawableRes) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.setAppNavigationAsBack(drawableRes);
        } else if (getCMActivity() != null) {
            getCMActivity().setAppNavigationAsBack(drawableRes);
        }
    }

    public void setMenu(@MenuRes int menuRes) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.setMenu(menuRes);
        } else if (getCMActivity() != null) {
            getCMActivity().setMenu(menuRes);
        }
    }

    public void appendMenu(@MenuRes int menuRes) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.appendMenu(menuRes);
        } else if (getCMActivity() != null) {
            getCMActivity().appendMenu(menuRes);
        }
    }

    public void removeMenuItem(@IdRes int menuItemId) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.removeMenuItem(menuItemId);
        } else if (getCMActivity() != null) {
            getCMActivity().removeMenuItem(menuItemId);
        }
    }

    public void clearMenu() {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.clearMenu();
        } else if (getCMActivity() != null) {
            getCMActivity().clearMenu();
        }
    }

    public void setMenuItemVisible(@IdRes int menuItemId, boolean visible) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.setMenuItemVisible(menuItemId, visible);
        } else if (getCMActivity() != null) {
            getCMActivity().setMenuItemVisible(menuItemId, visible);
        }
    }

    public void setMenuItemTitle(@IdRes int menuItemId, CharSequence title) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.setMenuItemTitle(menuItemId, title);
        } else if (getCMActivity() != null) {
            getCMActivity().setMenuItemTitle(menuItemId, title);
        }
    }

    public void setMenuItemTitle(@IdRes int menuItemId, @StringRes int titleRes) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.setMenuItemTitle(menuItemId, titleRes);
        } else if (getCMActivity() != null) {
            getCMActivity().setMenuItemTitle(menuItemId, titleRes);
        }
    }

    @Nullable
    public MenuItem findMenuItemById(@IdRes int menuItemId) {
        if (mToolbarHelper.hasToolbar()) {
            return mToolbarHelper.findMenuItemById(menuItemId);
        } else if (getCMActivity() != null) {
            return getCMActivity().findMenuItemById(menuItemId);
        }
        // Null when there is neither a fragment toolbar nor a host activity.
        return null;
    }

    @SuppressLint("RestrictedApi")
    public void showOverFlowMenuIcon(boolean overflowIcon) {
        if (mToolbarHelper.hasToolbar()) {
            mToolbarHelper.showOverFlowMenuIcon(overflowIcon);
        } else if (getCMActivity() != null) {
            getCMActivity().showOverFlowMenuIcon(overflowIcon);
        }
    }

    @Nullable
    public Toolbar getToolbar() {
        if (mToolbarHelper.hasToolbar()) {
            return mToolbarHelper.getToolbar();
        } else if (getCMActivity() != null) {
            return getCMActivity().getToolbar();
        }
        return null;
    }

    /**
     * 点击toolbar menu的回调
     *
     * @param menuItemId id of menu item
     * @return event handled or not, default false
     */
    public boolean onMenuItemClick(@IdRes int menuItemId) {
        return false;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Final so that subclasses handle clicks by overriding the int-id overload, which returns
        // false (unhandled) by default.
        return onMenuItemClick(item.getItemId());
    }

    public boolean isFragmentResumed() {
        return mIsResumed;
    }

    public boolean isFragmentHidden() {
        return mIsHidden;
    }

    public boolean isFragmentVisible() {
        // True only when all three hold. For example, a resumed fragment hidden by a transaction,
        // or one whose hint is false in a pager, counts as not visible.
        return mIsResumed && !mIsHidden && getUserVisibleHint();
    }

    protected void onVisibilityChanged(boolean visible) {
        // Only a transition to visible is reported to the activity; subclasses can opt out by
        // returning false from shouldSetCurrentFragment.
        if (visible && getCMActivity() != null && shouldSetCurrentFragment()) {
            getCMActivity().setCurrentFragment(CMFragment.this);
        }
    }

    private void setFragmentResumed(boolean resumed) {
        mIsResumed = resumed;
        changeVisibility();
    }

    private void setFragmentHidden(boolean hidden) {
        mIsHidden = hidden;
        changeVisibility();

        // getChildFragmentManager needs the fragment to be attached, hence the isAdded check. Only
        // children that are CMFragments get the new hidden state, and each of them repeats this
        // for its own children.
        if (isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                Stream.of(fragments).filter(fragment -> fragment instanceof CMFragment).forEach(fragment -> fragment.onHiddenChanged(hidden));
            }
        }
    }

    private void setFragmentUserVisibleHint(boolean isUserVisibleHint) {
        // The hint is not stored here; isFragmentVisible reads it back through getUserVisibleHint
        // after super has recorded it.
        changeVisibility();

        if (isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                Stream.of(fragments).filter(fragment -> fragment instanceof CMFragment).forEach(fragment -> fragment.setUserVisibleHint(isUserVisibleHint));
            }
        }
    }

    private void changeVisibility() {
        // XOR is true only when the state differs from the last report. Example: last false, then
        // onResume with hidden false and hint true gives visible true, so mLastVisibility flips to
        // true and onVisibilityChanged(true) fires; a repeated onResume gives true ^ true, and
        // nothing happens.
        if (mLastVisibility ^ isFragmentVisible()) {
            mLastVisibility = !mLastVisibility;
            onVisibilityChanged(mLastVisibility);
        }
    }

    private synchronized int requestPermission(int requestCode, String... permissions) {
        // The request is started before it is recorded; the code and permission list are then
        // stored for a possible retry after the settings screen.
        CMPermissionHelper.requestPermission(requestCode, this, permissionListener, permissions);
        //可能需要用户手动操作权限申请
        if (permissionMap == null) {
            permissionMap = new SparseArray<>(PERMISSION_MAX_SIZE);
        }
        // SparseArray keeps its keys sorted, so removeAt(0) evicts the entry with the smallest
        // request code. Example: with codes 3 to 12 stored, storing code 20 removes 3.
        if (permissionMap.size() >= PERMISSION_MAX_SIZE) {
            permissionMap.removeAt(0);
        }
        permissionMap.put(requestCode, Arrays.asList(permissions));
        return requestCode;
    }

    protected final synchronized int requestPermission(String... permissions) {
        // Takes a fresh code from CMPermissionHelper and returns it so that the caller can match
        // the later callbacks to this request.
        return requestPermission(CMPermissionHelper.requestCodeCreator(), permissions);
    }

    /**
     * 当用户拒绝授予应用程序权限请求时回调，但没有选中"不要再询问"
     *
     * @param requestCode 权限请求码
     * @param watcher rational监听器
     */
    protected void onRequestPermissionRationale(final int requestCode, final RationWatcher watcher) {
        // Rationale dialog. Cancel forgets the pending request and tells the watcher; continue
        // calls watcher.onRationConfirm and leaves the entry in place.
        getDialogHelper().getDialogBuilder().content(R.string.permission_rationale).autoDismiss(true).negativeText(R.string.permission_cancel).onNegative(
            (dialog, which) -> {
                if (permissionMap != null) {
                    permissionMap.remove(requestCode);
                }
                watcher.onRationCancel();
            }).positiveText(R.string.permission_resume).onPositive((dialog, which) -> watcher.onRationConfirm()).show();
    }

    /**
     * 当用户授予权限请求时回调
     *
     * @param requestCode 权限请求码
     * @param permission 被授予的权限
     */
    protected void onRequestPermissionGranted(int requestCode, List<String> permission) {
        CMToast.toast(getActivity(), R.string.permission_granted);
    }

    /**
     * 当用户拒绝授予权限请求时回调
     *
     * @param requestCode 权限请求码
     * @param denyPermissions 被"拒绝授予的权限"的集合,元素不为null,可能是空
     */
    protected void onRequestPermissionDenied(int requestCode, List<String> denyPermissions) {
        CMToast.toast(getActivity(), R.string.permission_denied);
    }

    /**
     * 用户拒绝授予权限并勾选了"不再询问"时回调
     *
     * @param requestCode 权限请求码
     * @param denyPermissions 所请求的权限的组合,元素不为null,可能是是空
     */
    protected void onRequestPermissionAlwaysDenied(int requestCode, List<String> denyPermissions) {
        // Always-denied dialog. Cancel forgets the request and calls onSettingPermissionCancel.
        // Going to settings starts the settings screen under the same request code, so
        // onActivityResult finds the entry and retries.
        getDialogHelper().getDialogBuilder().content(R.string.permission_always_denied).autoDismiss(true).negativeText(R.string.permission_cancel).onNegative(
            (dialog, which) -> {
                if (permissionMap != null) {
                    permissionMap.remove(requestCode);
                }
                onSettingPermissionCancel(requestCode);
            }).positiveText(R.string.permission_goto_set).onPositive(
            (dialog, which) -> gotoAppDetailsSettings(requestCode, this)).show();
    }

    /**
     * 权限请求弹出框，用户在点击确定后，用户前往app的设置页面返回后的调用
     * 该方法重新发起权限请求
     *
     * @param requestCode 权限请求码
     */
    protected void onRequestPermissionSettingBack(int requestCode) {
        // The entry is removed first and then stored again by requestPermission under the same
        // code, so the request stays tracked exactly once.
        if (permissionMap != null && permissionMap.get(requestCode) != null) {
            List<String> permissions = permissionMap.get(requestCode);
            permissionMap.remove(requestCode);
            requestPermission(requestCode, permissions.toArray(new String[0]));
        }
    }

    /**
     * 授权弹出框前往权限设置页面的Dialog，用户点击取消时，取消授权申请的回调
     *
     * @param requestCode 权限请求码
     */
    protected void onSettingPermissionCancel(int requestCode) {
        //empty
    }

    protected void gotoAppDetailsSettings(int requestCode, CMFragment context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package: URI for this app, which the details settings action needs;
        // getCMActivity must be non-null here.
        Uri uri = Uri.fromParts("package", context.getCMActivity().getPackageName(), null);
        intent.setData(uri);
        // Started from the fragment, so the result comes to this fragment's onActivityResult with
        // the permission's request code.
        context.startActivityForResult(intent, requestCode);
    }

    public FragmentTransaction beginFragmentTransactionRILO() {
        // RILO: the new fragment enters from the right while the old one leaves to the left;
        // popping the back stack plays the mirror pair.
        return beginFragmentTransactionWithAnimation(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public FragmentTransaction beginFragmentTransactionRILOWithoutEnterAnim() {
        // Zero for enter and exit means no animation on the forward transaction; only the pop pair
        // animates.
        return beginFragmentTransactionWithAnimation(0, 0, R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public FragmentTransaction beginFragmentTransactionLIRO() {
        return beginFragmentTransactionWithAnimation(R.anim.slide_left_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public FragmentTransaction beginFragmentTransactionLIROWithoutEnterAnim() {
        return beginFragmentTransactionWithAnimation(0, 0, R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public FragmentTransaction beginFragmentTransactionWithAnimation(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        // Uses the manager this fragment belongs to, so the transaction acts on this fragment's
        // siblings, not on its children.
        return getFragmentManager().beginTransaction().setCustomAnimations(enter, exit, popEnter, popExit);
    }

    /**
     * Same call as the Animation variant; only the resource annotation differs, for Animator
     * resources.
     */
    public FragmentTransaction beginFragmentTransactionWithAnimator(@AnimatorRes int enter, @AnimatorRes int exit, @AnimatorRes int popEnter, @AnimatorRes int popExit) {
        return getFragmentManager().beginTransaction().setCustomAnimations(enter, exit, popEnter, popExit);
    }

    public FragmentTransaction beginFragmentTransactionWithAnim() {
        return getFragmentManager().beginTransaction().setCustomAnimations(ANIM_ENTER, ANIM_EXIT, ANIM_POP_ENTER, ANIM_POP_EXIT);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the four ANIM_* values are intercepted; any other value, such as a real animation
        // resource id, is left to the superclass.
        switch (nextAnim) {
            case ANIM_ENTER:
                return enterAnimation();
            case ANIM_EXIT:
                return exitAnimation();
            case ANIM_POP_ENTER:
                return popEnterAnimation();
            case ANIM_POP_EXIT:
                return popExitAnimation();
            default:
                return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        switch (nextAnim) {
            case ANIM_ENTER:
                // Each hook result goes through checkAnimator, so these cases always return an
                // Animator aimed at this fragment's view, even when a hook returns null.
                return checkAnimator(enterAnimator());
            case ANIM_EXIT:
                return checkAnimator(exitAnimator());
            case ANIM_POP_ENTER:
                return checkAnimator(popEnterAnimator());
            case ANIM_POP_EXIT:
                return checkAnimator(popExitAnimator());
            default:
                return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    /**
     * The eight hooks below return null by default; subclasses override the ones they use with
     * beginFragmentTransactionWithAnim.
     */
    protected Animation enterAnimation() {
        return null;
    }

    protected Animation exitAnimation() {
        return null;
    }

    protected Animation popEnterAnimation() {
        return null;
    }

    protected Animation popExitAnimation() {
        return null;
    }

    protected Animator enterAnimator() {
        return null;
    }

    protected Animator exitAnimator() {
        return null;
    }

    protected Animator popEnterAnimator() {
        return null;
    }

    protected Animator popExitAnimator() {
        return null;
    }

    private Animator checkAnimator(Animator animator) {
        if (animator == null) {
            animator = emptyAnimator();
        }
        // Binds the animator to this fragment's root view, which may be null if no view was
        // created.
        animator.setTarget(getView());
        return animator;
    }

    protected final Animator emptyAnimator() {
        // Zero-duration animator from 0 to 1 that ends at once, standing in when a hook gives no
        // Animator.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(0);
        return valueAnimator;
    }

    public boolean onBackPressed() {
        // Return true when the fragment consumed the back press; the default false leaves it
        // unhandled.
        return false;
    }

    protected boolean shouldSetCurrentFragment() {
        // Subclasses return false to stop onVisibilityChanged from registering them as the
        // activity's current fragment.
        return true;
    }
}

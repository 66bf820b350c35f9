/*
 * Drives a Toolbar for a CMActivity or CMFragment host. createToolbar asks the host, through
 * ToolbarLifecycle, for a ToolbarConfiguration, looks up the toolbar and optional title view,
 * applies navigation, menu, title and subtitle, then calls the host back. Until the toolbar is
 * found, most public methods do nothing. Menu icons are mutated, tinted from theme attributes and
 * cached by item id, badges are drawn over those cached icons, and a list of badged ids decides
 * whether the overflow button also gets a badge. Whether an item is an action button, and where
 * the overflow button is, are read by reflection.
 */
package com.zenlavan.chiyun.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.util.BadgeUtils;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.CMResourceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToolbarHelper {

    private final String TAG = "ToolbarHelper";
    private ToolbarLifecycle mToolbarLifecycle;
    private Context context;
    private CMActivity mActivity;
    private CMFragment mFragment;
    private ToolbarConfiguration mToolbarConfiguration;

    private Toolbar mToolBar;
    private TextView mCustomTitle;
    private Drawable mNavigationDrawable;
    /**
     * Mutated, tinted icon of each menu item keyed by item id, filled by setMenu and appendMenu;
     * an item without an icon is stored as null. Badges are drawn over these, and hiding a badge
     * sets them back.
     */
    private SparseArray<Drawable> mMenuItemDrawables = new SparseArray<>();
    /**
     * Ids now showing a badge, without duplicates; updateOverFlowButtonBadge scans it.
     */
    private List<Integer> mBadgeMenuItemIds = new ArrayList<>();
    /**
     * Last number given to showNavigationBadge; when non-zero, setNavigation redraws the badge
     * over the new icon instead of showing it plain.
     */
    private int mNavigationBadgeNumber;

    private Toolbar.OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Tint colours from theme attributes; Color.TRANSPARENT means leave the icon untinted.
     */
    private int mActionMenuIconTint;
    private int mActionMenuOverFlowIconTint;
    private int mToolbarNavigationIconTint;

    /**
     * The activity serves as context, menu click listener and ToolbarLifecycle. Without the
     * toolBarNavigationTint attribute the navigation icon stays untinted here, while the fragment
     * constructor falls back to white.
     */
    public ToolbarHelper(CMActivity activity) {
        mActivity = activity;
        context = activity;
        onMenuItemClickListener = activity;
        mToolbarLifecycle = activity;
        mActionMenuIconTint =
                CMResourceUtils.resolveColor(context, R.attr.actionMenuIconTint, Color.WHITE);
        mActionMenuOverFlowIconTint = CMResourceUtils.resolveColor(context,
                R.attr.actionMenuOverFlowIconTint, Color.GRAY);
        mToolbarNavigationIconTint =
                CMResourceUtils.resolveColor(context, R.attr.toolBarNavigationTint,
                        Color.TRANSPARENT);
    }

    public ToolbarHelper(CMFragment fragment) {
        mFragment = fragment;
        // getActivity() is null before the fragment is attached, and this context feeds the tint
        // lookups and every later drawable load, so the helper relies on an attached fragment.
        context = fragment.getActivity();
        onMenuItemClickListener = fragment;
        mToolbarLifecycle = fragment;
        mActionMenuIconTint =
                CMResourceUtils.resolveColor(context, R.attr.actionMenuIconTint, Color.WHITE);
        mActionMenuOverFlowIconTint = CMResourceUtils.resolveColor(context,
                R.attr.actionMenuOverFlowIconTint, Color.GRAY);
        mToolbarNavigationIconTint =
                CMResourceUtils.resolveColor(context, R.attr.toolBarNavigationTint, Color.WHITE);
    }

    /**
     * For a fragment host the lookup goes through getView(), so before the fragment's view exists
     * this returns null and createToolbar leaves the toolbar unset.
     */
    private <T extends View> T findViewById(@IdRes int id) {
        if (mActivity != null) {
            return mActivity.findViewById(id);
        } else {
            if (mFragment.getView() != null) {
                return mFragment.getView().findViewById(id);
            }
            return null;
        }
    }

    /**
     * A detached fragment yields an empty string instead of throwing.
     */
    private CharSequence getText(@StringRes int resId) {
        if (mActivity != null) {
            return mActivity.getResources()
                    .getText(resId);
        }
        if (mFragment.getActivity() != null) {
            return mFragment.getActivity()
                    .getResources()
                    .getText(resId);
        }
        return "";
    }

    private void onBackPressed() {
        if (mActivity != null) {
            mActivity.onBackPressed();
        } else {
            if (mFragment.getActivity() != null) {
                mFragment.getActivity()
                        .onBackPressed();
            }
        }
    }

    /**
     * Must run once the host's views exist. setTitle depends on mCustomTitle being looked up
     * first; the click listener, overflow icons and onToolBarCreated are applied only when the
     * toolbar id resolved.
     */
    public void createToolbar(@Nullable Bundle savedState) {
        mToolbarConfiguration = mToolbarLifecycle.onCreateToolBar(savedState, context);
        mToolBar = findViewById(mToolbarConfiguration.toolbarId);

        if (mToolbarConfiguration.customTitle) {
            mCustomTitle = findViewById(mToolbarConfiguration.customTitleId);
        }

        if (mToolbarConfiguration.displayNavigationButton) {
            setNavigation(mToolbarConfiguration.navigationIconRes,
                    mToolbarConfiguration.navigationOnClickListener);
        }

        if (mToolbarConfiguration.displayMenu) {
            setMenu(mToolbarConfiguration.menuRes);
        }

        setTitle(mToolbarConfiguration.title);
        setSubtitle(mToolbarConfiguration.subtitle);

        if (mToolBar != null) {
            mToolBar.setOnMenuItemClickListener(onMenuItemClickListener);
            showOverFlowMenuIcon(true);
            mToolbarLifecycle.onToolBarCreated(mToolBar, savedState, context);
        }
    }

    /**
     * A CollapsingToolbarLayout parent with its title enabled takes the text even when a custom
     * title view is configured; otherwise the custom view or the toolbar's own title gets it. A
     * configured but missing custom view drops the text with a warning.
     */
    public void setTitle(CharSequence title) {
        if (mToolBar != null) {
            if (mToolBar.getParent() instanceof CollapsingToolbarLayout
                    && ((CollapsingToolbarLayout) mToolBar.getParent()).isTitleEnabled()) {
                ((CollapsingToolbarLayout) mToolBar.getParent()).setTitle(title);
            } else {
                if (mToolbarConfiguration.customTitle) {
                    if (mCustomTitle != null) {
                        mCustomTitle.setText(title);
                    } else {
                        CMLog.w(TAG, "CustomTitle is Null!");
                    }
                } else {
                    mToolBar.setTitle(title);
                }
            }
        }
    }

    public void setSubtitle(@StringRes int subtitleId) {
        setSubtitle(getText(subtitleId));
    }

    /**
     * With a custom title configured the subtitle is never shown, only logged.
     */
    public void setSubtitle(CharSequence subtitle) {
        if (mToolBar != null) {
            if (mToolbarConfiguration.customTitle) {
                CMLog.w(TAG, "自定义Title不支持Subtitle");
            } else {
                mToolBar.setSubtitle(subtitle);
            }
        }
    }

    public void setNavigation(@DrawableRes int iconRes) {
        setNavigation(AppCompatResources.getDrawable(context, iconRes));
    }

    /**
     * mutate() gives this drawable its own state, so the colour filter does not spread to other
     * drawables from the same resource. The result is kept in mNavigationDrawable so badges can be
     * drawn over it and removed. Unlike the two-argument overload, the current click listener is
     * kept.
     */
    public void setNavigation(Drawable drawable) {
        if (mToolBar != null) {
            if (drawable != null && mToolbarNavigationIconTint != Color.TRANSPARENT) {
                drawable = drawable.mutate();
                drawable.setColorFilter(mToolbarNavigationIconTint, PorterDuff.Mode.SRC_ATOP);
            }
            mNavigationDrawable = drawable;
            if (mNavigationBadgeNumber != 0) {
                showNavigationBadge(mNavigationBadgeNumber);
            } else {
                mToolBar.setNavigationIcon(drawable);
            }
        }
    }

    public void setNavigation(@DrawableRes int resId,
                              @Nullable View.OnClickListener navigationOnClickListener) {
        setNavigation(AppCompatResources.getDrawable(context, resId), navigationOnClickListener);
    }

    /**
     * Same steps as setNavigation(Drawable), then replaces the click listener; a null listener
     * removes it.
     */
    public void setNavigation(@Nullable Drawable drawable,
                              @Nullable View.OnClickListener navigationOnClickListener) {
        if (mToolBar != null) {
            if (drawable != null && mToolbarNavigationIconTint != Color.TRANSPARENT) {
                drawable = drawable.mutate();
                drawable.setColorFilter(mToolbarNavigationIconTint, PorterDuff.Mode.SRC_ATOP);
            }
            mNavigationDrawable = drawable;
            if (mNavigationBadgeNumber != 0) {
                showNavigationBadge(mNavigationBadgeNumber);
            } else {
                mToolBar.setNavigationIcon(drawable);
            }
            mToolBar.setNavigationOnClickListener(navigationOnClickListener);
        }
    }

    /**
     * Passes 0, so mNavigationBadgeNumber stays 0 and a later setNavigation shows the plain icon
     * rather than redrawing this badge.
     */
    public void showNavigationBadge() {
        showNavigationBadge(0);
    }

    public void showNavigationBadge(int number) {
        mNavigationBadgeNumber = number;
        // Needs an icon set through setNavigation first; otherwise only the number is stored and
        // applied at the next setNavigation call.
        if (mToolBar != null && mNavigationDrawable != null) {
            mToolBar.setNavigationIcon(BadgeUtils.setBadgeForToolbarDrawable(context,
                    mNavigationDrawable, number, true));
        }
    }

    /**
     * Leaves mNavigationBadgeNumber as it is, so a later setNavigation with a stored non-zero
     * number shows the badge again.
     */
    public void hideNavigationBadge() {
        if (mToolBar != null) {
            mToolBar.setNavigationIcon(mNavigationDrawable);
        }
    }

    public void showMenuItemBadge(int menuItemId) {
        showMenuItemBadge(menuItemId, 0);
    }

    /**
     * Draws the badge over the untinted-copy drawable cached by setMenu, not over the item's
     * current icon. An id that is badged twice is listed once, so one hide call removes it.
     */
    public void showMenuItemBadge(int menuItemId, int number) {
        if (mToolBar != null) {
            MenuItem menuItem = findMenuItemById(menuItemId);
            if (menuItem != null) {
                // The base drawable is null for an item that has no icon or was never cached by
                // setMenu or appendMenu.
                menuItem.setIcon(BadgeUtils.setBadgeForToolbarDrawable(context,
                        mMenuItemDrawables.get(menuItemId), number, true));
                if (!mBadgeMenuItemIds.contains(menuItemId)) {
                    mBadgeMenuItemIds.add(menuItemId);
                }
                updateOverFlowButtonBadge();
            }
        }
    }

    public void hideMenuItemBadge(int menuItemId) {
        if (mToolBar != null) {
            MenuItem menuItem = findMenuItemById(menuItemId);
            if (menuItem != null) {
                menuItem.setIcon(mMenuItemDrawables.get(menuItemId));
                // The cast makes this List.remove(Object), removing the id value; a bare int would
                // call remove(int) and treat the id as a list position.
                mBadgeMenuItemIds.remove((Integer) menuItemId);
                updateOverFlowButtonBadge();
            }
        }
    }

    /**
     * Calls the non-public isActionButton method declared on the item's runtime class.
     * getDeclaredMethod sees only methods declared on that exact class, and any reflection failure
     * is printed and reported as false, so such items are treated as overflow items for tinting
     * and badges.
     */
    public boolean isActionButton(MenuItem menuItem) {
        Class c = menuItem.getClass();
        try {
            Method method = c.getDeclaredMethod("isActionButton");
            method.setAccessible(true);
            return (boolean) method.invoke(menuItem);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void updateOverFlowButtonBadge() {
        ImageView overFlowButton = getOverFlowButton();

        if (overFlowButton != null) {
            // The overflow icon is captured once, tinted with the action-button tint, and reused
            // as the plain base on every later call.
            if (mOverFlowDrawable == null) {
                mOverFlowDrawable = overFlowButton.getDrawable();
                if (mOverFlowDrawable != null && mActionMenuIconTint != Color.TRANSPARENT) {
                    mOverFlowDrawable.setColorFilter(mActionMenuIconTint,
                            PorterDuff.Mode.SRC_ATOP);
                }
            }

            boolean hasMenuItemBadge = false;
            MenuItem menuItem;
            // Only a badged item that is not an action button sits in the overflow popup, so only
            // such an item badges the overflow button. For badged ids [A on the bar, B in the
            // overflow], A is skipped and B sets the flag.
            for (int menuItemId : mBadgeMenuItemIds) {
                menuItem = findMenuItemById(menuItemId);
                if (menuItem != null && !isActionButton(menuItem)) {
                    hasMenuItemBadge = true;
                    break;
                }
            }

            overFlowButton.setImageDrawable(hasMenuItemBadge
                    ? BadgeUtils.setBadgeForToolbarDrawable(context, mOverFlowDrawable, 0, true)
                    : mOverFlowDrawable);
        }
    }

    /**
     * Unbadged overflow icon; setMenu and clearMenu do not reset it.
     */
    private Drawable mOverFlowDrawable;

    /**
     * Reads the menu's private mPresenters list and returns mOverflowButton of the first presenter
     * still referenced; later presenters are not tried. Both fields are looked up on the exact
     * runtime class, and if either is absent or the value is not an ImageView, the error is
     * printed and null returned, so callers skip the overflow badge.
     */
    public ImageView getOverFlowButton() {
        if (mToolBar != null) {
            Field actionMenuPresenterField;
            try {
                actionMenuPresenterField =
                        mToolBar.getMenu().getClass().getDeclaredField("mPresenters");
                actionMenuPresenterField.setAccessible(true);
                //noinspection unchecked
                CopyOnWriteArrayList<WeakReference<MenuPresenter>>
                        mPresenters = (CopyOnWriteArrayList<WeakReference<MenuPresenter>>)
                        actionMenuPresenterField.get(mToolBar.getMenu());

                Object actionMenuPresenter;
                for (int i = 0; i < mPresenters.size(); i++) {
                    actionMenuPresenter = mPresenters.get(i).get();
                    if (actionMenuPresenter != null) {
                        Field overFlowButtonField =
                                actionMenuPresenter.getClass().getDeclaredField(
                                        "mOverflowButton");
                        overFlowButtonField.setAccessible(true);
                        return (ImageView) overFlowButtonField.get(actionMenuPresenter);
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Back goes to the host activity; for a detached fragment the click does nothing.
     */
    public void setAppNavigationAsBack(@DrawableRes int resId) {
        setNavigation(resId, view -> onBackPressed());
    }

    /**
     * Replaces the menu wholesale and drops every cached icon and badge id, so earlier badges are
     * gone.
     */
    public void setMenu(@MenuRes int menu) {
        if (mToolBar != null) {
            mToolBar.getMenu()
                    .clear();
            mToolBar.inflateMenu(menu);
            mMenuItemDrawables.clear();
            mBadgeMenuItemIds.clear();
            for (int i = 0; i < mToolBar.getMenu()
                    .size(); i++) {
                MenuItem menuItem = mToolBar.getMenu()
                        .getItem(i);
                if (menuItem == null) {
                    break;
                }
                Drawable drawable = menuItem.getIcon();
                if (drawable != null) {
                    // Each icon is mutated and set back on its item so tinting one item does not
                    // recolour others sharing the resource; the cached drawable is this same
                    // tinted instance.
                    drawable = drawable.mutate();
                    menuItem.setIcon(drawable);
                    //标签颜色
                    boolean isActionButton = isActionButton(menuItem);
                    // An item that isActionButton reports false for, including on reflection
                    // failure, gets the overflow tint.
                    if (isActionButton && mActionMenuIconTint != Color.TRANSPARENT) {
                        drawable.setColorFilter(mActionMenuIconTint, PorterDuff.Mode.SRC_ATOP);
                    } else if (!isActionButton && mActionMenuOverFlowIconTint != Color.TRANSPARENT) {
                        drawable.setColorFilter(mActionMenuOverFlowIconTint, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // Items without an icon are stored as null, so appendMenu still counts them as
                // known.
                mMenuItemDrawables.append(menuItem.getItemId(), drawable);
            }
            updateOverFlowButtonBadge();
        }
    }

    public void appendMenu(@MenuRes int menu) {
        if (mToolBar != null) {
            // Inflates into the existing menu without clearing it, so present items keep their
            // icons, tint and badges. Only ids missing from the cache are processed: with cached
            // ids 1 and 2, appending a menu holding 3 touches item 3 alone, and a new item whose
            // id is already cached is skipped.
            mToolBar.inflateMenu(menu);
            for (int i = 0; i < mToolBar.getMenu()
                    .size(); i++) {
                MenuItem menuItem = mToolBar.getMenu()
                        .getItem(i);
                if (menuItem == null) {
                    break;
                }
                // if not exists, append!
                if (mMenuItemDrawables.indexOfKey(menuItem.getItemId()) < 0) {
                    Drawable drawable = menuItem.getIcon();
                    if (drawable != null) {
                        drawable = drawable.mutate();
                        menuItem.setIcon(drawable);
                        //标签颜色
                        boolean isActionButton = isActionButton(menuItem);
                        if (isActionButton && mActionMenuIconTint != Color.TRANSPARENT) {
                            drawable.setColorFilter(mActionMenuIconTint, PorterDuff.Mode.SRC_ATOP);
                        } else if (!isActionButton && mActionMenuOverFlowIconTint != Color.TRANSPARENT) {
                            drawable.setColorFilter(mActionMenuOverFlowIconTint, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                    mMenuItemDrawables.append(menuItem.getItemId(), drawable);
                }
            }
            updateOverFlowButtonBadge();
        }
    }

    /**
     * Drops the item from the menu, the icon cache and the badge list, then re-checks the overflow
     * badge, which goes away if this was the last badged overflow item.
     */
    public void removeMenuItem(@IdRes int menuItemId) {
        if (mToolBar != null) {
            mToolBar.getMenu()
                    .removeItem(menuItemId);
            mMenuItemDrawables.remove(menuItemId);
            mBadgeMenuItemIds.remove((Integer) menuItemId);
            updateOverFlowButtonBadge();
        }
    }

    /**
     * Clears the icon cache and badge list with the menu, so a later appendMenu treats every item
     * as new.
     */
    public void clearMenu() {
        if (mToolBar != null) {
            mToolBar.getMenu()
                    .clear();
            mMenuItemDrawables.clear();
            mBadgeMenuItemIds.clear();
        }
    }

    public void setMenuItemVisible(@IdRes int menuItemId, boolean menuItemVisible) {
        if (mToolBar != null) {
            MenuItem menuItem = mToolBar.getMenu()
                    .findItem(menuItemId);
            if (menuItem != null) {
                menuItem.setVisible(menuItemVisible);
            }
        }
    }

    public void setMenuItemTitle(@IdRes int menuItemId, CharSequence menuItemTitle) {
        if (mToolBar != null) {
            MenuItem menuItem = mToolBar.getMenu()
                    .findItem(menuItemId);
            if (menuItem != null) {
                menuItem.setTitle(menuItemTitle);
            }
        }
    }

    public void setMenuItemTitle(@IdRes int menuItemId, @StringRes int menuItemTitleId) {
        setMenuItemTitle(menuItemId, getText(menuItemTitleId));
    }

    @Nullable
    public MenuItem findMenuItemById(@IdRes int id) {
        if (mToolBar != null) {
            return mToolBar.getMenu()
                    .findItem(id);
        }
        return null;
    }

    /**
     * setOptionalIconsVisible is restricted AppCompat API, hence the lint suppression; a menu that
     * is not a MenuBuilder is left unchanged.
     */
    @SuppressLint("RestrictedApi")
    public void showOverFlowMenuIcon(boolean showIcon) {
        if (getToolbar() != null && getToolbar().getMenu() instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) getToolbar().getMenu();
            try {
                menuBuilder.setOptionalIconsVisible(showIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    public Toolbar getToolbar() {
        return mToolBar;
    }

    public boolean hasToolbar() {
        return getToolbar() != null;
    }

    /**
     * Implemented by the host given to the constructor. onCreateToolBar runs at the start of
     * createToolbar and must not return null; onToolBarCreated runs at its end, only when the
     * toolbar view was found.
     */
    public interface ToolbarLifecycle {
        /**
         * do any job before create ToolBar
         */
        @NonNull
        ToolbarConfiguration onCreateToolBar(@Nullable Bundle savedInstance, Context context);

        /**
         * do any job when toolBar created
         */
        void onToolBarCreated(@NonNull Toolbar toolBar, @Nullable Bundle savedInstance,
                              Context context);
    }
}

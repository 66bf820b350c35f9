/*
 * Holds an immutable set of toolbar settings that the nested Builder fills in and that
 * ToolbarHelper reads once, in createToolbar, to find the toolbar and title views, set the
 * navigation icon and inflate the menu. The Builder starts from the default toolbar and title view
 * ids, with a custom title, no navigation button and no menu. Setting a navigation icon or a menu
 * resource switches the matching display flag on.
 */
package com.zenlavan.chiyun.base;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlavan.chiyun.R;

public class ToolbarConfiguration {

    //toolbar id
    @IdRes
    public final int toolbarId;

    //是否自定义标题,有自定义标题时配置以下属性
    public final boolean customTitle;
    @IdRes
    public final int customTitleId;

    //标题
    public final String title;
    public final String subtitle;

    //左上角navigation
    public final boolean displayNavigationButton;
    @DrawableRes
    public final int navigationIconRes;
    @Nullable
    public final View.OnClickListener navigationOnClickListener;

    //右上角Menu
    public final boolean displayMenu;
    @MenuRes
    public final int menuRes;

    /**
     * Copies every Builder field, so later Builder changes do not reach a configuration already
     * built; calling build() again yields a new one.
     */
    private ToolbarConfiguration(Builder builder) {
        this.toolbarId = builder.toolbarId;
        this.customTitle = builder.customTitle;
        this.customTitleId = builder.customTitleId;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.displayNavigationButton = builder.displayNavigationButton;
        this.navigationIconRes = builder.navigationIconRes;
        this.navigationOnClickListener = builder.navigationOnClickListener;
        this.displayMenu = builder.displayMenu;
        this.menuRes = builder.menuRes;
    }

    /**
     * The title stays null here, so ToolbarHelper passes null to setTitle and the title view shows
     * no text.
     */
    public static ToolbarConfiguration defaultConfiguration() {
        return new Builder()
                .build();
    }

    public static class Builder {
        private static final int DEFAULT_TOOLBAR_LAYOUT =
                R.layout.base_tool_bar;
        private static final int DEFAULT_TOOLBAR_ID = R.id.base_app_toolbar;
        private static final int DEFAULT_CUSTOM_TITLE_ID = R.id.base_app_title;

        @IdRes
        private int toolbarId = DEFAULT_TOOLBAR_ID;
        /**
         * Defaults to true, so the default configuration writes the title into the customTitleId
         * view and ToolbarHelper only logs any subtitle.
         */
        private boolean customTitle = true;
        @IdRes
        private int customTitleId = DEFAULT_CUSTOM_TITLE_ID;
        private String title;
        private String subtitle;
        private boolean displayNavigationButton = false;
        @DrawableRes
        private int navigationIconRes;
        @Nullable
        private View.OnClickListener navigationOnClickListener;
        private boolean displayMenu = false;
        @MenuRes
        private int menuRes;

        public ToolbarConfiguration build() {
            return new ToolbarConfiguration(this);
        }

        public Builder toolbarId(@IdRes int id) {
            toolbarId = id;
            return this;
        }

        public Builder customTitle(boolean isCustomTitle) {
            customTitle = isCustomTitle;
            return this;
        }

        public Builder customTitleId(@IdRes int id) {
            customTitleId = id;
            return this;
        }

        public Builder title(@NonNull String title) {
            this.title = title;
            return this;
        }

        public Builder subtitle(@Nullable String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Giving an icon is the only way to turn displayNavigationButton on, and no setter turns
         * it back off.
         */
        public Builder navigationIconRes(@DrawableRes int navigationIconRes) {
            this.displayNavigationButton = true;
            this.navigationIconRes = navigationIconRes;
            return this;
        }

        public Builder navigationOnClickListener(@Nullable View.OnClickListener navigationOnClickListener) {
            this.navigationOnClickListener = navigationOnClickListener;
            return this;
        }

        /**
         * Like navigationIconRes, this also turns displayMenu on; without it createToolbar
         * inflates no menu.
         */
        public Builder menuRes(@MenuRes int menuRes) {
            this.displayMenu = true;
            this.menuRes = menuRes;
            return this;
        }
    }
}

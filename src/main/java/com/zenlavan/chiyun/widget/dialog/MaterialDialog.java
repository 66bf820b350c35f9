/*
 * Dialog built from a Builder: an optional title, a content text, a custom view and a negative and
 * a positive button. customContentId and customTitle move the content and the title text into
 * views of the custom view. bottomStyle shows the dialog full width at the bottom of the screen.
 * With autoDismiss a button click closes the dialog after its callback.
 */
package com.zenlavan.chiyun.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.zenlavan.chiyun.R;

/**
 * The only constructor is private, so every instance comes from Builder. All views are set up once
 * in the constructor, and after that only the content text can change, through setContent.
 */
public class MaterialDialog extends Dialog {

    public interface ButtonCallback {
        /**
         * @param which DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE
         */
        void onClick(MaterialDialog dialog, int which);
    }

    /**
     * TextView that setContent writes to. It is either the layout's md_content or the view in the
     * custom view named by customContentId.
     */
    private final TextView mContentView;
    /**
     * True when md_content shows the content. Only then does setContent hide the view for empty
     * text.
     */
    private final boolean mDefaultContentView;

    private MaterialDialog(Builder b) {
        // Android's Dialog treats theme 0 (the Builder's default) as the context's default dialog
        // theme.
        super(b.context, b.theme);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.md_dialog);
        setCancelable(b.cancelable);
        setCanceledOnTouchOutside(b.canceledOnTouchOutside);
        Window window = getWindow();
        // Makes the window transparent so that only the layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (b.bottomStyle) {
            window.setGravity(Gravity.BOTTOM);
            // Stretches the bottom-style dialog across the full screen width, with its height
            // following the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (b.backgroundColor != null) {
            findViewById(R.id.md_root).setBackgroundColor(b.backgroundColor);
        }

        View custom = b.customView;
        // A View passed to customView wins over a layout resource when both are set.
        if (custom == null && b.customViewRes != 0) {
            custom = LayoutInflater.from(getContext()).inflate(b.customViewRes, null, false);
        }
        ViewGroup customFrame = findViewById(R.id.md_custom);
        if (custom != null) {
            // The ScrollView replaces custom. Later findViewById calls on custom still reach the
            // inner views, because that lookup searches descendants.
            if (b.wrapInScroll) {
                ScrollView scrollView = new ScrollView(getContext());
                scrollView.addView(custom);
                custom = scrollView;
            }
            customFrame.addView(custom);
        } else {
            customFrame.setVisibility(View.GONE);
        }

        TextView title = findViewById(R.id.md_title);
        // The custom title applies only when a custom view exists. The built-in title is hidden
        // and title then points into the custom view. customTitle sets all three ids together, and
        // the frame id is looked up and shown directly.
        if (b.customTitleId != 0 && custom != null) {
            title.setVisibility(View.GONE);
            title = custom.findViewById(b.customTitleId);
            custom.findViewById(b.customTitleFrameId).setVisibility(View.VISIBLE);
            if (b.customIconId != 0) {
                custom.findViewById(b.customIconId).setVisibility(View.GONE);
            }
        }
        title.setText(b.title);
        // A null title hides whichever title view is in use.
        title.setVisibility(b.title == null ? View.GONE : View.VISIBLE);

        // Custom content needs both a content id and a custom view. Otherwise md_content is used.
        mDefaultContentView = b.customContentId == 0 || custom == null;
        if (mDefaultContentView) {
            mContentView = findViewById(R.id.md_content);
        } else {
            findViewById(R.id.md_content).setVisibility(View.GONE);
            mContentView = custom.findViewById(b.customContentId);
        }
        if (b.contentColor != null) {
            mContentView.setTextColor(b.contentColor);
        }
        // Converts a styled resource text to a plain String for setContent. A null content stays
        // null, so the default content view is hidden.
        setContent(b.content == null ? null : b.content.toString());

        View buttons = findViewById(R.id.md_buttons);
        if (b.buttonBackgroundLayoutColor != null) {
            buttons.setBackgroundColor(b.buttonBackgroundLayoutColor);
        }
        // The button bar is hidden only when neither button has text.
        buttons.setVisibility(b.negativeText == null && b.positiveText == null ? View.GONE : View.VISIBLE);
        initButton(b, R.id.md_negative, b.negativeText, b.negativeColor, b.onNegative, BUTTON_NEGATIVE);
        // Only the negative button takes a custom colour. The positive button passes null and
        // keeps the layout's colour.
        initButton(b, R.id.md_positive, b.positiveText, null, b.onPositive, BUTTON_POSITIVE);
    }

    /**
     * Sets up one button. Null text hides it, and `which` is passed back to the callback so a
     * single callback can serve both buttons.
     */
    private void initButton(Builder b, int id, CharSequence text, Integer color, ButtonCallback callback, int which) {
        TextView button = findViewById(id);
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        if (color != null) {
            button.setTextColor(color);
        }
        if (!b.materialDesign) {
            // Plain style: the buttons share the width equally.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // The callback runs before dismiss, so it still sees the dialog showing. With autoDismiss
        // off, the callback has to close the dialog itself.
        button.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick(this, which);
            }
            if (b.autoDismiss) {
                dismiss();
            }
        });
    }

    /**
     * Can be called after show to change the text. For a custom content view, visibility is left
     * as it is.
     */
    public void setContent(String content) {
        mContentView.setText(content);
        if (mDefaultContentView) {
            mContentView.setVisibility(content == null || content.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Defaults: material design, autoDismiss, cancelable and canceledOnTouchOutside all start
     * true. Null Integer colours keep the layout's own colours.
     */
    public static class Builder {
        private final Context context;
        private int theme;
        private boolean materialDesign = true;
        private boolean autoDismiss = true;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;
        private boolean bottomStyle;
        private CharSequence title;
        private CharSequence content;
        private CharSequence negativeText;
        private CharSequence positiveText;
        private Integer contentColor;
        private Integer backgroundColor;
        private Integer negativeColor;
        private Integer buttonBackgroundLayoutColor;
        private View customView;
        private int customViewRes;
        private boolean wrapInScroll;
        private int customContentId;
        private int customTitleFrameId;
        private int customTitleId;
        private int customIconId;
        private ButtonCallback onNegative;
        private ButtonCallback onPositive;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setMaterialDesign(boolean materialDesign) {
            this.materialDesign = materialDesign;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder title(@StringRes int title) {
            // The resource is resolved right away with the Builder's context. getText keeps any
            // styling spans.
            this.title = context.getText(title);
            return this;
        }

        public Builder content(@StringRes int content) {
            this.content = context.getText(content);
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /**
         * Passing a layout resource here has no effect if customView(View, boolean) also supplied
         * a view.
         */
        public Builder customView(@LayoutRes int layoutRes, boolean wrapInScroll) {
            this.customViewRes = layoutRes;
            this.wrapInScroll = wrapInScroll;
            return this;
        }

        public Builder customView(View view, boolean wrapInScroll) {
            this.customView = view;
            this.wrapInScroll = wrapInScroll;
            return this;
        }

        /**
         * The TextView of the custom view that shows the content.
         */
        public Builder customContentId(int id) {
            this.customContentId = id;
            return this;
        }

        /**
         * Views of the custom view: the title's frame (shown), the title text, and an icon (0 for
         * none; hidden, as these dialogs take no icon).
         */
        public Builder customTitle(int frameId, int titleId, int iconId) {
            this.customTitleFrameId = frameId;
            this.customTitleId = titleId;
            this.customIconId = iconId;
            return this;
        }

        public Builder bottomStyle() {
            this.bottomStyle = true;
            return this;
        }

        public Builder negativeText(@StringRes int text) {
            this.negativeText = context.getText(text);
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder positiveText(@StringRes int text) {
            this.positiveText = context.getText(text);
            return this;
        }

        public Builder onNegative(ButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder setButtonBackgroundLayoutColor(int color) {
            this.buttonBackgroundLayoutColor = color;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /**
         * Builds and shows the dialog in one step, returning it so the caller can call setContent
         * or dismiss later.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}

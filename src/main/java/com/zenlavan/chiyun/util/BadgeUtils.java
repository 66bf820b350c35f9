/*
 * Draws a red-by-default badge in the top-right corner of a canvas. It can also compose a drawable
 * and a badge into a new BitmapDrawable for a toolbar. The number is first turned into text, and
 * the text's length picks the shape. An empty text gives a plain dot sized from the badgeSize
 * attribute. One character gives a circle around the text, and two or more characters give a
 * pill-shaped rounded rectangle. Sizes and colors come from theme attributes, with fallback values
 * passed in. The optional shadow shifts the badge left so the shadow's offset stays inside the
 * bitmap.
 */
package com.zenlavan.chiyun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zenlavan.chiyun.R;

/**
 * 图标上显示角标的工具类
 */

public class BadgeUtils {
    /**
     * These are converted from dp to pixels once, when the class is loaded.
     */
    private static final int TEXT_PADDING       = CMScreenUtils.dp2px(2);   //文字的padding
    private static final int SHADOW_RADIUS      = CMScreenUtils.dp2px(2);   //阴影的半径
    private static final int SHADOW_DX          = CMScreenUtils.dp2px(1);   //阴影的水平偏移
    private static final int SHADOW_DY          = CMScreenUtils.dp2px(1.5f);   //阴影的垂直偏移
    private static final int SHADOW_COLOR       = Color.parseColor("#33000000");

    /**
     * 在drawable上增加Badge并转换成Image
     * @param context
     * @param source    原始图片
     * @param number    数字
     * @param isShow    是否显示阴影
     * @return
     */
    public static Drawable setBadgeForToolbarDrawable(Context context, Drawable source, int number, boolean isShow) {
        // The bitmap is at least 24dp by 32dp, or larger if the source is. For example, a
        // 24dp-square icon in a 24dp by 32dp bitmap is placed 4dp down, so it is centered.
        int w = Math.max(CMScreenUtils.dp2px(24), source.getIntrinsicWidth());
        int h = Math.max(CMScreenUtils.dp2px(32), source.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        source.setBounds((w - source.getIntrinsicWidth()) / 2, (h - source.getIntrinsicHeight()) / 2,
                (w - source.getIntrinsicWidth()) / 2 + source.getIntrinsicWidth(), (h - source.getIntrinsicHeight()) / 2 + source.getIntrinsicHeight());
        source.draw(canvas);
        // The badge is drawn after the source so it sits on top of the icon.
        drawBadge(context, canvas, number, isShow);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 绘制角标
     * @param context
     * @param canvas    image画布
     * @param number    数字
     * @param isShow    是否展示阴影
     */
    public static void drawBadge(Context context, Canvas canvas, int number, boolean isShow) {
        String text = getBadgeText(number);
        //创建文字画笔
        Paint textPaint = getBadgeTextPaint(context);
        //画笔背景
        Paint backPaint = getBadgeBackgroundPaint(context, isShow);
        //测量文字
        RectF textRect  = measureText(textPaint, text);
        //求出圆形角标半径
        float circleRadius = getBadgeCircleRadius(context, getBadgeText(number), textRect);

        //添加文字
        PointF pointF = new PointF();
        RectF cRect = new RectF();
        // The shadow is offset SHADOW_DX to the right, so the badge moves left by the same amount
        // to keep the shadow inside the bitmap.
        int shadowSpace = isShow ? SHADOW_DX : 0;

        if (!text.isEmpty() && text.length() != 1) {
            //2个及以上文字
            pointF.set(canvas.getWidth() - textRect.width() / 2 - TEXT_PADDING - shadowSpace, textRect.height() / 2 + TEXT_PADDING * 0.5f);

            cRect.left = pointF.x - (textRect.width() / 2 + TEXT_PADDING);
            cRect.top = pointF.y - (textRect.height() / 2 + TEXT_PADDING * 0.5f);
            cRect.right = pointF.x + (textRect.width() / 2 + TEXT_PADDING);
            cRect.bottom = pointF.y + (textRect.height() / 2 + TEXT_PADDING * 0.5f);

            float radius = cRect.height() / 2;
            canvas.drawRoundRect(cRect, radius, radius, backPaint);
        } else {
            // The circle touches the top edge and sits against the right edge, less the shadow
            // space. The int-cast bounds here serve only to place the text baseline.
            pointF.set(canvas.getWidth() - circleRadius - shadowSpace, circleRadius);

            cRect.left = pointF.x - (int)circleRadius;
            cRect.top = pointF.y  - (int)circleRadius;
            cRect.right = pointF.x + (int)circleRadius;
            cRect.bottom = pointF.y + (int)circleRadius;
            canvas.drawCircle(pointF.x, pointF.y, circleRadius, backPaint);
        }
        if (!text.isEmpty()) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Subtracting the font's top and bottom from the rect's top and bottom, then halving,
            // centers the glyphs vertically on the badge's middle.
            canvas.drawText(text, pointF.x, (cRect.bottom + cRect.top - fontMetrics.bottom - fontMetrics.top) / 2, textPaint);
        }
    }

    /**
     * 获取角标背景画笔
     * @param context
     * @return
     */
    private static Paint getBadgeBackgroundPaint(Context context, boolean isShow) {
        Paint backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(CMResourceUtils.resolveColor(context, R.attr.badgeColor, 0xffff0000));
        // A shadow radius of 0 removes the shadow layer, so isShow false gives a flat badge.
        backPaint.setShadowLayer(isShow ? SHADOW_RADIUS : 0, SHADOW_DX, SHADOW_DY, SHADOW_COLOR);
        return backPaint;
    }

    /**
     * 获取Badge的文本画笔
     * @param context
     * @return
     */
    private static Paint getBadgeTextPaint(Context context) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setFakeBoldText(true);
        // With SRC_IN the text keeps only pixels where the canvas is already opaque, which here
        // means the badge background drawn just before it.
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        textPaint.setTextSize(CMResourceUtils.resolveDimension(context, R.attr.badgeTextSize, CMScreenUtils.dp2px(10)));
        textPaint.setColor(CMResourceUtils.resolveColor(context, R.attr.badgeTextColor, 0xFFFFFFFF));
        // Center alignment makes drawText's x the text's horizontal center, matching pointF.x.
        textPaint.setTextAlign(Paint.Align.CENTER);
        return textPaint;
    }

    /**
     * 生成Badge文本
     * @param number    数字
     * @return
     */
    private static String getBadgeText(int number) {
        // Zero or negative gives "" (a dot), 7 gives "7", and 100 or more gives "99+".
        if (number <= 0) {
            return "";
        } else {
            if (number > 99) {
                return "99+";
            } else {
                return String.valueOf(number);
            }
        }
    }

    /**
     * 测量文本，生成Rect
     * @param textPaint
     * @param text
     * @return
     */
    private static RectF measureText(Paint textPaint, String text) {
        // Width is the advance width of the text and height is descent minus ascent; empty text
        // measures 0 by 0.
        RectF textRect = new RectF();
        //这里采用最简单的测法
        textRect.left = 0;
        textRect.top = 0;
        if (TextUtils.isEmpty(text)) {
            textRect.right = 0;
            textRect.bottom = 0;
        } else {
            textRect.right = textPaint.measureText(text);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            textRect.bottom = fm.descent - fm.ascent;
        }
        return textRect;
    }

    /**
     * 获取圆圈半径
     * @param context
     * @param text
     * @param textRect
     * @return
     */
    private static float getBadgeCircleRadius(Context context, String text, RectF textRect) {
        float circleRadius;
        // For example, a 1-character text measuring 6 wide and 14 high gets radius 7 +
        // TEXT_PADDING/2, so the circle fits the taller side. With no text, the radius is half the
        // badgeSize attribute, which falls back to 8dp and so gives a 4dp radius.
        if (text.isEmpty()) {
            //无文字时为小圆点
            circleRadius = CMResourceUtils.resolveDimension(context, R.attr.badgeSize,
                    CMScreenUtils.dp2px(8)) / 2.0f;
        } else {
            if (text.length() == 1) {
                circleRadius = textRect.height() > textRect.width() ? (textRect.height() / 2 + TEXT_PADDING * 0.5f)
                        : (textRect.width() / 2 + TEXT_PADDING * 0.5f);
            } else {
                circleRadius = textRect.height() / 2 + TEXT_PADDING * 0.5f;
            }
        }
        return circleRadius;
    }

}

package com.obravex.patternlock;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

/**
 * Implementations return resource ids. The auth screen treats any value of zero or below as unset
 * and falls back to its own layout or library colors. getTitleBar may return null.
 * getBackgroundRes may be a color or a drawable, since it goes to setBackgroundResource.
 */
public interface LockTheme {
    /**
     * 带透明度
     *
     * @return 在drawable目录下的颜色 R.color.xxx
     */
    @ColorRes
    int getThemeColor();

    /**
     * 带透明度
     *
     * @return 在drawable目录下的颜色 R.color.xxx
     */
    @ColorRes
    int getStatusBarColor();

    /**
     * 不需要透明度
     *
     * @return 在drawable目录下的图片或者颜色 R.color.xxx OR R.drawable.xxx
     */
    @ColorRes
    @DrawableRes
    int getBackgroundRes();

    /**
     * 自定义标题栏
     *
     * @return 返回自定义的标题栏
     */
    TitleBarView getTitleBar();

    /**
     * 带透明度,用于提示文本的颜色
     *
     * @return 在drawable目录下的颜色 R.color.xxx
     */
    @ColorRes
    int getTextTipColor();

    /**
     * 带透明度,用于错误提示文本的颜色
     *
     * @return 在drawable目录下的颜色 R.color.xxx
     */
    @ColorRes
    int getTextWarningColor();

    /**
     * 设置图案解锁的圆圈未选中状态背景
     *
     * @return 在drawable目录下的图片 R.drawable.xxx
     */
    @DrawableRes
    int getLocusCircleNormalDrawable();

    /**
     * 设置图案解锁的圆圈选中状态背景
     *
     * @return 在drawable目录下的图片 R.drawable.xxx
     */
    @DrawableRes
    int getLocusCircleSelectedDrawable();

    /**
     * 获取图案解锁错误状态的圆圈背景
     *
     * @return 错误状态圆圈背景
     */
    @DrawableRes
    int getLocusCircleErrorDrawable();

    /**
     * 不需要透明度
     *
     * @return 在drawable目录下的颜色 R.color.xxx
     */
    @ColorRes
    int getLocusLineColor();

    /**
     * 不需要透明度,图案锁验证失败后的颜色
     *
     * @return 在drawable目录下的颜色 R.color.xxx
     */
    @ColorRes
    int getLocusLineErrorColor();

    /**
     * 不需要透明度
     *
     * @return 在drawable目录下的图片资源 R.drawable.xxx
     */
    @DrawableRes
    int getBackIcon();
}

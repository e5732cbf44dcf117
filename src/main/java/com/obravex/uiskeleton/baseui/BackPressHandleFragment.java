package com.obravex.uiskeleton.baseui;

/**
 * Fragment 的 补充接口
 * 用于由宿主传递 android 的 backPress 事件，以接收 Fragment 是否有处理该事件
 */

public interface BackPressHandleFragment {

    /**
     * 返回 Fragment 是否有处理该事件
     */
    boolean onBackPressed();
}

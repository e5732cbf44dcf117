package com.obravex.apiservice.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * notice this dashboard:
 * 1. 每一个 dashboard 代表一个独立的 item，每一个 item 最终展示出来都有自己独立的UI，使用 {@link #createView(LayoutInflater, ViewGroup)} 返回
 * 2. 每一个dashboard 在创建的时候或者配置过程中都需要声明自己的 type 和优先级，type 表示这个 dashboard 的唯一性，优先级表示这个
 *  dashboard 在所有的 dashboard 中的重要程度，这两个信息都需要使用 {@link #initWithParam(int, boolean, String)} 来描述
 * 3. {@link #isTop()} 来创建一个置顶的 dashboard，这类 dashboard 会优先显示
 * 4. 使用 {@link #getBoardType()} 来标记这个 dashboard 的唯一性，这里并不限制 type，使用者只要需要通过自行赋值来完成 dashboard 的管理
 */
public interface DashBoard {
    /**
     * 配置这个dashboard的基本信息
     * 优先级：priority 代表这个 dashboard 的重要性，优先级高的会优先看见
     * 置顶：isTop：代表这个 dashboard 是否置顶，有些业务是置顶的
     * 类型：type：这个 dashboard 所在的业务分类，比如签到、日报报卡等
     */
    void initWithParam(int priority, boolean isTop, String Type);

    /**
     * @return 是否置顶
     */
    boolean isTop();

    /**
     * @return 当前 dashboard 所处的优先级
     * 越小代表优先级越高
     */
    int getPriority();

    /**
     * @return 标识 dashboard 类型
     */
    String getBoardType();

    /**
     * create this dashboard view
     */
    View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * @param isVisibleToUser 对用户是否可见
     */
    void setUserVisibleHint(boolean isVisibleToUser);

    /**
     * 生命周期函数
     */
    void onResume();

    /**
     * @see #onResume()
     */
    void onPause();

    /**
     * called when need refresh data
     */
    void invalidate();

    /**
     * call when view destroyed
     */
    void onViewDestroyed();

    /**
     * call when dashboard destroyed
     * should release resource when called
     */
    void onDestroyed();
}

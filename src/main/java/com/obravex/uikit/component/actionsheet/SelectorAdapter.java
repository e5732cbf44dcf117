package com.obravex.uikit.component.actionsheet;

/**
 * Data source for a multi-level picker. Levels are numbered from 0, and an index is a position
 * within a level's current list. shouldChangeItem tells whether that list must be reloaded after
 * another level changes.
 */
public interface SelectorAdapter {
    /**
     * 获取指定层级中的指定项内容
     *
     * @param level 层级索引
     * @param index 项索引
     * @return 返回指定层级中的指定项
     */
    String getData(int level, int index);

    /**
     * 获取指定层级中的数据数量
     *
     * @param level 层级索引
     * @return 指定层级中的数据数量
     */
    int getDataCount(int level);

    /**
     * 获取指定层级中的当前选中项索引
     *
     * @return 返回指定层级中索引位置
     */
    int getSelectIndex(int level);

    /**
     * 获取选中项的索引数组
     *
     * @return 所有层级的选中项索引
     */
    int[] getSelectIndex();

    /**
     * 设置指定层级的当前选中项索引
     *
     * @param level 层级索引
     * @param index 项索引
     */
    void setSelectIndex(int level, int index);

    /**
     * 获取选中项
     *
     * @param level 层级索引
     * @return 指定层级中的当前选中项
     */
    String getSelectValue(int level);

    /**
     * 获取选中项
     *
     * @return 所有层级的选中项
     */
    String[] getSelectValues();

    /**
     * 获取最大层级数量
     *
     * @return 最大层级数量
     */
    int getMaxLevel();

    /**
     * 指定层级中的数据是否应该刷新
     *
     * @param level 层级索引
     * @return true:数据更新;false:没有更新
     */
    boolean shouldChangeItem(int level);

    /**
     * 获取指定层级的默认选项索引
     *
     * @param level 层级索引
     * @return 该层级的默认选项索引
     */
    int getDefaultSelectIndex(int level);
}

package com.dorraren.tobmobile.activity;

/**
 * 条目点击监听
 */
public interface OnWheelClickedListener {
    /**
     * 监听事件
     * @param wheel the wheel view
     * @param itemIndex the item index
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}

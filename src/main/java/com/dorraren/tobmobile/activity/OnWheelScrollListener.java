/*
 * Callbacks a WheelView uses to report when scrolling starts and finishes.
 */
package com.dorraren.tobmobile.activity;

/**
 *滚动监听
 */
public interface OnWheelScrollListener {
    
    void onScrollingStarted(WheelView wheel);
    
   
    void onScrollingFinished(WheelView wheel);
}

/*
 * Stand-in for AndroidSwipeLayout's com.daimajia.swipe.SimpleSwipeListener (daimajia), which Maven Central does not
 * serve: own code written for this project from its caller (ui.tab.adapter.LvGspAdapter). An empty listener whose
 * methods a caller overrides; SwipeLayout calls onStartOpen before it opens and onStartClose before it closes.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener {

    public void onStartOpen(SwipeLayout layout) {
    }

    public void onStartClose(SwipeLayout layout) {
    }
}

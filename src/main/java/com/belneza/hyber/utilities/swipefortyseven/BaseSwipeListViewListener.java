/*
 * Implements every SwipeListViewListener callback as a no-op. SwipeListView uses an instance as
 * its default listener, so it can fire callbacks without null checks, and a subclass reacts only
 * to the ones it overrides.
 */
package com.belneza.hyber.utilities.swipefortyseven;

/**
 * SwipeListViewListener with empty bodies, so a listener overrides only what it needs.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

    /**
     * As SwipeListView reports it, progress runs from 0 with the row closed to 1 with it fully
     * open.
     */
    @Override
    public void onMove(int position, float progress) {
    }

    @Override
    public void onOpened(int position, boolean toRight) {
    }

    /**
     * SwipeListView passes action 0 and right false, since its rows only slide left.
     */
    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    /**
     * SwipeListView fires this both when a drag settles closed and from closeAnimate, in each case
     * with fromRight false.
     */
    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onStartClose(int position, boolean openedLeft) {
    }

    /**
     * SwipeListView reports the tap with the adapter position of the tapped front view.
     */
    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onLastListItem() {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceEnded() {
    }

    /**
     * -1 keeps the list's default swipe mode.
     */
    @Override
    public int onChangeSwipeMode(int position) {
        return -1;
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }
}

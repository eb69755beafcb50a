package com.belneza.hyber.utilities.swipefortyseven;

/**
 * Callback contract for swipe list rows; every position argument is the index of the row within
 * the list.
 */
public interface SwipeListViewListener {

    /**
     * 每次swipe总是调用 <br>
     * Called every time a the swipe event happens
     * @param position position of the view that the swipe happened
     * @param progress progress of the swipe state between 0 and 1 <br>
     *                 0 value means no swiping <br>
     *                 0.5 value means middle position <br>
     *                 1 value means full swiped view state
     */
	void onMove(int position, float progress);

    /**
     * 当视图被打开是调用<br>
     * Called when the view is open
     * @param position position of the view in the list that was open
     * @param toRight the button that begun the event.
     *                If it was false started to left right button
     *                and if it was true then left button
     */
    void onOpened(int position, boolean toRight);

    /**
     * 当打开开始调用<br>
     * Called when open action start
     * @param position position of the view in the list that was open
     * @param action indicator of what action to the list item
     * @param right indicator of what button was touched to the list item
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * 当视图关闭时调用<br>
     * Called when the view is closed
     * @param position position of the view in the list that was close
     * @param fromRight the button that begun the event.
     *                If it was false started to left right button
     *                and if it was true then left button
     */
    void onClosed(int position, boolean fromRight);

    /**
     * 当关闭事件开始时调用<br>
     * Called when closing action start
     * @param position position of the view in the list that was open
     * @param openedLeft indicates to closing action is from left button opened
     */
    void onStartClose(int position, boolean openedLeft);

    /**
     * Called when user clicks on closed front item
     * @param position of the closed front item
     */
    void onClickFrontView(int position);

    /**
     * Called when user clicks on opened back
     * @param position of the opened back
     */
    void onClickBackView(int position);

    /**
     * Called when the list contents change.
     */
    void onListChanged();

    /**
     * Called when the last list item is reached.
     */
    void onLastListItem();

	/**
	 * Called when the first list item is reached.
	 */
	void onFirstListItem();

    /**
     * 当用户间选择在列表项目的模式状态改变时调用 <br>
     * Called when the user choice change the selected items when the mode is choice multiple
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * 当用户开始时调用选择事件。模式选择多个时<br>
     * Called when the user start choice event. Mode CHOICE_MODE_MULTIPLE
     */
    void onChoiceStarted();

    /**
     * Called when the user end choice event. Mode CHOICE_MODE_MULTIPLE
     */
    void onChoiceEnded();

    /**
     * Returns the swipe mode to use for the given position, allowing swiping to differ per row.
     */
    int onChangeSwipeMode(int position);

    /**
     * Called when the user want dismiss one or many items
     * @param reverseSortedPositions Positions to dismiss
     */
    void onDismiss(int[] reverseSortedPositions);

}

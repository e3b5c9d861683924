/*
 * Stand-in for the LoopView wheel library (com.weigan.loopview), which Maven Central does not
 * serve. Written from its callers in this project; only the members they use.
 */
package com.weigan.loopview;

public interface OnItemScrollListener {
    /** scrollState 1 when a drag starts, 0 when the wheel settles. */
    void onItemScrollStateChanged(LoopView loopView, int scrollState, int fromIndex, int velocity, int relativeDistance);

    /** Called while dragging: offset in pixels from the selected item's rest position. */
    void onItemScrolling(LoopView loopView, int verticalOffset, int position, int top);
}

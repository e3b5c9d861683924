/*
 * Stand-in for the LoopView wheel library (com.weigan.loopview), which Maven Central does not
 * serve. Written from its callers in this project; only the members they use.
 */
package com.weigan.loopview;

public interface OnItemSelectedListener {
    /** The wheel settled on a new item after a touch or a fling. */
    void onItemSelected(int index);
}

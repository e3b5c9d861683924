/*
 * Holds an op code and a destination text for a navigation request; both setters store what they
 * are given, with no check on the op value.
 */
package com.jieli.jlAI.bean;

/**
 * 导航请求：op 为 1 导航到目的地，0 结束导航
 */
public class NavigationBean {
    private int op;
    private String targetLocation;

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public String getTargetLocation() {
        return targetLocation;
    }

    public void setTargetLocation(String targetLocation) {
        this.targetLocation = targetLocation;
    }
}

/*
 * Exposes one boolean switch as a getter and setter pair for implementers to store.
 */
package com.jieli.jlAI.interfaces;

/**
 * 功能开关配置
 */
public interface IEnableConfigFunc {

    boolean isNaviEnable();

    void setNaviEnable(boolean enable);
}

/*
 * Lets an engine take in and hand back its Config parameter set.
 */
package com.jieli.jlAI.interfaces;

/**
 * 参数配置
 */
public interface ParamConfigAction {

    void setParams(Config config);

    Config getParams();
}

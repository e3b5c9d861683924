/*
 * Implements WakeupAction and ParamConfigAction with empty bodies: every method does nothing, and
 * getParams returns null.
 */
package com.jieli.jlAI.impl.ifly;

import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.ParamConfigAction;
import com.jieli.jlAI.interfaces.wakeup.WakeupAction;

public class IflyWakeupActionImpl implements WakeupAction, ParamConfigAction {
    @Override
    public void cancel() {

    }

    @Override
    public void release() {

    }

    @Override
    public void enableWakeup() {

    }

    @Override
    public void disableWakeup() {

    }

    @Override
    public void setParams(Config params) {

    }

    @Override
    public Config getParams() {
        return null;
    }
}

/*
 * Logs a device id in on a worker thread through Analysis.login. On success the same id is passed
 * back to the listener. A false return is reported as the device-id auth error, an exception as
 * its hash code plus its message, and a null Analysis as a parameter error.
 */
package com.jieli.jl_ai_oldtree.task;

import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jl_ai_oldtree.util.OldTreeCode;
import com.valdelix.talk.Analysis;

public class AuthDeviceTask extends Thread {
    private Analysis  mAnalysis;

    private IDataListener<String> listener;

    private String deviceId;



    public AuthDeviceTask(Analysis analysis,String deviceId,IDataListener<String> listener) {
        this.mAnalysis = analysis;
        this.deviceId = deviceId;
        this.listener = listener;

    }

    @Override
    public void run() {


        if(null != mAnalysis){
            try {
               // Blocking call. Only its boolean result decides between success and the auth
               // error.
               boolean ret = mAnalysis.login(deviceId);
                if(ret){
                    if(null != listener)
                        listener.onSuccess(deviceId);
                }else{
                    notifyErrorEvent(OldTreeCode.CODE_AUTH_DEVICEID_ERROR,OldTreeCode.translateCode(OldTreeCode.CODE_AUTH_DEVICEID_ERROR));
                }

            }catch (Exception e){
                e.printStackTrace();
                // The error code is the exception's hash code, not an OldTreeCode value, so
                // callers cannot switch on it.
                notifyErrorEvent(e.hashCode(),e.getMessage());
            }
        }else{
            notifyErrorEvent(OldTreeCode.CODE_PARAMS_ERROR,OldTreeCode.translateCode(OldTreeCode.CODE_PARAMS_ERROR));
        }



    }


    private void notifyErrorEvent(int errCode, String msg) {
        if (listener != null)
            listener.onError(errCode, msg);
    }
}

/*
 * Requests speech synthesis for a text on a worker thread. Analysis.tts returns a url string,
 * which is packed into a TtsResult together with the request id and the original text. The id goes
 * back on both success and error, so a caller with several requests in flight can match each reply
 * to its request.
 */
package com.jieli.jl_ai_oldtree.task;

import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jl_ai_oldtree.bean.TtsResult;
import com.jieli.jl_ai_oldtree.util.OldTreeCode;
import com.valdelix.talk.Analysis;

public class TtsSynthesizeTask extends Thread {


    private Analysis  mAnalysis;

    private IDataListener<TtsResult> listener;

    private String text;

    private  String id;

    public TtsSynthesizeTask(Analysis analysis,String text,String id, IDataListener<TtsResult> listener){

        this.mAnalysis = analysis;
        this.text = text;
        this.id = id;
        this.listener = listener;

    }

    @Override
    public void run() {


        if(null != mAnalysis){
            try {
                // A null or empty url counts as a synthesis failure and is reported with the TTS
                // sync error message.
                String ttsUrl = mAnalysis.tts(text);
                if(ttsUrl != null && ttsUrl.length()>0) {
                    TtsResult ttsResult = new TtsResult();
                    ttsResult.setId(id);
                    ttsResult.setTtsUrl(ttsUrl);
                    ttsResult.setValue(text);
                    if (listener != null)
                        listener.onSuccess(ttsResult);
                }else{
                    notifyErrorEvent(id,OldTreeCode.translateCode(OldTreeCode.CODE_TTS_SYNC_ERROR));
                }
            }catch (Exception e){
                e.printStackTrace();
                // Only the exception's message is passed on, and it may be null; the code is still
                // derived from the id.
                notifyErrorEvent(id,e.getMessage());
            }
        }else{
            // A null Analysis gives the parameter-error message, with the id-based code as usual.
            notifyErrorEvent(id,OldTreeCode.translateCode(OldTreeCode.CODE_PARAMS_ERROR));
        }
    }

    // the task id is reported as the error code, or 0 if it is not a number
    private void notifyErrorEvent(String id, String msg) {
        if (listener != null) {
            int seq = 0;
            try {
                // "42" gives 42. A null or non-numeric id such as "abc" throws
                // NumberFormatException, which is caught, so seq stays 0.
                seq = Integer.valueOf(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onError(seq, msg);
        }
    }

}

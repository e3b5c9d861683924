/*
 * Runs one natural-language query on a worker thread: run passes the stored text to Analysis.ask
 * and hands the outcome to the listener, either as a NluResult that wraps the parsed answer or as
 * an error code with a message. All error reports go through notifyErrorEvent, so a null listener
 * drops the outcome without notice. The task does nothing until the caller starts the thread.
 */
package com.jieli.jl_ai_oldtree.task;

import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jl_ai_oldtree.util.OldTreeCode;
import com.valdelix.talk.Analysis;
import com.valdelix.talk.AnalysisResult;

public class AnalysisTask extends Thread {
    private IDataListener<NluResult<AnalysisResult>> listener;
    private Analysis mAnalysis;
    private String text;

    public AnalysisTask(Analysis analysis, String text, IDataListener<NluResult<AnalysisResult>> listener) {
        this.mAnalysis = analysis;
        this.text = text;
        this.listener = listener;
    }

    @Override
    public void run() {

        if(null != mAnalysis){
            try {
                // Blocking call on the worker thread. A null answer is treated as an analysis
                // error rather than as an empty success.
                AnalysisResult analysisResult =  mAnalysis.ask(text);
                if (analysisResult == null) {
                    notifyErrorEvent(OldTreeCode.CODE_ANALYSIS_ERROR,
                            OldTreeCode.translateCode(OldTreeCode.CODE_ANALYSIS_ERROR));
                } else {
                    NluResult<AnalysisResult> nluResult = new NluResult<>();
                    // The query text itself, not a server response, is stored in the original-json
                    // slot of the result.
                    nluResult.setOriginalJson(text);
                    nluResult.setParseResult(analysisResult);
                    if (listener != null)
                        listener.onSuccess(nluResult);
                }

            }catch (Exception e){
                e.printStackTrace();
                // The exception's hash code becomes the error code, so it never lines up with
                // OldTreeCode values, and the message may be null. An exception thrown by
                // listener.onSuccess also ends up here and is then reported through onError.
                notifyErrorEvent(e.hashCode(),e.getMessage());
            }
        }else{
            // A null Analysis is reported as a parameter error, and nothing is sent.
            notifyErrorEvent(OldTreeCode.CODE_PARAMS_ERROR,OldTreeCode.translateCode(OldTreeCode.CODE_PARAMS_ERROR));
        }
    }


    private void notifyErrorEvent(int errCode, String msg) {
        if (listener != null)
            listener.onError(errCode, msg);
    }
}

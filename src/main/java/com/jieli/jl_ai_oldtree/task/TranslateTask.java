/*
 * Translates a file from a source language to a target language on a worker thread with the static
 * Translate.translate. The constructor checks that the file exists and throws
 * IllegalArgumentException otherwise, so that failure reaches the constructing caller directly
 * rather than through the listener. run reports success only when the result carries a non-empty
 * source string.
 */
package com.jieli.jl_ai_oldtree.task;

import android.text.TextUtils;

import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jlAI.util.Debug;
import com.jieli.jl_ai_oldtree.util.OldTreeCode;
import com.valdelix.talk.Translate;
import com.valdelix.talk.TranslateResult;

import java.io.File;
import java.util.Date;

public class TranslateTask extends Thread {

    private static final String  TAG = "TranslateTask";

    private File file;
    private String source;
    private String target;

    private IDataListener<TranslateResult> listener;

    /**
     * @param filePath
     *      待翻译的文件路径，文件必须存在
     * @param source
     *      源语种
     * @param target
     *      目标语种
     * @param listener
     *      监听器
     */
    public TranslateTask(String filePath,  String source,  String target, IDataListener<TranslateResult> listener) {


        // The file's existence is checked only here, at construction, not again when run starts.
        this.file = new File(filePath);
        if(!file.exists()){
            throw new IllegalArgumentException("filePath:非法参数参数");
        }

        this.source = source;
        this.target = target;
        this.listener = listener;
    }

    @Override
    public void run() {
        Debug.e(TAG,"----------------translate  begin----------");
        long begin = new Date().getTime();
        TranslateResult translateResult=  Translate.translate(file,source,target);
        Debug.e(TAG,"----------------translate  take time----------"+(new Date().getTime()-begin));
        // Only the recognised source text is checked. An empty target string still counts as
        // success.
        if(translateResult == null || TextUtils.isEmpty(translateResult.getSourceString())){
            notifyErrorEvent(OldTreeCode.CODE_TRANSLATE_ERROR, OldTreeCode.translateCode(OldTreeCode.CODE_TRANSLATE_ERROR));
        }else{
            if(listener != null)
                listener.onSuccess(translateResult);
        }

    }


    private void notifyErrorEvent(int errCode, String msg) {
        if (listener != null)
            listener.onError(errCode, msg);
    }

}

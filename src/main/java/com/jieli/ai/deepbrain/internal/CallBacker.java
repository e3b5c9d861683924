/*
 * Acts as one SpeechAiListener that fans every callback out to all registered listeners by posting
 * one Runnable per listener to a main-thread Handler. Each override wraps the matching listener
 * call in an Action and passes it to doWork, which loops over the current listener list. Delivery
 * is asynchronous: the caller returns before any listener runs, and listeners are called in
 * registration order.
 */
package com.jieli.ai.deepbrain.internal;

import android.os.Handler;
import android.os.Looper;

import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.SpeechAiListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供封装的回调机制
 * 将回调转发到主线程上的所有已注册监听器
 */
public class CallBacker implements SpeechAiListener {

    /**
     * Registration order is the delivery order. Duplicates are allowed, so a listener added twice
     * is called twice per event.
     */
    private List<SpeechAiListener> userListeners;
    private Handler mMainHandler;

    public CallBacker() {
        userListeners = new ArrayList<>();
        // Bound to the main looper, so posted work runs on the UI thread whichever thread raised
        // the callback.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * ArrayList.add always returns true, and no duplicate or null check is made.
     */
    public boolean registerSpeechAiListener(SpeechAiListener userListener) {
        return userListeners.add(userListener);
    }

    /**
     * remove deletes only the first occurrence, so a listener registered twice still gets events
     * after one unregister call. Returns false if the listener was never registered.
     */
    public boolean unregisterSpeechAiListener(SpeechAiListener userListener) {
        if (userListeners.contains(userListener)) {
            userListeners.remove(userListener);
            return true;
        }
        return false;
    }

    /**
     * Represents one listener call, so that doWork can apply it to each listener without a
     * separate loop in every callback.
     */
    private interface Action {
        void action(SpeechAiListener listener);
    }

    /**
     * The loop runs on the calling thread over the live list, and only the listener call is
     * deferred. A listener removed after posting still receives events that were already posted to
     * it.
     */
    private void doWork(final Action action) {
        for (final SpeechAiListener l : userListeners) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the main thread, using the listener captured when the Runnable
                    // was posted.
                    action.action(l);
                }
            });
        }
    }

    @Override
    public void changeAsrStatus(final int status) {
        // Parameters are final because the anonymous Action reads them on the main thread after
        // this method has returned.
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.changeAsrStatus(status);
            }
        });
    }

    @Override
    public void onAsrResult(final String asrText) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onAsrResult(asrText);
            }
        });
    }

    @Override
    public void onAsrFinishError(final AISpeechError asrError) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onAsrFinishError(asrError);
            }
        });
    }

    @Override
    public void onAsrVolume(final int volumePercent, final int volume) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onAsrVolume(volumePercent, volume);
            }
        });
    }

    /**
     * The array reference is captured, not copied, and each listener gets the same array together
     * with offset and length.
     */
    @Override
    public void onAsrAudio(final byte[] data, final int offset, final int length) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onAsrAudio(data, offset, length);
            }
        });
    }


    /**
     * Every listener receives the same NluResult instance.
     */
    @Override
    public void handlerNluResult(final NluResult nluResult) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.handlerNluResult(nluResult);
            }
        });
    }

    @Override
    public void onSpeechAiResult(final SpeechAiResult result) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onSpeechAiResult(result);
            }
        });
    }

    @Override
    public void onWakeUpSuccess(final String word) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onWakeUpSuccess(word);
            }
        });
    }

    @Override
    public void onWakeUpStop() {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onWakeUpStop();
            }
        });
    }

    @Override
    public void onWakeUpError(final AISpeechError error) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onWakeUpError(error);
            }
        });
    }

    /**
     * As in onAsrAudio, all listeners share the captured array reference.
     */
    @Override
    public void onWakeUpAudio(final byte[] data, final int offset, final int length) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onWakeUpAudio(data, offset, length);
            }
        });
    }

    @Override
    public void onSynthesizeStatus(final int status, final String utteranceId) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onSynthesizeStatus(status, utteranceId);
            }
        });
    }

    /**
     * The pcm array reference is shared by every listener in the same way as the audio buffers.
     */
    @Override
    public void onSynthesizeProgress(final String utteranceId, final byte[] pcm, final int progress) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onSynthesizeProgress(utteranceId, pcm, progress);
            }
        });
    }

    @Override
    public void onSpeechStatus(final int status, final String utteranceId) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onSpeechStatus(status, utteranceId);
            }
        });
    }

    @Override
    public void onSpeechProgress(final String utteranceId, final int progress) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onSpeechProgress(utteranceId, progress);
            }
        });
    }

    @Override
    public void onSpeechError(final String utteranceId, final AISpeechError error) {
        doWork(new Action() {
            @Override
            public void action(SpeechAiListener listener) {
                listener.onSpeechError(utteranceId, error);
            }
        });
    }

}

/*
 * Handles parsed voice-assistant results by turning each AnalysisResult into a SpeechAiResult for
 * the caller's listener. A result carrying an album id is finished on a single background thread
 * that fetches the album list. Other results are built on the calling thread as a one-track album,
 * as a raw instruction, or as an alarm add, cancel or view stored through the shared
 * AlarmDBManager. At construction and after every alarm operation, checkAlarmList re-reads future
 * alarms and starts or stops the AlarmTaskManager timer to match. release shuts down the executor,
 * then the timer, then the database.
 */
package com.jieli.jl_ai_oldtree.impl;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.CodeUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jl_ai_oldtree.SpeechAiManager;
import com.jieli.jl_ai_oldtree.bean.AlarmEvent;
import com.jieli.jl_ai_oldtree.database.AlarmDBManager;
import com.jieli.jl_ai_oldtree.task.GetOldTreeMusicList;
import com.jieli.jl_ai_oldtree.util.AlarmTaskManager;
import com.jieli.jl_ai_oldtree.util.DescUtil;
import com.jieli.jl_ai_oldtree.util.ImplUtil;
import com.jieli.jl_ai_oldtree.util.TimeFormat;
import com.valdelix.talk.AnalysisResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultImpl implements INluHandler<DomainResult> {
    /**
     * This is a single-thread executor, so album fetches run one at a time in submission order;
     * release shuts it down and nulls it.
     */
    private ExecutorService mThreadPoolService;

    private AlarmDBManager alarmDBManager;//闹钟数据库管理者
    private AlarmTaskManager alarmTaskManager;//闹钟任务管理者
    /**
     * Holds the last result of checkAlarmList: the alarms from now on, or null when there are
     * none.
     */
    private ArrayList<AlarmEvent> eventList;//闹钟任务集合

    public DefaultImpl(Context context) {
        alarmDBManager = AlarmDBManager.getInstance(context);
        alarmTaskManager = new AlarmTaskManager(context);
        mThreadPoolService = Executors.newSingleThreadExecutor();
        // Runs once at construction so that the timer reflects alarms already stored before any
        // request arrives.
        checkAlarmList();
    }

    @Override
    public void onHandler(DomainResult result, HandlerResultListener listener) {
        final SpeechAiResult aiResult = new SpeechAiResult();

        // Anything other than an AnalysisResult payload, including a null result, falls to the
        // final else, which reports a network error with result 0 and type 2.
        if (null != result && (result.getObject() instanceof AnalysisResult)) {
            final AnalysisResult analysisResult = (AnalysisResult) result.getObject();
            final String talk = analysisResult.getTalkValue();//回复文本
            final String albumId = analysisResult.getAlbumId();//专辑ID

            Debug.i("zzc", "Field : " + analysisResult.getField() + " ,Intention : " + analysisResult.getIntention()
                    + " ,SongName : " + analysisResult.getSongName() + " ,AlbumId : "
                    + analysisResult.getAlbumId() + " ,Author : " + analysisResult.getSongAuthor()
                    + " ,TalkValue : " + analysisResult.getTalkValue() + " ,playUrl : "
                    + analysisResult.getSongUrl() + " ,getIntentionParam1 : "
                    + analysisResult.getIntentionParam1() + " ,getIntentionParam2 : "
                    + analysisResult.getIntentionParam2() + " ,getAskValue : "
                    + analysisResult.getAskValue());

            // Result 1 and type 3 mark a parsed reply; the alarm helpers may later reset the
            // result to 0 on failure.
            aiResult.setResult(1);
            aiResult.setType(3);

            final Instruction instruction = ImplUtil.covertInstruction(analysisResult);
            if (instruction != null) {
                aiResult.setInstruction(instruction);
            }
            String outTalk = talk;
            // Fallback text when there is no reply: OPERATION_DESC if an instruction was recognised,
            // otherwise DEFAULT_ERR_DESC. The alarm helpers blank an OPERATION_DESC message so that only
            // their own tip is output.
            if (TextUtils.isEmpty(outTalk)) {
                if (instruction != null) {
                    outTalk = DescUtil.getInstance().getDesc(DescUtil.OPERATION_DESC);
                } else {
                    outTalk = DescUtil.getInstance().getDesc(DescUtil.DEFAULT_ERR_DESC);
                }
            }
            aiResult.setMessage(outTalk);
            // A non-empty album id sends the work to the executor, and the listener is then called
            // from the fetch callback rather than from this method.
            if (!TextUtils.isEmpty(albumId)) {//老树音频数据
                if (mThreadPoolService != null && !mThreadPoolService.isShutdown()) {
                    mThreadPoolService.submit(new GetOldTreeMusicList(SpeechAiManager.mAnalysis, analysisResult, new IDataListener<JL_Album>() {
                        @Override
                        public void onSuccess(JL_Album album) {
                            aiResult.setObject(album);
                            listener.onResult(aiResult);
                        }

                        // On a failed album fetch, the single track described by the analysis
                        // result, if it converts, becomes a one-item album named after its album
                        // field; the listener is called either way.
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Debug.w("zzc", "-GetOldTreeMusicList- code : " + errorCode + " ,message : " + errorMsg);
                            JL_Music music = ImplUtil.covertJL_Music(analysisResult);//获取音频
                            if (music != null) {//音频构建专辑
                                JL_Album album = new JL_Album();
                                album.setName(music.getAlbum());
                                ArrayList<JL_Music> musicList = new ArrayList<>();
                                musicList.add(music);
                                album.setMusicList(musicList);
                                aiResult.setObject(album);
                            }
                            listener.onResult(aiResult);
                        }
                    }));
                }
            } else {
                // Without an album id, a track that converts takes priority over any instruction:
                // it is wrapped in a one-item album, and the instruction branch is skipped.
                JL_Music music = ImplUtil.covertJL_Music(analysisResult);//获取音频
                if (music != null) {//音频构建专辑
                    JL_Album album = new JL_Album();
                    album.setName(music.getAlbum());
                    ArrayList<JL_Music> musicList = new ArrayList<>();
                    musicList.add(music);
                    album.setMusicList(musicList);
                    aiResult.setObject(album);
                } else {//处理命令
                    if (instruction != null) {
                        String eventText;//事件
                        String timeText;//时间
                        int operate = instruction.getCode();
                        // Codes 53, 54 and 55 are the alarm view, add and cancel operations
                        // handled below; any other instruction is passed back with the raw
                        // analysis result as its object.
                        if (operate != 54 && operate != 55 && operate != 53)
                            aiResult.setObject(analysisResult);
                        else {
                            eventText = analysisResult.getIntentionParam1();
                            timeText = analysisResult.getIntentionParam2();
                            Debug.i("zzc", "-->op: " + operate + " ,targetTime : " + timeText + " ,event : " + eventText);
                            switch (operate) {
                                case 54://添加事件
                                    AlarmEvent alarm = new AlarmEvent().setEvent(eventText);
                                    // timeText is the time, parsed as yyyyMMddHHmmss. eventText is
                                    // the event text.
                                    long alarmTime = TimeFormat.getDateMillTime(timeText, TimeFormat.yyyyMMddHHmmss);
                                    alarm.setDate(alarmTime);
                                    insertAlarm(alarm, outTalk, aiResult);
                                    break;
                                case 55://取消事件
                                    // Both bounds come from the same time text, so removeFrom
                                    // equals removeTo and queryAlarmTab takes its equal-bounds
                                    // branch: every alarm at or after that time is deleted, not
                                    // just the ones at it.
                                    long removeFrom = TimeFormat.getDateMillTime(timeText, TimeFormat.yyyyMMddHHmmss);
                                    long removeTo = TimeFormat.getDateMillTime(timeText, TimeFormat.yyyyMMddHHmmss);
                                    removeAlarms(removeFrom, removeTo, outTalk, aiResult);
                                    break;
                                case 53://查看事件
                                    // As with cancel, the equal bounds make this list every alarm
                                    // from the parsed time onward.
                                    long viewFrom = TimeFormat.getDateMillTime(timeText, TimeFormat.yyyyMMddHHmmss);
                                    long viewTo = TimeFormat.getDateMillTime(timeText, TimeFormat.yyyyMMddHHmmss);
                                    viewAlarmList(viewFrom, viewTo, outTalk, aiResult);
                                    break;
                            }
                            // Refreshes the timer after the database change, so the timer starts
                            // when the first future alarm appears and stops when the last one is
                            // removed.
                            checkAlarmList();
                        }
                    } else {
                        aiResult.setObject(analysisResult);
                    }
                    listener.onResult(aiResult);
                }
            }
        } else {
            aiResult.setResult(0);
            aiResult.setType(2);
            aiResult.setCode(CodeUtil.CODE_NETWORK_ERROR);
            aiResult.setMessage(DescUtil.getInstance().getDesc(DescUtil.DEFAULT_ERR_DESC));
            listener.onResult(aiResult);
        }
    }

    private void viewAlarmList(long dateStart, long dateEnd, String msg, final SpeechAiResult result) {
        // queryAlarmList returns null for an empty range, so finding no match is reported as
        // CODE_NONE_SEARCH_ALARM with result 0 and the object left unset.
        List<AlarmEvent> events = alarmDBManager.queryAlarmList(dateStart, dateEnd);
        if (events != null) {
            String outMsg = msg;
            if (DescUtil.getInstance().getDesc(DescUtil.OPERATION_DESC).equals(outMsg)) {
                outMsg = "";
            }
            result.setResult(1);
            // On success, the message is built by ImplUtil.getOutput from the reply text and the
            // VIEW_ALARM_LIST description, and the found events become the result object.
            result.setMessage(ImplUtil.getOutput(outMsg, DescUtil.getInstance().getDesc(DescUtil.VIEW_ALARM_LIST)));
            result.setObject(events);
        } else {
            result.setResult(0);
            result.setCode(CodeUtil.CODE_NONE_SEARCH_ALARM);
            result.setMessage(CodeUtil.translateCode(CodeUtil.CODE_NONE_SEARCH_ALARM));
        }
    }

    private void insertAlarm(AlarmEvent alarm, String msg, final SpeechAiResult result) {
        try {
            String outMsg = msg;
            if (DescUtil.getInstance().getDesc(DescUtil.OPERATION_DESC).equals(outMsg)) {
                outMsg = "";
            }
            // The insert runs before the message is built, so the success tip is set only after
            // insertAlarm returns without throwing.
            alarmDBManager.insertAlarm(alarm);
            result.setResult(1);
            // The tip is filled with the alarm time formatted by TimeFormat.formatYMDHMS and with
            // the event text, then combined with the reply by ImplUtil.getOutput.
            result.setMessage(ImplUtil.getOutput(outMsg, getAddAlarmTip(TimeFormat.formatYMDHMS(alarm.getDate()), alarm.getEvent())));
            result.setObject(alarm);
        } catch (SQLException e) {
            e.printStackTrace();
            result.setResult(0);
            // The failure code is the exception's hash code, while the message text comes from
            // CODE_ALARM_FAILED instead.
            result.setCode(e.hashCode());
            result.setMessage(CodeUtil.translateCode(CodeUtil.CODE_ALARM_FAILED));
        }
    }

    private void removeAlarms(long dateStart, long dateEnd, String msg, final SpeechAiResult result) {
        // The matching rows are read first so that each can be deleted by id; an empty range
        // yields null and is reported as a delete failure with result 0.
        List<AlarmEvent> events = alarmDBManager.queryAlarmList(dateStart, dateEnd);
        if (events != null) {
            // Deletion stops at the first SQLException. Rows already deleted stay deleted, and the
            // result reports the failure as 60962.
            for (AlarmEvent alarm : events) {
                try {
                    alarmDBManager.deleteAlarm(alarm.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                    result.setResult(0);
                    result.setCode(CodeUtil.CODE_DELETE_ALARM_FAILED);
                    result.setMessage(CodeUtil.translateCode(CodeUtil.CODE_DELETE_ALARM_FAILED));
                    return;
                }
            }
            String outMsg = msg;
            if (DescUtil.getInstance().getDesc(DescUtil.OPERATION_DESC).equals(outMsg)) {
                outMsg = "";
            }
            result.setResult(1);
            result.setMessage(ImplUtil.getOutput(outMsg, DescUtil.getInstance().getDesc(DescUtil.DEL_ALARM_TIP)));
        } else {
            result.setResult(0);
            result.setCode(CodeUtil.CODE_DELETE_ALARM_FAILED);
            result.setMessage(CodeUtil.translateCode(CodeUtil.CODE_DELETE_ALARM_FAILED));
        }
    }

    private void checkAlarmList() {
        if (alarmDBManager != null) {
            // End time 0 selects every alarm dated from now onward; the cast holds because
            // queryAlarmList builds an ArrayList or returns null.
            eventList = (ArrayList<AlarmEvent>) alarmDBManager.queryAlarmList(Calendar.getInstance().getTimeInMillis(), 0);
            if (eventList != null) {
                startTimer();
            } else {
                stopTimer();
            }
        }
    }

    private void startTimer() {
        if (alarmTaskManager != null) {
            // Reached only when at least one future alarm exists; the arguments 60 * 1000 and 0
            // are passed to AlarmTaskManager as they stand.
            alarmTaskManager.startAlarmTask(60 * 1000, 0);
        }
    }

    private void stopTimer() {
        if (alarmTaskManager != null) {
            alarmTaskManager.stopAlarmTask();
        }
    }

    public void release() {
        if (mThreadPoolService != null) {
            // shutdownNow interrupts a running album fetch and drops any queued ones, so their
            // listeners may never be called.
            mThreadPoolService.shutdownNow();
            mThreadPoolService = null;
        }
        if (alarmTaskManager != null) {
            alarmTaskManager.release();
            alarmTaskManager = null;
        }
        if (alarmDBManager != null) {
            // closeDB also clears the AlarmDBManager singleton shared with any other user, so a
            // later getInstance opens a fresh database.
            alarmDBManager.closeDB();
            alarmDBManager = null;
        }
    }

    private String getAddAlarmTip(String date, String event) {
        // ADD_ALARM_TIP is formatted with the date and then the event only when it contains %s. A
        // format error leaves the template as it is.
        String result = DescUtil.getInstance().getDesc(DescUtil.ADD_ALARM_TIP);
        if (result != null && result.length() > 0) {
            if (result.contains("%s")) {
                try {
                    // String.format ignores surplus arguments, so a template with one %s receives
                    // only the date and drops the event; a third %s has no argument to match and
                    // ends in the exception branch.
                    result = String.format(result, date, event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}

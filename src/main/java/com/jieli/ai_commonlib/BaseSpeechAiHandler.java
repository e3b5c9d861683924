/*
 * Connects a speech AI engine to a Bluetooth device's voice input, to the phone's music player and
 * to the phone dialer. Voice data from the device goes through VoiceInteractionCallback into
 * SpeexHandler, whose onAsrStart starts recognition on a saved file and adds its path to AsrQueue.
 * The engine's SpeechAiListener callbacks then deliver the recognized text and a final result.
 * That result is stored in resultMap under a new sequence id, and its reply is spoken with that
 * id. When onSpeechStatus reports that the utterance ended, handlerAiResult runs the instruction.
 * isNeedResume is shared state recording music that this class paused for the dialogue, which
 * resumePlay later restores.
 */
package com.jieli.ai_commonlib;

import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jieli.ai_commonlib.bean.SpeechRecord;
import com.jieli.ai_commonlib.communicaion.AiRcspManager;
import com.jieli.ai_commonlib.communicaion.VoiceInteractionCallback;
import com.jieli.ai_commonlib.playcontrol.PlayControlImpl;
import com.jieli.ai_commonlib.receivers.AlarmBroadcastReceiver;
import com.jieli.ai_commonlib.utils.AsrQueue;
import com.jieli.ai_commonlib.utils.RecordUtil;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.component.Logcat;
import com.jieli.component.network.NetWorkUtil;
import com.jieli.component.utils.SystemUtil;
import com.jieli.component.utils.ToastUtil;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.IStatus;
import com.jieli.jl_phone.JL_Phone;
import com.lorvomex.smartbt.SmartBT;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseSpeechAiHandler implements SpeechAiListener, IStatus {
    /**
     * Delay in milliseconds before resumePlay runs after a reply or notice ends; it is posted on
     * mHandler so release can cancel it.
     */
    private static final int DELAY_TIME = 500;
    /**
     * Utterance id for alarm announcements: when speech with this id ends or fails, device input
     * is allowed again, and its end also schedules a delayed resume.
     */
    public static final int ALARM_SPEAK_ID = 233;
    /**
     * Utterance id for error notices: its end schedules a delayed resume but re-enables device
     * input only if lockDevice is set.
     */
    public static final int ERROR_NOTIFY_ID = 244;
    /**
     * Set only when pauseAudioPlay actually paused playing music. It is cleared by resumePlay, by
     * the player callbacks and by instructions that take over playback, so resumePlay only toggles
     * the player for a pause this class made.
     */
    private boolean isNeedResume;
    /**
     * Incremented before each use, so starting from 255 the first result is spoken with id "256";
     * release resets it.
     */
    private int speakSeq = 255;
    protected Handler mUIHandler;
    private boolean deviceSpeeching;//是否手表正在讲话
    /**
     * While true, the end or failure of any utterance calls allowDeviceInput and clears this flag.
     */
    private boolean lockDevice;
    private ISpeechAiFunc mISpeechAiFunc;
    /**
     * Holds each final AI result keyed by the utterance id its reply was spoken with; the entry is
     * removed when that utterance's end status arrives.
     */
    private Map<String, SpeechAiResult> resultMap;
    private static  String TAG="SpeechAiHandler";
    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    private JL_Phone mJl_phone;
    protected JL_MediaPlayer mJL_MusicPlayer;
    protected PlayControlImpl mPlayControl;
    protected String robotName;
    private SpeexStreamHandler mSpeexStreamHandler;
    private AiRcspManager mAiRcspManager;
    private AlarmBroadcastReceiver alarmReceiver;
    private SpeechRecord mSpeechRecord;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the constructor must
     * run on a thread that has one.
     */
    private Handler mHandler=new Handler();
    private SpeexHandler mSpeexHandler;
    public void setPlayControl(PlayControlImpl mPlayControl) {
        this.mPlayControl = mPlayControl;
    }

    /**
     * Wires both speex handlers to the listeners below, registers the voice callback with the
     * shared AiRcspManager and registers an alarm receiver. All of these are undone in release, so
     * each instance needs one matching release call.
     */
    public BaseSpeechAiHandler(ISpeechAiFunc mISpeechAiFunc, @NonNull String robotName) {
        this.mISpeechAiFunc = mISpeechAiFunc;
        resultMap = new HashMap<>();
        speakSeq=255;
        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(null);
        mSpeexStreamHandler =new SpeexStreamHandler();
        mSpeexStreamHandler.setOnSeexStreamHandlerListener(onSeexStreamHandlerListener);
        mSpeexHandler = new SpeexHandler();
        mSpeexHandler.setOnSeexHandlerListener(onSeexHandlerListener);
        mAiRcspManager=AiRcspManager.getInstance();
        mAiRcspManager.registerVoiceInteractionCallback(mVoiceInteractionCallback);
        alarmReceiver=new AlarmBroadcastReceiver(this);
        alarmReceiver.setName(robotName);
        this.robotName =robotName;
        // The receiver, given the robot name, listens for these two actions until release
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ai_speech_cmd_alarm_task_notify");
        filter.addAction("com.jieli.aimate.alarm_handler");
        CommonUtil.getContext().registerReceiver(alarmReceiver,filter);
        initJL_Phone();
    }

    public boolean isLockDevice() {
        return lockDevice;
    }

    public void setLockDevice(boolean lockDevice) {
        this.lockDevice = lockDevice;
    }

    public SpeexStreamHandler getSpeexStreamHandler() {
        return mSpeexStreamHandler;
    }

    private void initJL_Phone() {
        // A failure here is printed and swallowed, so construction continues without a phone
        // helper.
        try {
            mJl_phone = new JL_Phone(CommonUtil.getContext());
            mJl_phone.setPhoneListener(mJl_phoneListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must be given a non-null player before any instruction reaches handlerAiResult, which uses
     * it without a check; the callback registered here is unregistered in release.
     */
    public void setMediaPlayer(JL_MediaPlayer mediaPlayer) {
        this.mJL_MusicPlayer = mediaPlayer;
        this.mJL_MusicPlayer.registerMusicPlayerCallback(jl_mediaPlayerCallback);
    }

    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }

    /**
     * Called when recognition starts, on wake-up and when the device starts input. Music is paused
     * only if it is playing, and the pause is remembered, but TTS is stopped in every case.
     */
    public void pauseAudioPlay() {
        if (mJL_MusicPlayer!=null&&mJL_MusicPlayer.isPlaying()) {
            isNeedResume = true;
            mJL_MusicPlayer.pause();
        }
        if(mISpeechAiFunc!=null){
            mISpeechAiFunc.stopTts();
        }
    }

    /**
     * Uses playOrPause and relies on isNeedResume to know that the player is in the pause this
     * class set; the flag is cleared afterwards, so a repeated call does nothing.
     */
    public void resumePlay(){
        Logcat.e(TAG,"-------------------------resumePlay------------------");
        //手机播放的音乐
        if (isNeedResume) {
            if (mJL_MusicPlayer!=null) {
                mJL_MusicPlayer.playOrPause();
            }
            isNeedResume=false;
        }
    }

    public void speakText(String text) {
        speakText(0, text);
    }

    /**
     * Each non-empty text is added to history as a robot entry of type 1 before being spoken; null
     * or empty text is neither recorded nor spoken. An id of 0 or less is sent as an empty
     * utterance id, while for example id 256 is sent as "256" and matched to its stored result.
     */
    public void speakText(String text, int id,int showLogo) {
        if (!TextUtils.isEmpty(text)) {
            Logcat.i("zzc", "speak text : " + text + " ,seq = " + id);
            SpeechRecord record = new SpeechRecord();
            record.setType(1);
            record.setUserName(robotName);
            record.setText(text);
            record.setTime(Calendar.getInstance().getTimeInMillis());
            if(showLogo!=0){
                record.setShowLogo(true);
            }
            RecordUtil.addRecord(record);
            if (mISpeechAiFunc != null) {
                mISpeechAiFunc.speak(text, id > 0 ? String.valueOf(id) : "");
            }
        }
    }


    /**
     * Passes showLogo 0; speakText(String) calls this with id 0.
     */
    public void speakText(int id, String text) {
        speakText(text, id,0);
    }

    @Override
    public void changeAsrStatus(int status) {
        // Only statuses 1 and 3 pause playback and TTS; every other value is ignored.
        switch (status) {
            case 1:
            case 3:
                this.pauseAudioPlay();
                break;
        }
    }

    @Override
    public void onSynthesizeStatus(int status, String utteranceId) {
    }

    @Override
    public void onSynthesizeProgress(String utteranceId, byte[] audioData, int progress) {

    }

    @Override
    public void onAsrResult(String asrText) {
        Logcat.w(TAG,"-------------------onAsrResult-------------"+asrText);
        // The user's text is held here and added to history only when a final result arrives in
        // onSpeechAiResult; a newer recognition overwrites one not yet consumed.
        mSpeechRecord=new SpeechRecord();
        mSpeechRecord.setUserName("我");
        mSpeechRecord.setType(0);
        mSpeechRecord.setText(asrText);
        mSpeechRecord.setTime(Calendar.getInstance().getTimeInMillis());
    }


    @Override
    public void onAsrFinishError(AISpeechError asrError) {
        Logcat.w(TAG,"-------------------onAsrFinishError-------------");
        // Each failure consumes one queued recording, and the user is told only when no later
        // recording is pending. With no network the network message wins; otherwise an empty error
        // message gives the generic failure text, and any other error gives the sentence with
        // robotName.
        if (asrError != null) {
            asrError.getErrorCode();
            Logcat.w(TAG,"识别失败，" + asrError.toString());
            AsrQueue.getInstance().poll();
            if(AsrQueue.getInstance().isEmpty()){
                // The device is told that speech handling finished before the notice is spoken;
                // ERROR_NOTIFY_ID makes its end schedule a resume.
                mAiRcspManager.sendHandleSpeechFinishCmd(null);
                String msg = "对不起，"+robotName+"听不清楚你说什么";
                if (!NetWorkUtil.checkNetworkIsAvailable()) {
                    msg = "网络好像出了点问题，请检测网络";
                } else if (TextUtils.isEmpty(asrError.getErrorMessage())) {
                    msg = "语音识别失败";
                }
                speakText(ERROR_NOTIFY_ID,msg);
            }else{
                Logcat.w(TAG,"332 AsrQueue is not empty.");
            }
        }
    }

    @Override
    public void onAsrVolume(int volumePercent, int volume) {

    }

    @Override
    public void onAsrAudio(byte[] audioData, int offset, int length) {

    }

    @Override
    public void handlerNluResult(NluResult nluResult) { Logcat.i("zzc", " nluResult ok"); }

    /**
     * Each result consumes one queued recording, and only the result that empties the queue is
     * acted on. With two recordings queued, the first result leaves one entry and is only logged;
     * the second empties the queue and is processed.
     */
    @Override
    public void onSpeechAiResult(SpeechAiResult result) {
        Logcat.i(TAG, "SpeechAiResult result -->restlt" + (result != null ? result.toString() : ""));
        if (result != null) {
            if (result.getInstruction() != null) {
                Logcat.e(TAG, "  instruction=" + result.getInstruction().toString());
            }
            AsrQueue.getInstance().poll();
            if (AsrQueue.getInstance().isEmpty()) {
                speakSeq++;
                // Stored before speaking so onSpeechStatus can find the result when the reply with
                // the same id ends.
                resultMap.put(String.valueOf(speakSeq), result);
                String text = result.getMessage();
                if (mSpeechRecord != null) {
                    Logcat.e(TAG, "  add  ----addRecord--------" + mSpeechRecord.getText());
                    RecordUtil.addRecord(mSpeechRecord);
                    mSpeechRecord = null;
                }
                // The device is told that handling finished before the reply starts.
                mAiRcspManager.sendHandleSpeechFinishCmd(null);
                if (!TextUtils.isEmpty(text)) {
                    speakText(speakSeq, text);
                } else {
                    // Nothing to speak: the result is handled as if its speech had ended.
                    onSpeechStatus(8234, String.valueOf(speakSeq));
                }
            } else {
                Logcat.w(TAG, " 233 AsrQueue is not empty.");
            }
        }
    }

    @Override
    public void onWakeUpSuccess(String wakeupWord) {
        // The acknowledgement is spoken with id 0, so its end matches no stored result and, unless
        // lockDevice is set, triggers nothing.
        pauseAudioPlay();
        RecordUtil.addRecord( 0,"我",wakeupWord,Calendar.getInstance().getTimeInMillis());
        speakText("在");
    }

    @Override
    public void onWakeUpStop() {

    }

    @Override
    public void onWakeUpError(AISpeechError error) {

    }

    @Override
    public void onWakeUpAudio(byte[] audioData, int offset, int length) {

    }

    @Override
    public void onSpeechStatus(int status, String utteranceId) {
        // Only status 8234 is handled. utteranceId must be non-null here, because equals is called
        // on it.
        switch (status) {
            case 8234:
                if(utteranceId.equals(String.valueOf(ALARM_SPEAK_ID))||isLockDevice()){
                    //闹钟播报结束或设备被锁定时，恢复手表输入
                    mAiRcspManager.allowDeviceInput(null);
                    setLockDevice(false);
                }
                // Ids of AI results start at 256, so they never equal 233 or 244. Speech started
                // with id 0 carries an empty id and finds no entry here. The instruction of a
                // result runs only after its reply has finished speaking, or at once when the reply
                // is empty. Without an instruction, playback paused for the dialogue is resumed
                // 500 ms later.
                SpeechAiResult result = resultMap.get(utteranceId);
                if (result != null) {
                    if(result.getInstruction()!=null){
                        handlerAiResult(result);
                    }else{
                        if(mHandler!=null){
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resumePlay();
                                }
                            }, DELAY_TIME);
                        }
                    }
                    // Removed on both paths, so each stored result is acted on at most once.
                    resultMap.remove(utteranceId);
                } else {
                    // Among ids without a stored result, only the alarm and error ids lead to a
                    // delayed resume; any other, such as the wake-up acknowledgement, leaves
                    // paused music paused.
                    if(utteranceId.equals(String.valueOf(ALARM_SPEAK_ID))||utteranceId.equals(String.valueOf(ERROR_NOTIFY_ID))){
                        if(mHandler!=null) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resumePlay();
                                }
                            }, DELAY_TIME);
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void onSpeechProgress(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechError(String utteranceId, AISpeechError error) {
        // Failures with the alarm id, or while locked, only restore device input. Any other
        // failure is logged in history as a robot entry. No branch here resumes playback or runs a
        // stored result.
        if(utteranceId.equals(String.valueOf(BaseSpeechAiHandler.ALARM_SPEAK_ID))||isLockDevice()){
            Logcat.w("zzc", "send cmd : 0xa4 0x00");
            AiRcspManager.getInstance().allowDeviceInput(null);
            setLockDevice(false);
        }else{
            SpeechRecord record = new SpeechRecord();
            record.setType(1);
            record.setUserName(robotName);
            record.setText("语音播放失败");
            record.setTime(Calendar.getInstance().getTimeInMillis());
            RecordUtil.addRecord( record);
        }
    }


    /**
     * Resets the sequence, cancels pending delayed resumes, and undoes the registrations made in
     * the constructor and in setMediaPlayer; both speex handlers are released as well.
     */
    public void release() {
        speakSeq=255;
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mJL_MusicPlayer != null) {
            mJL_MusicPlayer.unregisterMusicPlayerCallback(jl_mediaPlayerCallback);
        }
        if(mAiRcspManager!=null){
            mAiRcspManager.unregisterVoiceInteractionCallback(mVoiceInteractionCallback);
        }
        mSpeexHandler.release();
        mSpeexStreamHandler.release();
        if(CommonUtil.getContext()!=null&&alarmReceiver!=null){
            CommonUtil.getContext().unregisterReceiver(alarmReceiver);
        }
    }

    /**
     * Playback starting or completing by any means clears isNeedResume, so a later resumePlay does
     * not toggle a player that is already playing or has finished.
     */
    private JL_MediaPlayerCallback jl_mediaPlayerCallback = new JL_MediaPlayerCallback() {


        @Override
        public void onMusicPlay() {
            super.onMusicPlay();
            if (isNeedResume) {
                isNeedResume = false;
            }
        }


        @Override
        public void onMusicCompletion() {
            super.onMusicCompletion();
            if (isNeedResume) {
                isNeedResume = false;
            }
        }

    };


    /**
     * Acts only on results whose getResult() is 1 and that carry an instruction; other results are
     * logged. Each case either returns after acting on the player, phone, volume or an app, or
     * breaks out of the switch into the music-list handling below. Codes with no case resume
     * paused playback.
     */
    protected void handlerAiResult(SpeechAiResult result) {
        if (result != null) {
            if (result.getResult() == 1) {
                Instruction instruction = result.getInstruction();
                if(instruction==null){
                    Logcat.e(TAG,"instruction is null--->"+result.getCode());
                    return;
                }
                switch (instruction.getCode()) {
                    case 0:
                        // An empty queue is first filled with the phone's music list; isNeedResume
                        // is cleared because the instruction now drives playback.
                        if (mJL_MusicPlayer.getData() == null || mJL_MusicPlayer.getData().size() < 1) {
                            mJL_MusicPlayer.setData(mJL_MusicPlayer.getPhoneMusicList());
                        }
                        isNeedResume = false;
                        mJL_MusicPlayer.play();
                        return;
                    case 1:
                    case 8:
                    case 10:
                        isNeedResume = false;
                        mJL_MusicPlayer.pause();
                        return;
                    case 3:
                    case 7:
                    case 12:
                        return;
                    case 4:
                        isNeedResume = false;
                        mJL_MusicPlayer.pause();
                        return;
                    // With at least two songs queued, code 5 plays the previous song and code 6
                    // the next, each recording the new title. With only one song queued, code 5
                    // skips both blocks and reaches the single-track case, which plays the first
                    // JL_Music of a non-empty result list or else breaks out.
                    case 5:
                        if (mJL_MusicPlayer.getData() != null && mJL_MusicPlayer.getData().size() >= 2) {
                            mJL_MusicPlayer.playPrev();
                            String msg = "播放歌曲:" + mJL_MusicPlayer.getCurrentMusicName();
                            RecordUtil.addRecord( 1,robotName, msg,Calendar.getInstance().getTimeInMillis());
                            return;
                        }
                        //歌曲不足两首时继续向下处理
                    case 6:
                        if (mJL_MusicPlayer.getData() != null && mJL_MusicPlayer.getData().size() >= 2) {
                            mJL_MusicPlayer.playNext();
                            String nextMsg = "播放歌曲:" + mJL_MusicPlayer.getCurrentMusicName();
                            RecordUtil.addRecord( 1,robotName, nextMsg,Calendar.getInstance().getTimeInMillis());
                            return;
                        }
                        //歌曲不足两首时继续向下处理
                    case 62:
                    case 63:
                    case 64:
                        if (result.getObject() != null && ((List<JL_Music>) result.getObject()).size() > 0) {
                            JL_Music musicBean = ((List<JL_Music>) result.getObject()).get(0);
                            Music music = new Music();
                            // The single track uses the current time in milliseconds as its id and
                            // is played at once, marked selected, with local value 2.
                            music.setId(new Date().getTime());
                            music.setTitle(musicBean.getTitle());
                            music.setUrl(musicBean.getUrl());
                            music.setLocal(2);
                            music.setSelected(true);
                            mJL_MusicPlayer.play(music);
                            isNeedResume = false;
                            return;
                        }
                        break;
                    //音量增大
                    case 19:
                        onSetVolumeUp();
                        resumePlay();
                        return;
                    //音量减小
                    case 20:
                        onSetVolumeDown();
                        resumePlay();
                        return;
                    case 26:
                    case 28:
                    case 29:
                    case 31:
                    case 32:
                    case 33:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                        // These codes skip straight to the music-list handling after the switch.
                        break;
                    case 56:
                        resumePlay();
                        return;
                    //电话
                    case 66:
                        // The call is placed from the instruction, and then paused music is
                        // resumed.
                        handlerPhoneCall(instruction);
                        resumePlay();
                        return;
                    case 73:
                        // The instruction object is used as the app name; if the launch fails, the
                        // failure is spoken with id 0.
                        boolean isOpen=SystemUtil.startAppByName(CommonUtil.getContext(),(String) instruction.getObject(),true,true);
                        if(!isOpen){
                            speakText(((String)instruction.getObject())+"打开失败",0,0);
                        }
                        return;
                    case 74:
                        // Speaks the instruction's text with showLogo 1, so its history record
                        // carries the logo.
                        speakText((String) instruction.getObject(),0,1);
                        return;
                    case 82:
                        resumePlay();
                        return;
                    case 83:
                    case 84:
                    case 85:
                    case 86:
                    case 87:
                        resumePlay();
                        return;
                        default:
                            resumePlay();
                            return;
                }
                //如果子类未处理，处理音乐播放
                if (!handlerMusicResult(result)) {
                    Logcat.e(TAG, "musics play 1-- >");
                    if (result.getObject() != null) {
                        List<Music> musics = new ArrayList<>();
                        List<JL_Music> musicBeans;
                        if (result.getObject() instanceof JL_Album) {
                            JL_Album jl_album = (JL_Album) result.getObject();
                            musicBeans = jl_album.getMusicList();
                        } else if (result.getObject() instanceof List) {
                            musicBeans = (List<JL_Music>) result.getObject();
                        } else {
                            resumePlay();
                            return;
                        }
                        //没有可播放的歌曲
                        if (musicBeans == null || musicBeans.isEmpty()) {
                            resumePlay();
                            return;
                        }

                        // Each JL_Music is copied into a Music with local value 1 and a numeric id
                        // parsed from its string id by ValueUtil.
                        for (int i = 0; i < musicBeans.size(); i++) {
                            Music music = new Music();
                            JL_Music musicBean = musicBeans.get(i);
                            music.setCoverUrl(musicBean.getCoverUrl());
                            music.setLocal(1);
                            music.setTitle(musicBean.getTitle());
                            music.setUrl(musicBean.getUrl());
                            music.setId(ValueUtil.stringNumToNum(musicBean.getId()));
                            music.setDuration(musicBean.getDuration());
                            music.setArtist(musicBean.getArtist());
                            music.setAlbum(musicBean.getAlbum());
                            musics.add(music);
                        }
                        // Playback always starts at index 0. That track is marked selected before
                        // the list is stored in a type 2 history record and handed to the player.
                        int index = 0;
                        SpeechRecord speechRecord=new SpeechRecord();
                        speechRecord.setMusicList(musics);
                        speechRecord.setType(2);
                        speechRecord.setShowLogo(false);
                        musics.get(index).setSelected(true);
                        RecordUtil.addRecord( speechRecord);
                        mJL_MusicPlayer.setData(musics);
                        mJL_MusicPlayer.play(index);
                        isNeedResume = false;
                    } else {
                        // With no object this behaves like code 0: play the current queue, loading
                        // phone music first if the queue is empty.
                        if (mJL_MusicPlayer.getData() == null || mJL_MusicPlayer.getData().size() < 1) {
                            mJL_MusicPlayer.setData(mJL_MusicPlayer.getPhoneMusicList());
                        }
                        isNeedResume = false;
                        mJL_MusicPlayer.play();
                    }
                }
            } else {
                Logcat.w(TAG, "onSpeechAiResult 错误码：" + result.getCode() + ", 原因：" + result.getMessage());
            }
        }
    }

    //子类可重写以自行处理音乐结果，返回true表示已处理
    protected boolean handlerMusicResult(SpeechAiResult result) {
        // Returning false hands the result to the default queue building in handlerAiResult; an
        // override returning true takes over every instruction that breaks out of the switch.
        return false;
    }


    /**
     * A digits-only name is dialed as it is. Otherwise the contact's first number is looked up,
     * and a lookup that returns the name itself counts as not found, which gives an empty number
     * and a spoken failure.
     */
    protected void handlerPhoneCall(Instruction instruction) {
        if (instruction.getObject() == null) {
            speakText("拨打电话给失败,缺少联系人信息",0,0);
        } else {
            String name = (String) instruction.getObject();
            String num;
            //如果名字就是号码，直接拨打电话。
            if (TextUtils.isDigitsOnly(name)) {
                num = name;
            } else {
                num = mJl_phone.getFirstNumberByName(name);
                if (num.equalsIgnoreCase(name)) {
                    num = "";
                }
            }
            if (!TextUtils.isEmpty(num)) {
                // When an RCSP device is connected, the number's bytes are first sent to it with
                // command byte 0xb0; the phone dials in both branches.
                if (mJl_bluetoothRcsp != null && mJl_bluetoothRcsp.getConnectedDevice() != null) {
                    mJl_bluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0xb0}, num.getBytes(), null);
                    mJl_phone.callByPhoneNumber(num);
                } else {
                    mJl_phone.callByPhoneNumber(num);
                }
            } else {
                speakText("拨打电话给"+name+"失败",0,0);
            }
        }

    }

    /**
     * setPlayControl must be called before a volume instruction arrives, because mPlayControl is
     * used without a check here and in onSetVolumeDown.
     */
    protected void onSetVolumeUp() {
        mPlayControl.volumeUp();
    }

    protected void onSetVolumeDown() {
        mPlayControl.volumeDown();
    }

    protected String getAsr(NluResult nluResult) {
        return "";
    }



    /**
     * Every listener method is empty, and makeAudioFile returns null.
     */
    private JL_Phone.JL_PhoneListener mJl_phoneListener = new JL_Phone.JL_PhoneListener() {
        @Override
        public void calling() {

        }

        @Override
        public void hangup() {

        }

        @Override
        public void callIncoming(String headInReason) {

        }

        @Override
        public void contactInitStart() {

        }

        @Override
        public void contactInitDone() {

        }

        @Override
        public void onScoConnection(String headInReason, int status) {

        }

        @Override
        public String makeAudioFile(String headInReason) {
            return null;
        }
    };

    /**
     * Set to true when device input starts and to false when it ends or is cancelled.
     */
    public void setDeviceSpeeching(boolean speeching){
        deviceSpeeching=speeching;
    }
    public boolean isDeviceSpeeching() {
        return deviceSpeeching;
    }

    private VoiceInteractionCallback mVoiceInteractionCallback=new VoiceInteractionCallback() {
        @Override
        public void onStartInput(byte inWay) {
            // Marks the device as speaking and pauses any music or TTS before recording of the
            // device's voice starts.
            setDeviceSpeeching(true);
            pauseAudioPlay();
            if(mSpeexHandler!=null){
                mSpeexHandler.startFileThread();
            }
        }

        @Override
        public void onEndInput() {
            // Ending input stops saving the file; cancelling instead discards it through
            // cancelSaveFile.
            setDeviceSpeeching(false);
            if(mSpeexHandler!=null){
                mSpeexHandler.stopSaveFile();
            }
        }

        @Override
        public void onCancelInput() {
            if(mSpeexHandler!=null){
                mSpeexHandler.cancelSaveFile();
            }
            setDeviceSpeeching(false);
        }

        @Override
        public void onExitChatMode() {
            // Leaving chat mode only shows a short toast.
            ToastUtil.showToastShort("语音输入等待超时");
        }

        @Override
        public void onSpeexDataReceive(byte[] data) {
            // Packets are written only while the speex handler reports that it is saving; others
            // are dropped.
            if(mSpeexHandler!=null&&mSpeexHandler.isSaveFile()){
                mSpeexHandler.saveFile(data);
            }
        }
    };


    private SpeexStreamHandler.OnSeexStreamHandlerListener onSeexStreamHandlerListener=new SpeexStreamHandler.OnSeexStreamHandlerListener() {
        @Override
        public void onStream(byte[] data) {
            // Forwards each stream chunk to the engine's writeData.
            mISpeechAiFunc.writeData(data);
        }

        @Override
        public void onAsrError() {
            // Discards every pending recording, speaks the error with ERROR_NOTIFY_ID so its end
            // schedules a resume, and then sends a two-byte command through the SmartBT
            // application object.
            AsrQueue.getInstance().clear();
            String msg = "对不起，我听不清楚你说什么噢";
            speakText(ERROR_NOTIFY_ID,msg);
            ((SmartBT) SmartBT.getApplication()).commandsendBytes(new byte[]{0xc,(byte)0xa2});
        }
    };

    private SpeexHandler.OnSeexHandlerListener onSeexHandlerListener=new SpeexHandler.OnSeexHandlerListener() {
        @Override
        public void onAsrStart(String path) {
            // Starts recognition on the saved file and enqueues its path, so each started
            // recognition is matched by one poll in onSpeechAiResult or onAsrFinishError.
            mISpeechAiFunc.startAsr(path);
            AsrQueue.getInstance().put(path);
        }

        @Override
        public void onAsrError() {
            // Same handling as the stream error, except that the device is notified through
            // sendHandleSpeechFinishCmd instead of a raw byte command.
            AsrQueue.getInstance().clear();
            String msg = "对不起，我听不清楚你说什么噢";
            speakText(ERROR_NOTIFY_ID,msg);
            //通知表端语音处理结束
            mAiRcspManager.sendHandleSpeechFinishCmd(null);
        }
    };


}

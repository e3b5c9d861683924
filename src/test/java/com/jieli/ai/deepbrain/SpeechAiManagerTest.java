/*
 * Runs SpeechAiManager under Robolectric through its public calls and records what reaches its
 * listener. setUp builds a new manager with a Recorder and starts a local server on the port of
 * the NLP URL constant; tearDown stops whatever server is left and releases the manager. say feeds
 * words as audio and waits for a result; await polls a condition while it idles the main looper.
 * The tests cover command results, alarms through the database and a broadcast, speech and
 * synthesis status, navigation with no server, error paths and finding the call target.
 */
package com.jieli.ai.deepbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.google.gson.Gson;
import com.jieli.ai.deepbrain.bean.AlarmEvent;
import com.jieli.ai.deepbrain.database.AlarmDBManager;
import com.jieli.ai.deepbrain.internal.impl.PhoneCallHandler;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.stub.DeepBrainStandInServer;
import com.jieli.ai.deepbrain.tasks.MyTimerTask;
import com.jieli.ai.deepbrain.utils.Constant;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.NavigationBean;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.NetWorkSmoothCheckUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The DeepBrain speech-AI engine as an app builds it, against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SpeechAiManagerTest {
    private Context context;
    private SpeechAiManager manager;
    private DeepBrainStandInServer server;
    private int port;
    /**
     * JUnit builds a new test object for each test, so each test starts with an empty Recorder.
     */
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        manager = new SpeechAiManager(context, "device-1", "user-1");
        manager.registerSpeechAiListener(rec);
        // Only the port is taken from the URL, so the manager's requests reach this server with
        // the URL left unchanged.
        port = URI.create(Constant.DEEPBRAIN_NLP_URL).getPort();
        server = new DeepBrainStandInServer(port);
    }

    @After
    public void tearDown() {
        // A test may have stopped the server and set it to null.
        if (server != null) {
            server.stop();
        }
        manager.release();
    }

    @Test
    public void recognisedWordsAreAnsweredPerCommandFamily() {
        SpeechAiResult r = say("把音量调大");
        // The recognised text must be the event just before "result".
        assertEquals("asr 把音量调大", rec.events.get(rec.events.indexOf("result") - 1));
        assertEquals(19, r.getInstruction().getCode());
        assertEquals(4, say("暂停").getInstruction().getCode());
        assertEquals(6, say("下一首").getInstruction().getCode());
        r = say("给妈妈打个电话");
        assertEquals(66, r.getInstruction().getCode());
        assertEquals("妈妈", r.getInstruction().getObject());
        r = say("打开微信");
        assertEquals(73, r.getInstruction().getCode());
        assertEquals("微信", r.getInstruction().getObject());
        r = say("我想听周杰伦的歌");
        assertEquals(31, r.getInstruction().getCode());
        // The music result object is cast unchecked to a list of JL_Music and must not be empty.
        assertFalse(((List<JL_Music>) r.getObject()).isEmpty());
        r = say("今天天气怎么样");
        // A question with no command gets no instruction, a message holding the words and result
        // 1.
        assertNull(r.getInstruction());
        assertTrue(r.getMessage().contains("今天天气怎么样"));
        assertEquals(1, r.getResult());
    }

    @Test
    public void alarmIsStoredThenFiresWhenDueAndIsRemoved() {
        final List<String> fired = new ArrayList<>();
        final List<String> types = new ArrayList<>();
        // The receiver listens on the alarm action in the test context; RECEIVER_NOT_EXPORTED is
        // enough because only this app sends it.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                fired.add(intent.getBundleExtra("alarm_data").getString("alarm_event_text"));
                // the event as a receiver in another process gets it: through a parcel
                Parcel parcel = Parcel.obtain();
                // Writing the bundle to a parcel and reading it back with AlarmEvent's class
                // loader checks that the event survives the trip it takes to another process.
                intent.getBundleExtra("alarm_data").writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                Bundle data = parcel.readBundle(AlarmEvent.class.getClassLoader());
                types.add(((AlarmEvent) data.getParcelable("alarm_event")).getType());
                parcel.recycle();
            }
        }, new IntentFilter("com.jieli.aimate.alarm_handler"), Context.RECEIVER_NOT_EXPORTED);
        SpeechAiResult r = say("3秒后提醒我喝水");
        assertEquals(54, r.getInstruction().getCode());
        assertEquals("喝水", ((AlarmEvent) r.getInstruction().getObject()).getEvent());
        AlarmDBManager db = AlarmDBManager.getInstance(context);
        List<AlarmEvent> rows = db.queryAlarmList(0, 0);
        assertEquals(1, rows.size());
        // The spoken reminder is stored as exactly one row, dated in the future.
        assertTrue(rows.get(0).getDate() > System.currentTimeMillis());
        // due between two whole seconds, so no timer tick lands on it exactly
        db.insertAlarm(new AlarmEvent().setDate(System.currentTimeMillis() / 1000 * 1000 + 1500)
                .setEvent("吃药").setType("闹钟"));
        // due just before 喝水, so both are due in the same tick
        db.insertAlarm(new AlarmEvent().setDate(rows.get(0).getDate() - 300).setEvent("散步"));
        // Runs after the two direct inserts, before the wait for broadcasts.
        MyTimerTask.getInstance().update();
        // 8 seconds covers the three-second reminder with room for timer ticks.
        await(() -> fired.size() == 3, 8000);
        // Broadcasts come in due order: 吃药 at about 1.5 s, then 散步 300 ms before 喝水, both in one
        // tick.
        assertEquals("[吃药, 散步, 喝水]", fired.toString());
        // A type set on the row comes back as set, a row without one gives null, and the spoken
        // reminder carries its own type.
        assertEquals("[闹钟, null, 提醒]", types.toString());
        // Once every row has fired, the query returns null, not an empty list.
        assertNull(db.queryAlarmList(0, 0));
    }

    @Test
    public void speakAndSynthesizeReportTheirStatus() throws Exception {
        manager.speak("好的", "u1");
        // Both statuses carry the caller's id; the test waits for 8234 and then checks that 8233
        // came first.
        await(() -> rec.events.contains("speech 8234 u1"), 2000);
        assertTrue(rec.events.indexOf("speech 8233 u1") < rec.events.indexOf("speech 8234 u1"));

        File out = new File(context.getCacheDir(), "tts.pcm");
        manager.getParams().setParam(Constant.KEY_SYNTHESIZE_SAVE_PATH, out.getPath());
        manager.synthesize("你好", "u2");
        await(() -> rec.events.contains("synthesize 8001 u2"), 2000);
        // Synthesis with a save path reports only through onSynthesizeStatus, not as speech.
        assertFalse(rec.events.contains("speech 8001 u2"));
    }

    @Test
    public void navigationIsAnsweredWithoutTheCloud() throws Exception {
        NetWorkSmoothCheckUtil smooth = NetWorkSmoothCheckUtil.getInstance();
        smooth.setTryTime(0);
        smooth.setBadSmoothTime(100);
        try {
            smooth.startRequest(); // an earlier request, long done
            // The sleep outlasts the 100 ms set just above, so the earlier request is older than
            // that limit.
            Thread.sleep(200);
            manager.setNaviEnable(true);
            // With the server stopped nothing answers, so the navigation result must come without
            // it.
            server.stop();
            server = null;
            SpeechAiResult r = say("导航到公司");
            assertEquals(80, r.getInstruction().getCode());
            assertEquals("公司", ((NavigationBean) r.getObject()).getTargetLocation());
        } finally {
            // The checker is a shared singleton, so its values are put back and it is reset even
            // when an assertion fails.
            smooth.setTryTime(3);
            smooth.setBadSmoothTime(2000);
            smooth.reset();
        }
    }

    @Test
    public void errorsReachTheListener() throws Exception {
        manager.startAsr("stream");
        // Stopping with no audio written gives error code 1 and status 13.
        manager.stopAsr();
        await(() -> rec.error != null, 2000);
        assertEquals(1, rec.error.getErrorCode());
        assertTrue(rec.events.contains("status 13"));

        rec.clear();
        // Empty text still gives a result, not an error: result 0, code -1 and a fixed message.
        manager.requestNlp("");
        await(() -> rec.result != null, 5000);
        assertEquals(0, rec.result.getResult());
        assertEquals(-1, rec.result.getCode());
        assertEquals("我不理解你的话", rec.result.getMessage());

        server.stop();
        // The same port is served under a different app name, which yields error 2336 and no
        // result.
        server = new DeepBrainStandInServer(port, "another-app");
        rec.clear();
        manager.requestNlp("你好");
        await(() -> rec.error != null, 5000);
        assertEquals(2336, rec.error.getErrorCode());
        assertNull(rec.result);

        server.stop();
        server = null;
        // With no server at all the answer arrives as a result with code 60979, not as an error.
        manager.requestNlp("你好");
        await(() -> rec.result != null, 5000);
        assertEquals(0, rec.result.getResult());
        assertEquals(60979, rec.result.getCode());

        // a cloud that answers with an empty body
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        empty.createContext(DeepBrainStandInServer.PATH, e -> {
            // A length of -1 sends the headers with no body; the manager then reports error 60982.
            e.sendResponseHeaders(200, -1);
            e.close();
        });
        empty.start();
        try {
            rec.clear();
            manager.requestNlp("你好");
            await(() -> rec.error != null, 5000);
            assertEquals(60982, rec.error.getErrorCode());
        } finally {
            // Stopped in finally so the port is free for the other tests even when the wait fails.
            empty.stop(0);
        }
    }

    @Test
    public void callTargetIsFoundBesideTheDialWords() {
        // The name is found whether it stands before or after the dial words, and with trailing
        // words such as 吧.
        assertEquals("妈妈", CommonUtil.judgeCallPhone("帮我打妈妈的电话号码"));
        assertEquals("妈妈", CommonUtil.judgeCallPhone("打电话给妈妈"));
        assertEquals("妈妈", CommonUtil.judgeCallPhone("妈妈打个电话"));
        assertEquals("妈妈", CommonUtil.judgeCallPhone("妈妈打个电话吧"));
        assertEquals("妈妈", CommonUtil.judgeCallPhone("拨打电话给妈妈"));
        assertEquals("妈妈", CommonUtil.judgeCallPhone("妈妈给我拨号"));
        // the cloud's contact may keep the phrase before the name
        DomainResult call = new DomainResult();
        call.setObject(new Gson().fromJson("{\"commandAttrs\":[{\"attrName\":\"联系人\",\"attrValue\":\"拨打电话给妈妈\"}]}",
                CommandData.class));
        final SpeechAiResult[] result = new SpeechAiResult[1];
        // result[0] is read as soon as onHandler returns, so the handler must call back before it
        // returns.
        new PhoneCallHandler().onHandler(call, r -> result[0] = r);
        assertEquals("妈妈", result[0].getInstruction().getObject());
    }

    /** Speaks the words as a stream of audio and waits for the answer. */
    private SpeechAiResult say(String words) {
        rec.clear();
        // The UTF-8 bytes of the words serve as audio; each of these characters takes 3 bytes, so
        // the first write carries exactly one character and the second the rest.
        byte[] audio = words.getBytes(StandardCharsets.UTF_8);
        manager.startAsr("stream");
        manager.writeData(Arrays.copyOf(audio, 3));
        manager.writeData(Arrays.copyOfRange(audio, 3, audio.length));
        manager.stopAsr();
        await(() -> rec.result != null, 5000);
        assertTrue(rec.events.contains("asr " + words));
        return rec.result;
    }

    private static void await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Anything posted to the main looper runs before each check, so callbacks delivered
            // there are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // Reached only when the condition stayed false for the whole time given.
        fail("timed out");
    }

    private static class Recorder implements SpeechAiListener {
        final List<String> events = new ArrayList<>();
        SpeechAiResult result;
        AISpeechError error;

        void clear() {
            // All three are reset so the next await sees only new callbacks.
            events.clear();
            result = null;
            error = null;
        }

        /**
         * Callbacks become strings such as "status 13", "asr …" or "speech 8234 u1", which the
         * tests look up by exact text.
         */
        @Override public void changeAsrStatus(int status) { events.add("status " + status); }
        @Override public void onAsrResult(String text) { events.add("asr " + text); }
        @Override public void onAsrFinishError(AISpeechError e) { error = e; }
        @Override public void onAsrVolume(int percent, int volume) { }
        @Override public void onAsrAudio(byte[] data, int offset, int length) { }
        @Override public void handlerNluResult(NluResult nluResult) { }
        @Override public void onSpeechAiResult(SpeechAiResult r) { result = r; events.add("result"); }
        @Override public void onWakeUpSuccess(String word) { }
        @Override public void onWakeUpStop() { }
        @Override public void onWakeUpError(AISpeechError e) { }
        @Override public void onWakeUpAudio(byte[] data, int offset, int length) { }
        @Override public void onSynthesizeStatus(int status, String id) { events.add("synthesize " + status + " " + id); }
        @Override public void onSynthesizeProgress(String id, byte[] pcm, int progress) { }
        @Override public void onSpeechStatus(int status, String id) { events.add("speech " + status + " " + id); }
        @Override public void onSpeechProgress(String id, int progress) { }
        @Override public void onSpeechError(String id, AISpeechError e) { }
    }
}

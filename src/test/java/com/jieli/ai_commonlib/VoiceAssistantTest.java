package com.jieli.ai_commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jieli.ai.deepbrain.stub.DeepBrainStandInServer;
import com.jieli.ai.deepbrain.utils.Constant;
import com.jieli.ai_commonlib.bean.SpeechRecord;
import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.ai_commonlib.ui.fragments.DefaultLocalMusicFragment;
import com.jieli.ai_commonlib.utils.RecordUtil;
import com.jieli.audio.media_player.FakeMediaStore;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.jl_phone.JL_Phone;
import com.jieli.jl_vad.VadManagerTest;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlspeex.SpeexManager;
import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.SpeexState;
import com.lorvomex.smartbt.R;
import com.lorvomex.smartbt.SmartBT;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.BindException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The voice assistant as SmartBT starts it, against the DeepBrain stand-in server; the test plays
 * the RCSP device. The application starts lazily, once the phone's contacts are in place.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceAssistantTest {
    /**
     * Fresh folder for each test, holding the PCM and Speex files that speex writes; JUnit deletes
     * it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Fetched in setUp, after the contacts provider is registered, because with lazy loading that
     * fetch is what starts the application.
     */
    private SmartBT app;
    private JL_BluetoothRcsp rcsp;
    private JL_MediaPlayer player;
    /**
     * Null until a bind succeeds; tearDown stops it only when it was set.
     */
    private DeepBrainStandInServer server;
    /**
     * Ids that the listener reports with status 8234; tests wait for this list to grow or for a
     * given id to appear.
     */
    private final List<String> spoken = new ArrayList<>();

    /** One contact, 妈妈, whose number is written with blanks. */
    public static class FakeContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // Phone-number queries are told apart by path; every other URI, the contacts table
            // included, gets id and name columns.
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE} : new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            // One row either way; the number keeps its blanks, so the call test only passes if
            // they are stripped to give tel:13800138000.
            c.addRow(phones ? new Object[]{"138 0013 8000", 2} : new Object[]{1, "妈妈"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are ignored and report nothing changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The call log holds 爸爸; the contacts are 人0, 人1, ... or, for a count below 0, refused. */
    public static class PhoneBook extends FakeContacts {
        /**
         * Number of generated contacts; a negative value makes every contacts query throw
         * SecurityException.
         */
        private final int contacts;
        public PhoneBook(int contacts) { this.contacts = contacts; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // Call-log queries are answered before the permission check, so 爸爸 is still found when
            // contacts are refused.
            if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
                MatrixCursor log = new MatrixCursor(new String[]{"name", "number"});
                log.addRow(new Object[]{"爸爸", "13900139000"});
                return log;
            }
            if (contacts < 0)
                throw new SecurityException("no right to read contacts");
            // Phone-number lookups fall back to the single FakeContacts row, whatever contact is
            // asked for.
            if (uri.getPath().startsWith("/data/phones"))
                return super.query(uri, projection, sel, args, order);
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            // Names run from 人0 to 人(contacts-1), so PhoneBook(2000) yields 人0 through 人1999.
            for (int i = 0; i < contacts; i++)
                c.addRow(new Object[]{i, "人" + i});
            return c;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Must come before getApplication below, since that call starts the lazy application,
        // which may read contacts as it starts.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new FakeContacts());
        app = (SmartBT) RuntimeEnvironment.getApplication();
        FakeMediaStore.install(FakeMediaStore.ABC);
        // Every source reports a 600000 ms duration and a 100 ms preparation delay, so the
        // one-second songs in the table never end within a test's idle windows.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
        rcsp = app.getJl_bluetoothRcsp();
        player = app.mJL_MediaPlayer;
        // the manifest's port; another run on this machine may hold it for a while
        for (long end = System.currentTimeMillis() + 20000; server == null; Thread.sleep(200)) {
            try {
                server = new DeepBrainStandInServer(URI.create(Constant.DEEPBRAIN_NLP_URL).getPort());
            } catch (BindException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
            }
        }
        // Cleared so records() starts empty and indexes such as get(0) refer to this test's own
        // turns.
        RecordUtil.clearRecord();
        // Only onSpeechStatus does anything: it collects the id of each status-8234 event, which
        // say and the tests wait on.
        app.mSpeechAiManager.registerSpeechAiListener(new SpeechAiListener() {
            @Override public void onSpeechStatus(int status, String id) { if (status == 8234) spoken.add(id); }
            @Override public void changeAsrStatus(int status) { }
            @Override public void onAsrResult(String text) { }
            @Override public void onAsrFinishError(AISpeechError e) { }
            @Override public void onAsrVolume(int percent, int volume) { }
            @Override public void onAsrAudio(byte[] data, int offset, int length) { }
            @Override public void handlerNluResult(NluResult nluResult) { }
            @Override public void onSpeechAiResult(SpeechAiResult r) { }
            @Override public void onWakeUpSuccess(String word) { }
            @Override public void onWakeUpStop() { }
            @Override public void onWakeUpError(AISpeechError e) { }
            @Override public void onWakeUpAudio(byte[] data, int offset, int length) { }
            @Override public void onSynthesizeStatus(int status, String id) { }
            @Override public void onSynthesizeProgress(String id, byte[] pcm, int progress) { }
            @Override public void onSpeechProgress(String id, int progress) { }
            @Override public void onSpeechError(String id, AISpeechError e) { }
        });
    }

    @After
    public void tearDown() {
        // Releases the handler before the manager, then stops the server; disconnecting and
        // draining received commands means no device or queued bytes carry over.
        app.mSpeechAiHandler.release();
        app.mSpeechAiManager.release();
        if (server != null)
            server.stop();
        rcsp.deviceConnected(null);
        rcsp.takeDeviceReceived();
    }

    /**
     * Connects a fixed remote address, then overwrites the volume fields so volume commands start
     * from known values.
     */
    private void connectDevice(int volume, int maxVolume) {
        rcsp.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        rcsp.getStateInfos().currentVolume = volume;
        rcsp.getStateInfos().maxVolume = maxVolume;
    }

    /**
     * Runs main-looper tasks that fall due within the next ms of simulated time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls done, draining the main looper between checks and sleeping 20 ms so work on other
     * threads can progress; fails after 8 s of real time.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Each record as its type, a space, then its text, as in "0 下一首"; empty when there is no list.
     */
    private static List<String> records() {
        List<String> texts = new ArrayList<>();
        if (RecordUtil.getRecordList() != null)
            for (SpeechRecord r : RecordUtil.getRecordList())
                texts.add(r.getType() + " " + r.getText());
        return texts;
    }

    /**
     * Throws on an empty list, so callers use it only where a record is expected.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Two upper-case hex digits per byte, one space between commands: {0xA4,0x01} and {0xA4,0x00}
     * give "A401 A400".
     */
    private static String hex(List<byte[]> commands) {
        StringBuilder sb = new StringBuilder();
        for (byte[] command : commands) {
            for (byte b : command)
                sb.append(String.format("%02X", b));
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /** The user says the words to the phone; returns once the reply is spoken and acted on. */
    private void say(String words) {
        // Counted first so the wait below ends on this turn's speech, not an earlier one.
        int before = spoken.size();
        app.mSpeechAiManager.startAsr("stream");
        app.mSpeechAiManager.writeData(words.getBytes(StandardCharsets.UTF_8));
        app.mSpeechAiManager.stopAsr();
        await(() -> spoken.size() > before);
        // Lets delayed reactions to the reply, such as resumed music, run before the caller
        // checks.
        idle(600);
    }

    /**
     * Encodes pcm with the real codec through two temp files and returns the encoded bytes.
     */
    private byte[] speex(byte[] pcm) throws Exception {
        File in = tmp.newFile(), out = tmp.newFile();
        Files.write(in.toPath(), pcm);
        SpeexManager codec = new SpeexManager();
        BlockingQueue<SpeexState> states = new LinkedBlockingQueue<>();
        codec.registerOnSpeexListener(new OnSpeexListener() {
            @Override public void onEncodeFileStateChange(SpeexState s) { states.add(s); }
            @Override public void onDecodeFileStateChange(SpeexState s) { }
            @Override public void onDecodeStreamStateChange(SpeexState s) { }
            @Override public void onStream(int length, byte[] buffer) { }
        });
        codec.encodeFile(in.getPath(), out.getPath());
        while (states.poll(10, TimeUnit.SECONDS).getState() == 1) ;
        codec.release();
        return Files.readAllBytes(out.toPath());
    }

    /** The device sends one voice turn: input starts, the speech in packets, input ends. */
    private void deviceTurn(byte[] spx) {
        // An opening command with payload 0, the speech, then a closing command with no payload; a
        // closing byte of 3 instead of 2 cancels the turn, as the first test shows.
        rcsp.fromDevice(c -> c.onDeviceCommand(new byte[]{(byte) 0xA3, 1}, new byte[]{0}));
        for (int i = 0; i < spx.length; i += 200) {
            // The last packet may be short: 450 bytes go out as 200, 200 and 50.
            byte[] packet = Arrays.copyOfRange(spx, i, Math.min(spx.length, i + 200));
            rcsp.fromDevice(c -> c.onDeviceVoiceCallback(packet));
        }
        rcsp.fromDevice(c -> c.onDeviceCommand(new byte[]{(byte) 0xA3, 2}, null));
    }

    @Test
    public void deviceVoiceTurnIsDecodedRecognisedAndAnswered() throws Exception {
        // Music is started first so the test can see it pause during the turn and resume
        // afterwards.
        connectDevice(8, 31);
        player.setData(player.getPhoneMusicList());
        player.play(0);
        idle(200);
        byte[] voice = VadManagerTest.pcm(200, true);
        deviceTurn(speex(voice));
        assertFalse("music paused while the device listens", player.isPlaying());
        await(() -> spoken.size() == 1);
        // the recogniser heard the decoded speech (the stand-in reads audio as text) and the
        // reply was spoken, with the device told that speech handling ended
        File pcm = new File(app.getExternalFilesDir(null), app.getPackageName() + "/audio/device_voice_1.pcm");
        assertEquals(voice.length, pcm.length());
        String heard = new String(Files.readAllBytes(pcm.toPath()), StandardCharsets.UTF_8).trim();
        // Two records per turn: the heard text, then a reply that echoes it.
        assertEquals(Arrays.asList("0 " + heard, "1 你说的是：" + heard), records());
        // Exactly one command goes to the device once the reply has been spoken.
        assertEquals("A2", hex(rcsp.takeDeviceReceived()));
        idle(600);
        assertTrue("music resumed after a reply with nothing to do", player.isPlaying());

        // silence: nothing to recognise
        deviceTurn(speex(VadManagerTest.pcm(200, false)));
        await(() -> spoken.size() == 2);
        assertEquals("1 对不起，我听不清楚你说什么", last(records()));
        assertEquals("A2", hex(rcsp.takeDeviceReceived()));

        // a cancelled turn is dropped
        rcsp.fromDevice(c -> c.onDeviceCommand(new byte[]{(byte) 0xA3, 1}, new byte[]{0}));
        rcsp.fromDevice(c -> c.onDeviceVoiceCallback(new byte[]{1, 2, 3}));
        rcsp.fromDevice(c -> c.onDeviceCommand(new byte[]{(byte) 0xA3, 3}, null));
        // The real sleep gives threads off the looper time to act, so a cancelled turn that was
        // still handled would show as a third spoken id or a fourth record.
        Thread.sleep(300);
        idle(600);
        assertEquals(2, spoken.size());
        assertEquals(3, records().size());
    }

    @Test
    public void repliesRunTheirInstructionsAndAreRecorded() throws Exception {
        connectDevice(8, 31);
        player.setData(player.getPhoneMusicList());
        player.play(0);
        idle(200);

        // Playback starts on A, so the next-song command must land on B.
        say("下一首");
        assertEquals("B", player.getCurrentMusicName());
        idle(200);
        assertTrue(player.isPlaying());
        assertEquals("0 下一首", records().get(0));
        assertEquals("1 播放歌曲:B", last(records()));
        assertEquals(3, records().size());

        say("暂停");
        assertFalse(player.isPlaying());
        // Restarted by hand so each stopping command is checked from a playing state.
        player.play();
        idle(200);
        say("停止");
        assertFalse("stop keeps the music stopped", player.isPlaying());
        player.play();
        idle(200);
        say("关闭音乐");
        assertFalse(player.isPlaying());
        // Drains the music turns' commands so the volume check sees only its own.
        rcsp.takeDeviceReceived();

        say("把音量调大");
        assertEquals(14, rcsp.getStateInfos().currentVolume);
        assertEquals("A2", hex(rcsp.takeDeviceReceived()));

        say("给妈妈打个电话");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
        // Two commands this time: the same one as after every reply, then one for the call.
        assertEquals("A2 B03133383030313338303030", hex(rcsp.takeDeviceReceived()));

        // A launchable activity labelled 微信 lets the open command find it by label; 打开天气 has no
        // match and must end in the failure reply.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        info.nonLocalizedLabel = "微信";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, launcher);
        say("打开微信");
        assertEquals(chat, shadowOf(app).getNextStartedActivity().getComponent());
        say("打开天气");
        await(() -> last(records()).equals("1 天气打开失败"));

        // a reply with an instruction but nothing to say still runs it
        assertFalse(player.isPlaying());
        // Built by hand and handed straight to the handler, skipping recognition, to show that an
        // instruction with no text still starts playback.
        SpeechAiResult play = new SpeechAiResult();
        play.setResult(1);
        play.setInstruction(new Instruction(0));
        app.mSpeechAiHandler.onSpeechAiResult(play);
        idle(200);
        assertTrue(player.isPlaying());
    }

    @Test
    public void phoneBookIsSearchedWhileItLoadsAndWithoutTheRightToReadContacts() throws Exception {
        // Both authorities are served by PhoneBook, but only the contacts one depends on the
        // count.
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new PhoneBook(0));
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook(2000));
        JL_Phone phone = new JL_Phone(app);
        long end = System.currentTimeMillis() + 10000;
        // Keeps searching for up to 10 s while the 2000 contacts load, so lookups during loading
        // are exercised; the assertion then demands the full count.
        while (phone.getAllName().size() < 2000 && System.currentTimeMillis() < end)
            phone.getContactsByName("人1");   // searches while the contacts load
        assertEquals(2000, phone.getAllName().size());
        await(() -> phone.getFirstNumberByName("爸爸").equals("13900139000"));

        // With contacts refused, a new phone object must still find 爸爸 through the call log.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook(-1));
        JL_Phone denied = new JL_Phone(app);
        await(() -> denied.getFirstNumberByName("爸爸").equals("13900139000"));
    }

    @Test
    public void alarmIsSpokenAsReminderWithDeviceInputForbiddenMeanwhile() {
        connectDevice(8, 31);
        player.setData(player.getPhoneMusicList());
        player.play(0);
        idle(200);
        Bundle alarm = new Bundle();
        alarm.putString("alarm_event_text", "喝水");
        // The reminder text travels in the bundle under alarm_event_text, inside the alarm_data
        // extra.
        app.sendBroadcast(new Intent("com.jieli.aimate.alarm_handler").putExtra("alarm_data", alarm));
        // Waits for the reminder's own id, 233, rather than for a count.
        await(() -> spoken.contains("233"));
        assertEquals("1 我提醒你,该喝水了", last(records()));
        // input allowed again once the reminder has been spoken
        assertEquals("A401 A400", hex(rcsp.takeDeviceReceived()));
        // Music stays paused right after the reminder and resumes only once the idle lets it.
        assertFalse(player.isPlaying());
        idle(600);
        assertTrue(player.isPlaying());
    }

    @Test
    public void localMusicScreenListsPhoneSongsAndPlaysTheTappedOne() {
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(FragmentContainerActivity.class).setup();
        FragmentContainerActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, DefaultLocalMusicFragment.newInstance(player)).commitNow();
        RecyclerView list = activity.findViewById(R.id.local_music_rc);
        // Measured and laid out by hand so the RecyclerView binds its view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Local music", activity.getTitle().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 is song B, the second of the three installed rows.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(200);
        assertTrue(player.isPlaying());
        assertEquals("B", player.getCurrentMusicName());
        // Laid out again so the rows rebind after the tap and show the playing highlight.
        list.layout(0, 0, 1080, 1920);
        TextView title = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_music_name);
        assertEquals("B", title.getText().toString());
        assertEquals(Color.parseColor("#E53935"), title.getCurrentTextColor());
        // Numbers shown are one-based: position 2 reads "3".
        TextView num = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_music_num);
        assertEquals("3", num.getText().toString());
        // Ends the activity's lifecycle so the test leaves no live screen behind.
        controller.pause().stop().destroy();
    }
}

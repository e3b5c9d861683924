/*
 * Drives a SpeexManager through its listener, which the instance initializer routes into one
 * blocking queue per job kind (file encode, file decode, stream decode) plus a byte buffer for the
 * PCM that stream decoding delivers. Each test starts a job and then takes states off the matching
 * queue with next, so the expected states must be polled in the order the manager reports them.
 * Stream decoding is checked end to end: PCM from the VAD test's generator is encoded to a file,
 * fed back in 100-byte pieces, and the decoded byte count must equal the input. tearDown releases
 * the manager after every test.
 */
package com.jieli.jlspeex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.SpeexState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** SpeexManager over the native stand-in (stubs/native/jlspeex.c, jnispeex.c). Log needs Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class SpeexManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets a fresh manager,
     * empty queues and its own listener.
     */
    private final SpeexManager manager = new SpeexManager();
    private final BlockingQueue<SpeexState> encoded = new LinkedBlockingQueue<>();
    private final BlockingQueue<SpeexState> decoded = new LinkedBlockingQueue<>();
    private final BlockingQueue<SpeexState> streamed = new LinkedBlockingQueue<>();
    /**
     * Written from the callback thread and read by the polling loop in the stream test; writes
     * take the stream's lock.
     */
    private final ByteArrayOutputStream streamPcm = new ByteArrayOutputStream();

    {
        manager.registerOnSpeexListener(new OnSpeexListener() {
            @Override
            public void onEncodeFileStateChange(SpeexState state) {
                encoded.add(state);
            }

            @Override
            public void onDecodeFileStateChange(SpeexState state) {
                decoded.add(state);
            }

            @Override
            public void onDecodeStreamStateChange(SpeexState state) {
                streamed.add(state);
            }

            @Override
            public void onStream(int length, byte[] buffer) {
                synchronized (streamPcm) {
                    streamPcm.write(buffer, 0, length);
                }
            }
        });
    }

    @After
    public void tearDown() {
        manager.release();
    }

    /**
     * Fails if nothing arrives within ten seconds or if the state number differs; the state's
     * toString is the failure message, so a wrong report shows all of its contents.
     */
    private static SpeexState next(BlockingQueue<SpeexState> q, int state) throws InterruptedException {
        SpeexState s = q.poll(10, TimeUnit.SECONDS);
        assertNotNull(s);
        assertEquals(s.toString(), state, s.getState());
        return s;
    }

    /** 1 s of speech-like 16 kHz PCM, encoded to a file; returns the .spx file. */
    private File encodeVoice(byte[] pcm) throws Exception {
        File in = tmp.newFile("in.pcm");
        File spx = new File(tmp.getRoot(), "in.spx");
        Files.write(in.toPath(), pcm);
        manager.encodeFile(in.getPath(), spx.getPath());
        // A successful job reports state 1 and then state 2, which carries the output path and its
        // length; failures come as -1, as the next test expects.
        next(encoded, 1);
        SpeexState done = next(encoded, 2);
        assertEquals(spx.getPath(), done.getContent());
        assertEquals(spx.length(), done.getLength());
        // The output must be non-empty and under a quarter of the PCM size: for 1000 ms the PCM is
        // 32000 bytes, so the .spx file must be below 8000 bytes.
        assertTrue(done.getLength() > 0 && done.getLength() < pcm.length / 4);
        return spx;
    }

    @Test
    public void fileJobsReportMissingInputAndEmptyPath() throws Exception {
        manager.decodeFile(new File(tmp.getRoot(), "none.spx").getPath(), tmp.getRoot() + "/x.pcm");
        next(decoded, 1);
        // A missing input file gets a start state and then failure code 60930.
        assertEquals(60930, next(decoded, -1).getCode());
        manager.encodeFile("", tmp.getRoot() + "/x.spx");
        // With an empty input path, -1 with code 60929 is the first state polled, so no start
        // state may come before it.
        assertEquals(60929, next(encoded, -1).getCode());
    }

    @Test
    public void streamDecodingDeliversPcmThroughTheCallback() throws Exception {
        byte[] pcm = com.jieli.jl_vad.VadManagerTest.pcm(1000, true);
        byte[] spx = Files.readAllBytes(encodeVoice(pcm).toPath());
        // Feeder threads are found by class name; removing those alive before the start leaves
        // only the one this start made, and exactly one must appear.
        Set<Thread> earlier = feeders();
        assertTrue(manager.decodeVoiceStream(SpeexManager.STATE_DECODE_STREAM_START));
        Set<Thread> feeder = feeders();
        feeder.removeAll(earlier);
        assertEquals(1, feeder.size());
        next(streamed, 1);
        // 100-byte pieces ignore frame boundaries, so the decoder has to carry partial frames from
        // one call to the next.
        for (int i = 0; i < spx.length; i += 100) {   // chunks that cut frames apart
            byte[] chunk = new byte[Math.min(100, spx.length - i)];
            System.arraycopy(spx, i, chunk, 0, chunk.length);
            manager.addVoiceStream(chunk);
        }
        // Waits in 20 ms steps, for at most ten seconds, until the callback has delivered as many
        // bytes as the original PCM.
        long end = System.currentTimeMillis() + 10000;
        while (streamPcm.size() < pcm.length && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(manager.decodeVoiceStream(SpeexManager.STATE_DECODE_STREAM_STOP));
        next(streamed, 2);
        // The decoded output must match the input length exactly: 32000 bytes for the one-second
        // signal.
        assertEquals(pcm.length, streamPcm.size());

        // the feeder, waiting for data, ends on release
        manager.release();
        // Each new feeder thread must be gone within two seconds of release.
        for (Thread t : feeder) {
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    /** The stream feeder threads alive now. */
    private static Set<Thread> feeders() {
        Set<Thread> threads = new HashSet<>();
        // Keeps threads whose class name ends in $AddAudioStream, that is, instances of a nested
        // class with that simple name.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().endsWith("$AddAudioStream"))
                threads.add(t);
        return threads;
    }
}

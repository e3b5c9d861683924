package com.jieli.jl_vad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

/** VadManager over the native stand-in (stubs/native/vad.c, jl_vad.c); plain JUnit, no Android. */
public class VadManagerTest {
    private final VadManager vad = VadManager.getInstance();

    @After
    public void tearDown() {
        if (vad.isInit()) {
            vad.release();
        }
    }

    /** 16 kHz 16-bit little-endian mono; speech-like: a gliding voice at a syllable rate, else silence. */
    public static byte[] pcm(int ms, boolean voice) {
        byte[] b = new byte[ms * 32];
        for (int i = 0; i < b.length / 2; i++) {
            double t = i / 16000.0;
            double x = voice ? 8000 * Math.sin(2 * Math.PI * (200 + 100 * Math.sin(2 * Math.PI * 3 * t)) * t)
                    * (0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * t)) : 0;
            b[2 * i] = (byte) (int) x;
            b[2 * i + 1] = (byte) ((int) x >> 8);
        }
        return b;
    }

    @Test
    public void detectsSpeechAndItsEndAfterTheSilenceTime() {
        assertTrue(vad.initVadManager(65, 1000));
        assertEquals(VadManager.VAD_STATUS_NO_SPEECH, vad.vadCheckData(pcm(500, false)));
        assertEquals(VadManager.VAD_STATUS_SPEAKING, vad.vadCheckData(pcm(1000, true)));
        // a pause shorter than the silence time is still speech
        assertEquals(VadManager.VAD_STATUS_SPEAKING, vad.vadCheckData(pcm(800, false)));
        assertEquals(VadManager.VAD_STATUS_STOP_SPEAK, vad.vadCheckData(pcm(1500, false)));
        assertEquals(VadManager.VAD_STATUS_NO_SPEECH, vad.vadCheckData(pcm(500, false)));
    }

    @Test
    public void refusesUseBeforeInitNullDataAndASecondInit() {
        assertEquals(-1, vad.vadCheckData(pcm(100, true)));
        assertTrue(vad.initVadManager(65, 300));
        assertEquals(-1, vad.vadCheckData(null));
        try {
            vad.initVadManager(65, 300);
            fail("second init must throw");
        } catch (RuntimeException expected) {
            // "vad is exist, you must call release method before init vad."
        }
        assertTrue(vad.release());
        assertEquals(-1, vad.vadCheckData(pcm(100, true)));
    }
}

/*
 * Stand-in for the native library "vad" (the voice-activity engine VadManager loads; not
 * available). The detection is done by the voice-activity detector of libspeexdsp; this file
 * cuts the PCM into frames and turns the per-frame answer into VadManager's states.
 * The JNI side is jl_vad.c (libjl_vad.so).
 *
 * Input: 16-bit little-endian mono PCM at 16 kHz, any chunk length (a partial frame waits for
 * the next chunk). Sensitivity 0..100 (clamped): higher hears quieter, shorter speech; it sets
 * libspeexdsp's speech-probability thresholds (start 90 % at 0 down to 15 % at 100).
 */
#include <stdlib.h>
#include <string.h>
#include <speex/speex_preprocess.h>

#define RATE 16000
#define FRAME 320          /* samples: 20 ms */
#define FRAME_MS 20

typedef struct vad {
    SpeexPreprocessState *pp;
    int silence_ms;        /* silence that ends speech */
    int quiet_ms;          /* silence since the last speech frame */
    int speaking;
    int fill;              /* bytes of the next frame already received */
    unsigned char part[FRAME * 2];
} vad_t;

vad_t *vad_new(int sensitivity, int silence_ms)
{
    vad_t *v = calloc(1, sizeof *v);
    int on = 1, start, cont;

    if (!v || !(v->pp = speex_preprocess_state_init(FRAME, RATE))) {
        free(v);
        return NULL;
    }
    if (sensitivity < 0) sensitivity = 0;
    if (sensitivity > 100) sensitivity = 100;
    start = 90 - sensitivity * 3 / 4;
    cont = start * 4 / 7;  /* libspeexdsp's default ratio, 35/20 */
    if (cont < 12) cont = 12;  /* its probability never falls below 10 % */
    speex_preprocess_ctl(v->pp, SPEEX_PREPROCESS_SET_VAD, &on);
    speex_preprocess_ctl(v->pp, SPEEX_PREPROCESS_SET_PROB_START, &start);
    speex_preprocess_ctl(v->pp, SPEEX_PREPROCESS_SET_PROB_CONTINUE, &cont);
    v->silence_ms = silence_ms > FRAME_MS ? silence_ms : FRAME_MS;
    return v;
}

/* Returns 2 if speech ended in this chunk (and did not start again), else 1 while speaking,
 * else 0. */
int vad_feed(vad_t *v, const unsigned char *pcm, int len)
{
    spx_int16_t frame[FRAME];
    int i, n, ended = 0;

    while (len > 0) {
        n = (int)sizeof v->part - v->fill;
        if (n > len) n = len;
        memcpy(v->part + v->fill, pcm, n);
        v->fill += n;
        pcm += n;
        len -= n;
        if (v->fill < (int)sizeof v->part) break;
        v->fill = 0;
        for (i = 0; i < FRAME; i++)
            frame[i] = (spx_int16_t)(v->part[2 * i] | v->part[2 * i + 1] << 8);
        if (speex_preprocess_run(v->pp, frame)) {
            v->speaking = 1;
            v->quiet_ms = 0;
        } else if (v->speaking && (v->quiet_ms += FRAME_MS) >= v->silence_ms) {
            v->speaking = 0;
            ended = 1;
        }
    }
    return ended && !v->speaking ? 2 : v->speaking;
}

void vad_free(vad_t *v)
{
    speex_preprocess_state_destroy(v->pp);
    free(v);
}

/*
 * Stand-in for the native library "jlspeex" (the Speex codec SpeexManager loads; not
 * available), over Debian's libspeex. The JNI side is jnispeex.c (libjnispeex.so).
 *
 * Format: PCM is 16-bit little-endian mono; Speex data is raw constant-bit-rate frames, one
 * after another, with no header or container. Wideband (16 kHz, 320 samples a frame) at
 * quality 8 (70 bytes a frame).
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>

#define MAX_FRAME 320      /* samples, wideband */
#define MAX_BYTES 256

typedef struct spx_dec {
    void *st;
    SpeexBits bits;
    int frame_size;        /* samples */
    int frame_bytes;
} spx_dec;

static void *spx_encoder(SpeexBits *bits, int *frame_size)
{
    int quality = 8;
    void *st = speex_encoder_init(&speex_wb_mode);

    speex_encoder_ctl(st, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(st, SPEEX_GET_FRAME_SIZE, frame_size);
    speex_bits_init(bits);
    return st;
}

/* Encodes one frame of little-endian PCM; returns the bytes written to out. */
static int spx_encode_frame(void *st, SpeexBits *bits, int frame_size, const unsigned char *pcm, char *out)
{
    spx_int16_t frame[MAX_FRAME];
    int i;

    for (i = 0; i < frame_size; i++)
        frame[i] = (spx_int16_t)(pcm[2 * i] | pcm[2 * i + 1] << 8);
    speex_bits_reset(bits);
    speex_encode_int(st, frame, bits);
    return speex_bits_write(bits, out, MAX_BYTES);
}

/* A decoder, with the size of the frames it reads (found by encoding one silent frame). */
spx_dec *spx_decoder_new(void)
{
    spx_dec *d = calloc(1, sizeof *d);
    unsigned char zeros[MAX_FRAME * 2] = {0};
    char out[MAX_BYTES];
    int on = 1, n;
    SpeexBits bits;
    void *enc = spx_encoder(&bits, &n);

    d->frame_bytes = spx_encode_frame(enc, &bits, n, zeros, out);
    speex_encoder_destroy(enc);
    speex_bits_destroy(&bits);
    d->st = speex_decoder_init(&speex_wb_mode);
    speex_decoder_ctl(d->st, SPEEX_SET_ENH, &on);
    speex_decoder_ctl(d->st, SPEEX_GET_FRAME_SIZE, &d->frame_size);
    speex_bits_init(&d->bits);
    return d;
}

int spx_frame_bytes(spx_dec *d)
{
    return d->frame_bytes;
}

/* Decodes one frame of spx_frame_bytes() bytes into pcm (little-endian); returns PCM bytes. */
int spx_decode_frame(spx_dec *d, const unsigned char *frame, unsigned char *pcm)
{
    spx_int16_t out[MAX_FRAME];
    int i;

    speex_bits_read_from(&d->bits, (const char *)frame, d->frame_bytes);
    if (speex_decode_int(d->st, &d->bits, out) != 0)
        speex_decode_int(d->st, NULL, out);   /* corrupt frame: let the decoder fill in */
    for (i = 0; i < d->frame_size; i++) {
        pcm[2 * i] = (unsigned char)(out[i] & 0xff);
        pcm[2 * i + 1] = (unsigned char)((out[i] >> 8) & 0xff);
    }
    return d->frame_size * 2;
}

void spx_decoder_free(spx_dec *d)
{
    speex_decoder_destroy(d->st);
    speex_bits_destroy(&d->bits);
    free(d);
}

/* PCM file to Speex file; a last partial frame is padded with silence. Returns the bytes
 * written, or -1 if a file cannot be opened. */
int spx_encode_file(const char *in_path, const char *out_path)
{
    FILE *in = fopen(in_path, "rb"), *out = in ? fopen(out_path, "wb") : NULL;
    unsigned char pcm[MAX_FRAME * 2];
    char bytes[MAX_BYTES];
    SpeexBits bits;
    void *st;
    int frame_size, n, total = 0;

    if (!out) {
        if (in) fclose(in);
        return -1;
    }
    st = spx_encoder(&bits, &frame_size);
    while ((n = (int)fread(pcm, 1, frame_size * 2, in)) > 0) {
        memset(pcm + n, 0, frame_size * 2 - n);
        n = spx_encode_frame(st, &bits, frame_size, pcm, bytes);
        total += (int)fwrite(bytes, 1, n, out);
    }
    speex_encoder_destroy(st);
    speex_bits_destroy(&bits);
    fclose(in);
    return fclose(out) == 0 ? total : -1;
}

/* Speex file to PCM file; a last partial frame is dropped. Returns the PCM bytes written, or
 * -1 if a file cannot be opened. */
int spx_decode_file(const char *in_path, const char *out_path)
{
    FILE *in = fopen(in_path, "rb"), *out = in ? fopen(out_path, "wb") : NULL;
    unsigned char frame[MAX_BYTES], pcm[MAX_FRAME * 2];
    spx_dec *d;
    int n, total = 0;

    if (!out) {
        if (in) fclose(in);
        return -1;
    }
    d = spx_decoder_new();
    while (fread(frame, 1, d->frame_bytes, in) == (size_t)d->frame_bytes) {
        n = spx_decode_frame(d, frame, pcm);
        total += (int)fwrite(pcm, 1, n, out);
    }
    spx_decoder_free(d);
    fclose(in);
    return fclose(out) == 0 ? total : -1;
}

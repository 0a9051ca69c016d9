/*
 * Stands in for the vendor's libffmpeg.so, the JNI side of
 * com.meldelin.app.lib.ffmpeg.impl.FfmpegManager, over Debian's FFmpeg libraries:
 * H.264 access units decoded to RGBA (the byte order Bitmap.ARGB_8888.copyPixelsFromBuffer reads),
 * AAC encoding and decoding, and an MP4 muxer fed frame by frame.
 * Call forms kept from the Java callers:
 *  - createEncoder/createDecoder2 get (codecId, bitRate, sampleRate, channels), the order the
 *    callers pass (86018, 64000, 16000, 1), not the declared parameter names; codecId is FFmpeg's.
 *  - writeFrame(data, type): the second argument is the stream, 0 video (Annex B access unit),
 *    1 audio (one ADTS frame).
 *  - startMuxer(path, fps) blocks, writing what writeFrame queues, until releaseMuxer; it then
 *    writes what is left, finishes the file and returns (the Java side shows "saving" until its
 *    end message). releaseMuxer, called on the UI thread, returns at once.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/audio_fifo.h>
#include <libswresample/swresample.h>
#include <libswscale/swscale.h>

#define FN(name) Java_com_meldelin_app_lib_ffmpeg_impl_FfmpegManager_##name

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
    av_log_set_level(AV_LOG_ERROR);
    return JNI_VERSION_1_6;
}

/* ---------- H.264 decoding ---------- */

/* Calls fn for each NAL unit of an Annex B buffer. */
static void each_nal(const uint8_t *p, int size, void (*fn)(const uint8_t *, int, void *), void *arg)
{
    int i = 0, start = -1;
    while (i + 3 <= size) {
        if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) {
            if (start >= 0) {
                int end = i;
                while (end > start && p[end - 1] == 0)
                    end--;
                if (end > start)
                    fn(p + start, end - start, arg);
            }
            start = i += 3;
        } else {
            i++;
        }
    }
    if (start >= 0 && start < size)
        fn(p + start, size - start, arg);
}

static void nal_vcl(const uint8_t *nal, int len, void *arg)
{
    int type = nal[0] & 0x1f;
    if (type >= 1 && type <= 5)
        *(int *)arg = 1;
}

static pthread_mutex_t vlock = PTHREAD_MUTEX_INITIALIZER;
static AVCodecContext *vdec;
static AVFrame *vframe;
static AVPacket *vpkt;
static struct SwsContext *sws;
static int out_w, out_h; /* 0: the picture's own size */
static uint8_t *held;  /* parameter sets given alone (the file player sends NAL by NAL), */
static int held_size;  /* sent with the next picture's slices */

static void video_close(void)
{
    avcodec_free_context(&vdec);
    av_frame_free(&vframe);
    av_packet_free(&vpkt);
    sws_freeContext(sws);
    sws = NULL;
    av_freep(&held);
    held_size = 0;
}

static jint video_open(int w, int h)
{
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
    pthread_mutex_lock(&vlock);
    video_close();
    vdec = avcodec_alloc_context3(codec);
    vdec->thread_count = 1; /* one picture out for each access unit in, no frame delay */
    vdec->flags |= AV_CODEC_FLAG_LOW_DELAY;
    int ret = avcodec_open2(vdec, codec, NULL);
    vframe = av_frame_alloc();
    vpkt = av_packet_alloc();
    if (ret < 0)
        video_close();
    out_w = w;
    out_h = h;
    pthread_mutex_unlock(&vlock);
    return ret < 0 ? ret : 1;
}

/* Decodes one access unit (Annex B). Returns the RGBA bytes written to img (w*h*4), 0 when no
 * picture came out, below 0 on an error or when img is too small. */
static jint video_decode(JNIEnv *env, jbyteArray data, jint size, jbyteArray img, jintArray res)
{
    int ret, n = 0;
    pthread_mutex_lock(&vlock);
    if (!vdec || size <= 0) {
        pthread_mutex_unlock(&vlock);
        return -1;
    }
    if ((ret = av_new_packet(vpkt, held_size + size)) < 0)
        goto out;
    if (held_size)
        memcpy(vpkt->data, held, held_size);
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *)vpkt->data + held_size);
    int vcl = 0;
    each_nal(vpkt->data + held_size, size, nal_vcl, &vcl);
    if (!vcl) { /* no picture in it: keep it for the next call */
        held = av_realloc(held, held_size + size);
        memcpy(held + held_size, vpkt->data + held_size, size);
        held_size += size;
        av_packet_unref(vpkt);
        ret = 0;
        goto out;
    }
    av_freep(&held);
    held_size = 0;
    ret = avcodec_send_packet(vdec, vpkt);
    av_packet_unref(vpkt);
    if (ret < 0)
        goto out;
    while (avcodec_receive_frame(vdec, vframe) == 0) {
        int w = out_w ? out_w : vframe->width, h = out_h ? out_h : vframe->height;
        if ((jlong)w * h * 4 > (*env)->GetArrayLength(env, img)) {
            n = AVERROR(ENOSPC);
        } else {
            sws = sws_getCachedContext(sws, vframe->width, vframe->height, vframe->format,
                                       w, h, AV_PIX_FMT_RGBA, SWS_BILINEAR, NULL, NULL, NULL);
            uint8_t *dst = (*env)->GetPrimitiveArrayCritical(env, img, NULL);
            int stride = w * 4;
            sws_scale(sws, (const uint8_t *const *)vframe->data, vframe->linesize, 0,
                      vframe->height, &dst, &stride);
            (*env)->ReleasePrimitiveArrayCritical(env, img, dst, 0);
            if (res) {
                jint wh[2] = {w, h};
                (*env)->SetIntArrayRegion(env, res, 0, 2, wh);
            }
            n = w * h * 4;
        }
        av_frame_unref(vframe);
    }
    ret = n;
out:
    pthread_mutex_unlock(&vlock);
    return ret;
}

JNIEXPORT jint JNICALL FN(Init)(JNIEnv *env, jobject thiz, jint w, jint h)
{
    return video_open(w, h);
}

JNIEXPORT jint JNICALL FN(InitAutoResolution)(JNIEnv *env, jobject thiz)
{
    return video_open(0, 0);
}

JNIEXPORT jint JNICALL FN(SetResolution)(JNIEnv *env, jobject thiz, jint w, jint h)
{
    pthread_mutex_lock(&vlock);
    out_w = w;
    out_h = h;
    pthread_mutex_unlock(&vlock);
    return 1;
}

JNIEXPORT jint JNICALL FN(Decoding)(JNIEnv *env, jobject thiz, jbyteArray data, jint size,
                                    jbyteArray img)
{
    return video_decode(env, data, size, img, NULL);
}

JNIEXPORT jint JNICALL FN(DecodingAndOutputResolution)(JNIEnv *env, jobject thiz, jbyteArray data,
                                                       jint size, jbyteArray img, jintArray res)
{
    return video_decode(env, data, size, img, res);
}

JNIEXPORT jint JNICALL FN(Destroy)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&vlock);
    video_close();
    pthread_mutex_unlock(&vlock);
    return 1;
}

JNIEXPORT jint JNICALL FN(GetVersion)(JNIEnv *env, jobject thiz)
{
    return avcodec_version();
}

JNIEXPORT jint JNICALL FN(IsSupportAAC)(JNIEnv *env, jobject thiz)
{
    return avcodec_find_decoder(AV_CODEC_ID_AAC) != NULL;
}

JNIEXPORT jint JNICALL FN(IsSupportH264)(JNIEnv *env, jobject thiz)
{
    return avcodec_find_decoder(AV_CODEC_ID_H264) != NULL;
}

/* ---------- audio: PCM s16 interleaved on the Java side ---------- */

typedef struct {
    pthread_mutex_t lock;
    AVCodecContext *ctx;
    SwrContext *swr;
    AVAudioFifo *fifo; /* encoder: samples waiting for a full frame */
    AVFrame *frame;
    AVPacket *pkt;
    int64_t pts;
    int rate, channels; /* the Java side's PCM */
} Audio;

static Audio enc = {PTHREAD_MUTEX_INITIALIZER}, dec = {PTHREAD_MUTEX_INITIALIZER};

static void audio_close(Audio *a)
{
    avcodec_free_context(&a->ctx);
    swr_free(&a->swr);
    if (a->fifo)
        av_audio_fifo_free(a->fifo);
    a->fifo = NULL;
    av_frame_free(&a->frame);
    av_packet_free(&a->pkt);
}

static const int aac_rates[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
                                22050, 16000, 12000, 11025, 8000, 7350};

static int aac_rate_index(int rate)
{
    for (int i = 0; i < 13; i++)
        if (aac_rates[i] == rate)
            return i;
    return 8;
}

static jint audio_open(Audio *a, int encoder, int codec_id, int bit_rate, int rate, int channels)
{
    const AVCodec *codec = encoder ? avcodec_find_encoder(codec_id) : avcodec_find_decoder(codec_id);
    int ret = AVERROR_ENCODER_NOT_FOUND;
    AVChannelLayout layout;
    pthread_mutex_lock(&a->lock);
    audio_close(a);
    if (!codec)
        goto out;
    av_channel_layout_default(&layout, channels);
    a->ctx = avcodec_alloc_context3(codec);
    a->ctx->bit_rate = bit_rate;
    a->ctx->sample_rate = rate;
    av_channel_layout_copy(&a->ctx->ch_layout, &layout);
    if (encoder) {
        a->ctx->sample_fmt = codec->sample_fmts ? codec->sample_fmts[0] : AV_SAMPLE_FMT_S16;
    } else if (codec_id == AV_CODEC_ID_AAC) {
        /* AudioSpecificConfig for raw frames; ADTS frames carry their own header */
        int cfg = 2 << 11 | aac_rate_index(rate) << 7 | channels << 3;
        a->ctx->extradata = av_mallocz(2 + AV_INPUT_BUFFER_PADDING_SIZE);
        a->ctx->extradata[0] = cfg >> 8;
        a->ctx->extradata[1] = cfg & 0xff;
        a->ctx->extradata_size = 2;
    }
    if ((ret = avcodec_open2(a->ctx, codec, NULL)) < 0)
        goto out;
    if (encoder) {
        ret = swr_alloc_set_opts2(&a->swr, &a->ctx->ch_layout, a->ctx->sample_fmt, rate,
                                  &layout, AV_SAMPLE_FMT_S16, rate, 0, NULL);
        if (ret < 0 || (ret = swr_init(a->swr)) < 0)
            goto out;
        a->fifo = av_audio_fifo_alloc(a->ctx->sample_fmt, channels, 4096);
    }
    a->frame = av_frame_alloc();
    a->pkt = av_packet_alloc();
    a->pts = 0;
    a->rate = rate;
    a->channels = channels;
    ret = 0;
out:
    if (ret < 0)
        audio_close(a);
    pthread_mutex_unlock(&a->lock);
    return ret;
}

static jint audio_release(Audio *a)
{
    pthread_mutex_lock(&a->lock);
    int had = a->ctx != NULL;
    audio_close(a);
    pthread_mutex_unlock(&a->lock);
    return had ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(createEncoder)(JNIEnv *env, jobject thiz, jint codec_id, jint bit_rate,
                                         jint rate, jint channels)
{
    return audio_open(&enc, 1, codec_id, bit_rate, rate, channels);
}

/* Encodes the whole PCM array; returns the bytes of raw codec data (no ADTS header) written to
 * out, 0 while the encoder still waits for samples, below 0 on an error. */
JNIEXPORT jint JNICALL FN(encodeAudio)(JNIEnv *env, jobject thiz, jbyteArray pcm, jbyteArray out)
{
    Audio *a = &enc;
    int ret = -1, written = 0;
    pthread_mutex_lock(&a->lock);
    if (!a->ctx)
        goto done;
    int n = (*env)->GetArrayLength(env, pcm) / (2 * a->channels);
    int frame_size = a->ctx->frame_size > 0 ? a->ctx->frame_size : n;
    int cap = (*env)->GetArrayLength(env, out);
    uint8_t *in = (*env)->GetPrimitiveArrayCritical(env, pcm, NULL);
    uint8_t **conv = NULL;
    ret = av_samples_alloc_array_and_samples(&conv, NULL, a->channels, n, a->ctx->sample_fmt, 0);
    if (ret >= 0)
        ret = swr_convert(a->swr, conv, n, (const uint8_t **)&in, n);
    (*env)->ReleasePrimitiveArrayCritical(env, pcm, in, JNI_ABORT);
    if (ret > 0)
        av_audio_fifo_write(a->fifo, (void **)conv, ret);
    if (conv)
        av_freep(&conv[0]);
    av_freep(&conv);
    if (ret < 0)
        goto done;
    while (av_audio_fifo_size(a->fifo) >= frame_size) {
        a->frame->nb_samples = frame_size;
        a->frame->format = a->ctx->sample_fmt;
        av_channel_layout_copy(&a->frame->ch_layout, &a->ctx->ch_layout);
        if ((ret = av_frame_get_buffer(a->frame, 0)) < 0)
            goto done;
        av_audio_fifo_read(a->fifo, (void **)a->frame->data, frame_size);
        a->frame->pts = a->pts;
        a->pts += frame_size;
        ret = avcodec_send_frame(a->ctx, a->frame);
        av_frame_unref(a->frame);
        if (ret < 0)
            goto done;
        while (avcodec_receive_packet(a->ctx, a->pkt) == 0) {
            int len = FFMIN(a->pkt->size, cap - written);
            (*env)->SetByteArrayRegion(env, out, written, len, (jbyte *)a->pkt->data);
            written += len;
            av_packet_unref(a->pkt);
        }
    }
    ret = written;
done:
    pthread_mutex_unlock(&a->lock);
    return ret;
}

JNIEXPORT jint JNICALL FN(releaseEncoder)(JNIEnv *env, jobject thiz)
{
    return audio_release(&enc);
}

JNIEXPORT jint JNICALL FN(createDecoder2)(JNIEnv *env, jobject thiz, jint codec_id, jint bit_rate,
                                          jint rate, jint channels)
{
    return audio_open(&dec, 0, codec_id, bit_rate, rate, channels);
}

/* Decodes one frame from the start of the array (its ADTS header gives its length) to PCM at the
 * rate and channel count given to createDecoder2. Returns the PCM bytes written, below 0 on an
 * error. */
JNIEXPORT jint JNICALL FN(decodeAudio2)(JNIEnv *env, jobject thiz, jbyteArray data, jbyteArray pcm)
{
    Audio *a = &dec;
    int ret = -1, written = 0;
    pthread_mutex_lock(&a->lock);
    if (!a->ctx)
        goto done;
    int size = (*env)->GetArrayLength(env, data);
    int cap = (*env)->GetArrayLength(env, pcm);
    uint8_t h[6];
    (*env)->GetByteArrayRegion(env, data, 0, FFMIN(size, 6), (jbyte *)h);
    if (size >= 7 && h[0] == 0xff && (h[1] & 0xf0) == 0xf0) {
        int len = (h[3] & 3) << 11 | h[4] << 3 | h[5] >> 5;
        if (len >= 7 && len < size)
            size = len;
    }
    if ((ret = av_new_packet(a->pkt, size)) < 0)
        goto done;
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *)a->pkt->data);
    ret = avcodec_send_packet(a->ctx, a->pkt);
    av_packet_unref(a->pkt);
    if (ret < 0)
        goto done;
    while (avcodec_receive_frame(a->ctx, a->frame) == 0) {
        AVFrame *f = a->frame;
        if (!a->swr) {
            AVChannelLayout layout;
            av_channel_layout_default(&layout, a->channels);
            ret = swr_alloc_set_opts2(&a->swr, &layout, AV_SAMPLE_FMT_S16, a->rate,
                                      &f->ch_layout, f->format, f->sample_rate, 0, NULL);
            if (ret < 0 || (ret = swr_init(a->swr)) < 0) {
                swr_free(&a->swr);
                av_frame_unref(f);
                goto done;
            }
        }
        int room = (cap - written) / (2 * a->channels);
        uint8_t *dst = (*env)->GetPrimitiveArrayCritical(env, pcm, NULL);
        uint8_t *at = dst + written;
        int got = swr_convert(a->swr, &at, room, (const uint8_t **)f->extended_data, f->nb_samples);
        (*env)->ReleasePrimitiveArrayCritical(env, pcm, dst, 0);
        if (got > 0)
            written += got * 2 * a->channels;
        av_frame_unref(f);
    }
    ret = written;
done:
    pthread_mutex_unlock(&a->lock);
    return ret;
}

JNIEXPORT jint JNICALL FN(releaseDecoder2)(JNIEnv *env, jobject thiz)
{
    return audio_release(&dec);
}

/* ---------- MP4 muxer ---------- */

typedef struct Frame {
    struct Frame *next;
    int type, size;
    uint8_t data[];
} Frame;

enum { MUX_NONE, MUX_READY, MUX_RUNNING, MUX_STOPPING, MUX_DONE, MUX_CANCELLED };
static pthread_mutex_t mlock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t mcond = PTHREAD_COND_INITIALIZER;
static Frame *mhead, *mtail;
static int mstate;

static void mux_clear(void)
{
    while (mhead) {
        Frame *f = mhead;
        mhead = f->next;
        free(f);
    }
    mtail = NULL;
}

static void nal_key(const uint8_t *nal, int len, void *arg)
{
    int type = nal[0] & 0x1f;
    if (type == 5 || type == 7)
        *(int *)arg = 1;
}

/* Sets the video stream's size from the SPS of the first frame; the muxer takes SPS/PPS from the
 * first packet itself. */
static int setup_video(AVStream *st, const Frame *f, int fps)
{
    AVCodecParserContext *pc = av_parser_init(AV_CODEC_ID_H264);
    AVCodecContext *ctx = avcodec_alloc_context3(NULL);
    uint8_t *out;
    int out_size;
    pc->flags |= PARSER_FLAG_COMPLETE_FRAMES;
    av_parser_parse2(pc, ctx, &out, &out_size, f->data, f->size, AV_NOPTS_VALUE, AV_NOPTS_VALUE, 0);
    st->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
    st->codecpar->codec_id = AV_CODEC_ID_H264;
    st->codecpar->width = pc->width;
    st->codecpar->height = pc->height;
    st->time_base = (AVRational){1, fps};
    st->avg_frame_rate = (AVRational){fps, 1};
    av_parser_close(pc);
    avcodec_free_context(&ctx);
    return st->codecpar->width > 0 ? 0 : AVERROR_INVALIDDATA;
}

/* Sets the audio stream from the ADTS header of the first audio frame. */
static void setup_audio(AVStream *st, const Frame *f)
{
    const uint8_t *h = f->data;
    int profile = (h[2] >> 6) + 1, index = (h[2] >> 2) & 0xf, channels = (h[2] & 1) << 2 | h[3] >> 6;
    int cfg = profile << 11 | index << 7 | channels << 3;
    st->codecpar->codec_type = AVMEDIA_TYPE_AUDIO;
    st->codecpar->codec_id = AV_CODEC_ID_AAC;
    st->codecpar->sample_rate = index < 13 ? aac_rates[index] : 16000;
    av_channel_layout_default(&st->codecpar->ch_layout, channels);
    st->codecpar->frame_size = 1024;
    st->codecpar->extradata = av_mallocz(2 + AV_INPUT_BUFFER_PADDING_SIZE);
    st->codecpar->extradata[0] = cfg >> 8;
    st->codecpar->extradata[1] = cfg & 0xff;
    st->codecpar->extradata_size = 2;
    st->time_base = (AVRational){1, st->codecpar->sample_rate};
}

static int is_adts(const Frame *f)
{
    return f->size > 7 && f->data[0] == 0xff && (f->data[1] & 0xf0) == 0xf0;
}

JNIEXPORT jint JNICALL FN(initMuxer)(JNIEnv *env, jobject thiz)
{
    int ret = -1;
    pthread_mutex_lock(&mlock);
    while (mstate == MUX_STOPPING) /* the last recording is still being finished */
        pthread_cond_wait(&mcond, &mlock);
    if (mstate == MUX_NONE || mstate == MUX_DONE || mstate == MUX_CANCELLED) {
        mux_clear();
        mstate = MUX_READY;
        ret = 0;
    }
    pthread_mutex_unlock(&mlock);
    return ret;
}

JNIEXPORT void JNICALL FN(writeFrame)(JNIEnv *env, jobject thiz, jbyteArray data, jint type)
{
    int size = (*env)->GetArrayLength(env, data);
    Frame *f = malloc(sizeof(Frame) + size);
    f->next = NULL;
    f->type = type;
    f->size = size;
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *)f->data);
    pthread_mutex_lock(&mlock);
    if (mstate == MUX_READY || mstate == MUX_RUNNING) {
        if (mtail)
            mtail->next = f;
        else
            mhead = f;
        mtail = f;
        f = NULL;
        pthread_cond_broadcast(&mcond);
    }
    pthread_mutex_unlock(&mlock);
    free(f);
}

/* Writes the MP4 at path from the frames writeFrame queues, until releaseMuxer. The header waits
 * for the first video frame (its SPS gives the size) and then for a first audio frame, for at most
 * one second of video: with no audio by then the file has video only. */
JNIEXPORT jint JNICALL FN(startMuxer)(JNIEnv *env, jobject thiz, jstring jpath, jint fps)
{
    AVFormatContext *oc = NULL;
    AVStream *vst = NULL, *ast = NULL;
    int64_t vcount = 0, acount = 0;
    int ret = -1;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);

    pthread_mutex_lock(&mlock);
    if (mstate != MUX_READY) { /* cancelled: stopped before it began, nothing to write */
        ret = mstate == MUX_CANCELLED ? 0 : -1;
        if (mstate == MUX_CANCELLED)
            mstate = MUX_DONE;
        pthread_mutex_unlock(&mlock);
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        return ret;
    }
    mstate = MUX_RUNNING;
    for (;;) { /* wait until the streams are known */
        while (mhead && mhead->type != AVMEDIA_TYPE_VIDEO) { /* audio before the first picture */
            Frame *f = mhead;
            if (!(mhead = f->next))
                mtail = NULL;
            free(f);
        }
        int videos = 0, audio = 0;
        for (Frame *f = mhead; f; f = f->next) {
            if (f->type == AVMEDIA_TYPE_VIDEO)
                videos++;
            else if (is_adts(f))
                audio = 1;
        }
        if (videos && (audio || videos > fps || mstate == MUX_STOPPING))
            break;
        if (mstate == MUX_STOPPING) { /* stopped before a picture came: no file */
            ret = 0;
            goto out;
        }
        pthread_cond_wait(&mcond, &mlock);
    }
    pthread_mutex_unlock(&mlock);

    if ((ret = avformat_alloc_output_context2(&oc, NULL, NULL, path)) < 0)
        goto out_unlocked;
    vst = avformat_new_stream(oc, NULL);
    if ((ret = setup_video(vst, mhead, fps)) < 0)
        goto out_unlocked;
    pthread_mutex_lock(&mlock);
    for (Frame *f = mhead; f; f = f->next)
        if (f->type == AVMEDIA_TYPE_AUDIO && is_adts(f)) {
            ast = avformat_new_stream(oc, NULL);
            setup_audio(ast, f);
            break;
        }
    pthread_mutex_unlock(&mlock);
    if ((ret = avio_open(&oc->pb, path, AVIO_FLAG_WRITE)) < 0)
        goto out_unlocked;
    if ((ret = avformat_write_header(oc, NULL)) < 0)
        goto out_unlocked;

    pthread_mutex_lock(&mlock);
    for (;;) {
        if (!mhead) {
            if (mstate == MUX_STOPPING)
                break;
            pthread_cond_wait(&mcond, &mlock);
            continue;
        }
        Frame *f = mhead;
        if (!(mhead = f->next))
            mtail = NULL;
        pthread_mutex_unlock(&mlock);

        AVPacket *pkt = av_packet_alloc();
        if (f->type == AVMEDIA_TYPE_VIDEO) {
            int key = 0;
            each_nal(f->data, f->size, nal_key, &key);
            av_new_packet(pkt, f->size);
            memcpy(pkt->data, f->data, f->size);
            pkt->stream_index = vst->index;
            pkt->pts = pkt->dts = av_rescale_q(vcount++, (AVRational){1, fps}, vst->time_base);
            pkt->duration = av_rescale_q(1, (AVRational){1, fps}, vst->time_base);
            pkt->flags = key ? AV_PKT_FLAG_KEY : 0;
        } else if (ast && is_adts(f)) {
            int head = f->data[1] & 1 ? 7 : 9; /* protection_absent */
            av_new_packet(pkt, f->size - head);
            memcpy(pkt->data, f->data + head, f->size - head);
            pkt->stream_index = ast->index;
            pkt->pts = pkt->dts = av_rescale_q(acount, (AVRational){1, ast->codecpar->sample_rate},
                                               ast->time_base);
            acount += 1024;
            pkt->duration = av_rescale_q(1024, (AVRational){1, ast->codecpar->sample_rate},
                                         ast->time_base);
            pkt->flags = AV_PKT_FLAG_KEY;
        }
        free(f);
        ret = pkt->size ? av_interleaved_write_frame(oc, pkt) : 0;
        avio_flush(oc->pb); /* the Java side judges the recording by the file's size */
        av_packet_free(&pkt);
        pthread_mutex_lock(&mlock);
        if (ret < 0)
            break;
    }
    pthread_mutex_unlock(&mlock);
    if (ret >= 0)
        ret = av_write_trailer(oc);
out_unlocked:
    pthread_mutex_lock(&mlock);
out:
    if (oc) {
        avio_closep(&oc->pb);
        avformat_free_context(oc);
    }
    mux_clear();
    mstate = MUX_DONE;
    pthread_cond_broadcast(&mcond);
    pthread_mutex_unlock(&mlock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ret < 0 ? ret : 0;
}

/* Ends the recording: startMuxer finishes the file and returns. */
JNIEXPORT jint JNICALL FN(releaseMuxer)(JNIEnv *env, jobject thiz)
{
    int ret = 0;
    pthread_mutex_lock(&mlock);
    if (mstate == MUX_READY) { /* startMuxer has not begun */
        mux_clear();
        mstate = MUX_CANCELLED;
    } else if (mstate == MUX_RUNNING) {
        mstate = MUX_STOPPING;
        pthread_cond_broadcast(&mcond);
    } else {
        ret = -1;
    }
    pthread_mutex_unlock(&mlock);
    return ret;
}

/* Copies the streams of the file at path into path2, in the container named by ext (a format
 * name such as "mp4"; empty: from path2's extension). */
JNIEXPORT jint JNICALL FN(muxFile2File)(JNIEnv *env, jobject thiz, jstring jin, jstring jout,
                                        jstring jext)
{
    const char *in = (*env)->GetStringUTFChars(env, jin, NULL);
    const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
    const char *ext = jext ? (*env)->GetStringUTFChars(env, jext, NULL) : NULL;
    AVFormatContext *ic = NULL, *oc = NULL;
    AVPacket *pkt = av_packet_alloc();
    int64_t *count = NULL;
    int ret;

    if ((ret = avformat_open_input(&ic, in, NULL, NULL)) < 0 ||
        (ret = avformat_find_stream_info(ic, NULL)) < 0 ||
        (ret = avformat_alloc_output_context2(&oc, NULL, ext && *ext ? ext : NULL, out)) < 0)
        goto done;
    count = av_calloc(ic->nb_streams, sizeof(*count));
    for (unsigned i = 0; i < ic->nb_streams; i++) {
        AVStream *st = avformat_new_stream(oc, NULL);
        avcodec_parameters_copy(st->codecpar, ic->streams[i]->codecpar);
        st->codecpar->codec_tag = 0;
        st->time_base = ic->streams[i]->time_base;
    }
    if ((ret = avio_open(&oc->pb, out, AVIO_FLAG_WRITE)) < 0 ||
        (ret = avformat_write_header(oc, NULL)) < 0)
        goto done;
    while ((ret = av_read_frame(ic, pkt)) >= 0) {
        AVStream *ist = ic->streams[pkt->stream_index];
        if (pkt->dts == AV_NOPTS_VALUE) { /* raw streams: frame by frame at the stream's rate */
            AVRational rate = ist->avg_frame_rate.num ? ist->avg_frame_rate : ist->r_frame_rate;
            pkt->dts = av_rescale_q(count[pkt->stream_index], av_inv_q(rate), ist->time_base);
        }
        if (pkt->pts == AV_NOPTS_VALUE)
            pkt->pts = pkt->dts;
        count[pkt->stream_index]++;
        av_packet_rescale_ts(pkt, ist->time_base, oc->streams[pkt->stream_index]->time_base);
        pkt->pos = -1;
        if ((ret = av_interleaved_write_frame(oc, pkt)) < 0)
            goto done;
    }
    ret = av_write_trailer(oc);
done:
    av_packet_free(&pkt);
    av_free(count);
    avformat_close_input(&ic);
    if (oc) {
        avio_closep(&oc->pb);
        avformat_free_context(oc);
    }
    (*env)->ReleaseStringUTFChars(env, jin, in);
    (*env)->ReleaseStringUTFChars(env, jout, out);
    if (ext)
        (*env)->ReleaseStringUTFChars(env, jext, ext);
    return ret < 0 ? ret : 0;
}

/* Releases everything: decoder, audio codecs and a running muxer. */
JNIEXPORT jint JNICALL FN(close)(JNIEnv *env, jobject thiz)
{
    FN(Destroy)(env, thiz);
    audio_release(&enc);
    audio_release(&dec);
    FN(releaseMuxer)(env, thiz);
    return 0;
}

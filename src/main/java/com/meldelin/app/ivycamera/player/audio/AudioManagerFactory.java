/*
 * Picks the player and recorder implementations from the stored "audio_codec_type" value, which
 * defaults to 2 when unset. Both methods read the same key, so a player and a recorder created
 * together use the same codec.
 */
package com.meldelin.app.ivycamera.player.audio;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.creative.library.util.LogUtil;

public final class AudioManagerFactory {

    private AudioManagerFactory() {

    }

    public static IAudioPlayer createAudioPlayer() {
        IAudioPlayer audioPlayer = null;

        int codecType = MySharedPreference.getInstance().getIntValue("audio_codec_type", 2);
        // 0 gives PCM, 1 gives G726 with 80-byte frames (320 PCM bytes per frame), and 2 gives
        // AAC. Any other value returns null, which callers must handle.
        switch (codecType) {
            case 0:// PCM
                audioPlayer = new PCMAudioPlayer();
                break;
            case 1:// G726
                audioPlayer = new G726AudioPlayer(80);
                break;
            case 2:// AAC
                audioPlayer = new AacAudioPlayer();
                break;
            default:
                break;
        }

        return audioPlayer;
    }

    public static IAudioRecorder createAudioRecorder() {
        IAudioRecorder audioRecorder = null;

        int codecType = MySharedPreference.getInstance().getIntValue("audio_codec_type", 2);
        LogUtil.i("codecType", "codecType = " + codecType);
        // The recorder switch mirrors the player mapping value for value.
        switch (codecType) {
            case 0:// PCM
                audioRecorder = new PCMAudioRecorder();
                break;
            case 1:// G726
                audioRecorder = new G726AudioRecorder(80);
                break;
            case 2:// AAC
                audioRecorder = new AacAudioRecoder();
                break;
            default:
                break;
        }

        return audioRecorder;
    }

}

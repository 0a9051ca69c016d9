/*
 * Contract for reading encoded audio, fetching the last PCM buffer and releasing capture.
 */
package com.meldelin.app.ivycamera.player.audio;

public interface IAudioRecorder {

    int getAudioData(byte[] audioData, int offset, int len);

    void destroyRecorder();

    byte[] getAudioDataPcm();

}

/*
 * Contract for writing audio bytes, toggling sound and releasing playback.
 */
package com.meldelin.app.ivycamera.player.audio;

public interface IAudioPlayer {

    void playAudio(byte[] audioData, int offset, int len);

    void openSound();

    void closeSound();

    void destroyPlayer();

}

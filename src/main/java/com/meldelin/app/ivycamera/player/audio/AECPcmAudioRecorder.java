/*
 * Reads PCM from an AECAudioRecord that starts recording on construction, and hands each read
 * result back unchanged. Unlike the other recorders, getAudioDataPcm always returns null here, and
 * destroyRecorder stops and releases the record.
 */
package com.meldelin.app.ivycamera.player.audio;

import com.meldelin.app.lib.audioengine.impl.AECAudioRecord;

public class AECPcmAudioRecorder implements IAudioRecorder {

    private AECAudioRecord mAudioRecord;

    public AECPcmAudioRecorder() {
        mAudioRecord = new AECAudioRecord();
        mAudioRecord.startRecording();
    }

    @Override
    public int getAudioData(byte[] audioData, int offset, int len) {
        int res = mAudioRecord.read(audioData, offset, len);
        return res;
    }

    @Override
    public void destroyRecorder() {
        mAudioRecord.stop();
        mAudioRecord.release();
    }

    @Override
    public byte[] getAudioDataPcm() {
        return null;
    }

}

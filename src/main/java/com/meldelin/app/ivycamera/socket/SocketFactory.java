/*
 * Static factories that construct the three socket workers from the given arguments; each call
 * returns a new instance, and none of them is started here.
 */
package com.meldelin.app.ivycamera.socket;

import android.os.Handler;
import android.view.SurfaceHolder;

public class SocketFactory {
    public static VideoUDPServer createVideoUDPServer(int bufLen, Handler handler, SurfaceHolder surfaceHolder) {
        return new VideoUDPServer(bufLen, handler, surfaceHolder);
    }

    public static AudioUDPServer createAudioUDPServer() {
        return new AudioUDPServer();
    }

    public static SpeakerUDPClient createSpeakerUDPClient(String ipAddr, int port) {
        return new SpeakerUDPClient(ipAddr, port);
    }
}

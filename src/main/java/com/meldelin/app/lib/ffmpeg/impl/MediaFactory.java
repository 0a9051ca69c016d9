package com.meldelin.app.lib.ffmpeg.impl;

import com.meldelin.app.lib.ffmpeg.IVideoManager;

/**
 * Creates the media components of this lib; VideoManagerImpl stays package-private behind it.
 */
public final class MediaFactory {

    private MediaFactory() {
    }

    public static IVideoManager createVideoManager() {
        return new VideoManagerImpl();
    }
}

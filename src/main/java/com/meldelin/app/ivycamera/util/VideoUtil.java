/*
 * Holds no members; its private constructor prevents creating instances.
 */
package com.meldelin.app.ivycamera.util;

public final class VideoUtil {

    private VideoUtil() {
    }
}

/*
 * Custom permission names kept as string constants, grouped like the platform's
 * Manifest.permission class.
 */
package com.meldelin.app.ivycamera;

public final class Manifest
{
    public static final class permission
    {
        public static final String ReceiverPermission =
            "com.meldelin.ReceiverPermission";

        public static final String JPUSH_MESSAGE =
                "com.meldelin.app.ivycamera.permission.JPUSH_MESSAGE";
    }
}

package com.meldelin.app.lib.push.model;

/**
 * Push services the lib can receive from.
 */
public enum PushProvider {
    PROVIDER_JPUSH
}

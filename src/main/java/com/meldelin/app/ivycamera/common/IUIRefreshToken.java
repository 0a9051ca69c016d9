/*
 * Declares a single refresh callback for components to implement.
 */
package com.meldelin.app.ivycamera.common;

public interface IUIRefreshToken {
    void refresh();
}

/*
 * Two reply choices; toString returns the lowercase word, so RESPONSE_REJECT prints "reject"
 * rather than its constant name.
 */
package com.meldelin.app.ivycamera.entity.device;

public enum AuthResponseAction {
    RESPONSE_ACCEPT("accept"),
    RESPONSE_REJECT("reject"),;

    private String type;

    AuthResponseAction(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}

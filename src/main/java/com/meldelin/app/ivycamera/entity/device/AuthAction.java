/*
 * Four authority operations, each holding a lowercase word that toString returns in place of the
 * constant name, so ACTION_GIVE prints "give".
 */
package com.meldelin.app.ivycamera.entity.device;

public enum AuthAction {
    ACTION_GIVE("give"),
    ACTION_RECOVER("recover"),
    ACTION_DELETE("delete"),
    ACTION_LIST("list"),;

    private String type;

    AuthAction(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}

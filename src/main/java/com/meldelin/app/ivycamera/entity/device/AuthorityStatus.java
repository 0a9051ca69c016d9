/*
 * Three authority states, each paired with a lowercase word; parseType maps such a word back to
 * its constant and toString returns it, so known words round-trip.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.creative.library.util.LogUtil;

public enum AuthorityStatus {
    STATUS_ACCREDIT("accredit"),
    STATUS_ACCEPT("accept"),
    STATUS_REJECT("reject"),;

    private String status;

    AuthorityStatus(String status) {
        this.status = status;
    }

    /**
     * Matches by exact, case-sensitive equality: "accept" gives STATUS_ACCEPT, while "Accept",
     * null or any other word is logged and falls back to STATUS_ACCREDIT.
     */
    public static AuthorityStatus parseType(String status) {
        AuthorityStatus newStatus;
        if (STATUS_ACCREDIT.toString().equals(status)) {
            newStatus = STATUS_ACCREDIT;
        } else if (STATUS_ACCEPT.toString().equals(status)) {
            newStatus = STATUS_ACCEPT;
        } else if (STATUS_REJECT.toString().equals(status)) {
            newStatus = STATUS_REJECT;
        } else {
            LogUtil.i("AuthorityStatus.parseType(String status) Unkown type:" + status);
            newStatus = STATUS_ACCREDIT;
        }
        return newStatus;
    }

    @Override
    public String toString() {
        return status;
    }
}

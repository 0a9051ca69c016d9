package com.meldelin.app.ivycamera.manager;

import java.util.Date;

public interface IVerifyManager {
    @Deprecated
    String verifyTimeForm(Date date);

    /**
     * The number rules depend on which region implementation ManagerFactory picked.
     */
    boolean isCellphone(String phonenum);
}

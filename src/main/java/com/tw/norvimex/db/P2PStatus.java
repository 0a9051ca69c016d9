package com.tw.norvimex.db;

/**
 * State of a P2P file transfer; stored by name in the "status" column of P2PBeanDao.
 */
public enum P2PStatus {
    STATUS_WAITING, STATUS_RUNNING, STATUS_PAUSING, STATUS_PAUSE, STATUS_FINISH
}

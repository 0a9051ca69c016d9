package com.meldelin.creative.library.p2p.entity;

/**
 * Transfer events that P2PFileTransportService broadcasts in the "status" extra.
 */
public enum P2PActionStatus {
	STATUS_START, STATUS_PROGRESS, STATUS_PAUSE, STATUS_FINISH, STATUS_FAIL
}

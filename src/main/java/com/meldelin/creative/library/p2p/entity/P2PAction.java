package com.meldelin.creative.library.p2p.entity;

/**
 * Requests sent to P2PFileTransportService in the "action" extra.
 */
public enum P2PAction {
	ACTION_START, ACTION_OPEN, ACTION_STOP, ACTION_PAUSE, ACTION_RESUME
}

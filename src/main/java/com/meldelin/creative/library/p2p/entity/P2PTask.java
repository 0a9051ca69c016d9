package com.meldelin.creative.library.p2p.entity;

import com.tw.norvimex.db.P2PBean;

import java.io.Serializable;

/**
 * A file transfer over the P2P tunnel, backed by its database row (P2PBean). Tasks are equal when
 * their ids are.
 */
public interface P2PTask extends Serializable {

	long getTaskID();

	P2PBean getP2PBean();

	P2PAction getAction();

	void setAction(P2PAction action);

	String getSourcePath();

	String getTargetPath();

	String getFileName();

	int getProgress();

	boolean isDownload();
}

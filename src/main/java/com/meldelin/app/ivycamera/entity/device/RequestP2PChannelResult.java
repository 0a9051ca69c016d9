/*
 * Carries the outcome of a P2P channel request: the channel type as a string and as a P2PChannel,
 * kept in step by both setters, plus online and maximum counts.
 */
package com.meldelin.app.ivycamera.entity.device;

import android.text.TextUtils;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class RequestP2PChannelResult extends ResponseResult {
	private static final long serialVersionUID = 6374375454461966035L;

	private String type;

	private P2PChannel p2pChannel;

	private int online_num;

	private int max_num;

	public String getType() {
		return type;
	}

	public void setType(String type) {

		// A null or empty string leaves the previous p2pChannel in place while type is still
		// overwritten.
		if (!TextUtils.isEmpty(type)) {
			this.p2pChannel = P2PChannel.parseType(type);
		}

		this.type = type;
	}

	public P2PChannel getP2pChannel() {
		return p2pChannel;
	}

	public void setP2pChannel(P2PChannel p2pChannel) {

		// A null channel clears the enum but leaves the type string as it was.
		if (p2pChannel != null) {
			this.type = p2pChannel.toString();
		}
		this.p2pChannel = p2pChannel;
	}

	public int getOnlineNum() {
		return online_num;
	}
	
	public int getMax_num() {
		return max_num;
	}

	public void setOnlineNum(int online_num) {
		this.online_num = online_num;
	}

}

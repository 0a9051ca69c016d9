package com.meldelin.app.ivycamera.entity.localmode;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the start_speaker command: the address (ip, port) the talk audio is sent to by UDP.
 */
public class StartSpeakerMsgResult extends LocalMsgResult {

	@SerializedName("ip")
	private String ip;

	@SerializedName("port")
	private int port;

	public String getIP() {
		return ip;
	}

	public int getPort() {
		return port;
	}

}

/*
 * Base reply for local-mode commands, extending ResponseResult with the cmd and type strings that
 * Gson reads from same-named JSON keys; subclasses add fields for particular commands.
 */
package com.meldelin.app.ivycamera.entity.localmode;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;

public class LocalMsgResult extends ResponseResult{
	@SerializedName("cmd")
	private String cmd;
	@SerializedName("type")
	private String type;
	
	public String getCommand() {
		return cmd;
	}
	
	public String getType() {
		return type;
	}
	
	public void setCommand(String command) {
		this.cmd = command;
	}
	
	public void setType(String type) {
		this.type = type;
	}
}

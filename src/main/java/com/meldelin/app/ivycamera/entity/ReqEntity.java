package com.meldelin.app.ivycamera.entity;

import java.io.Serializable;

/**
 * A LAN message as Gson writes it: {"header":{...},"body":{...}}.
 */
public class ReqEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Header header;
	private Body body;

	public ReqEntity(Header header, Body body) {
		this.header = header;
		this.body = body;
	}

	public Header getHeader() {
		return header;
	}

	public Body getBody() {
		return body;
	}

}

package com.meldelin.app.ivycamera.util;

/**
 * A message to a camera over TCP, serialized by Gson as {"header":{...},"body":{...}}.
 */
public class Msg {

	private Object header;
	private Object body;

	public void setHeader(Object header) {
		this.header = header;
	}

	public void setBody(Object body) {
		this.body = body;
	}
}

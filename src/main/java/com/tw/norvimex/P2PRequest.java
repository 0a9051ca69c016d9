package com.tw.norvimex;

/**
 * Request of the camera's file server protocol, sent as Gson JSON (field names are the keys).
 */
public class P2PRequest {

	private String method;
	private String source;
	private String target;
	private long size;
	private long download_offset;
	private long upload_offset;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setDownload_offset(long download_offset) {
		this.download_offset = download_offset;
	}

	public void setUpload_offset(long upload_offset) {
		this.upload_offset = upload_offset;
	}

	@Override
	public String toString() {
		return "P2PRequest [method=" + method + ", source=" + source + ", target=" + target + ", size=" + size
				+ ", download_offset=" + download_offset + ", upload_offset=" + upload_offset + "]";
	}
}

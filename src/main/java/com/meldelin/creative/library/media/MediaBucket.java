package com.meldelin.creative.library.media;

/**
 * A media folder (the media store's bucket): its display name and its path.
 */
public class MediaBucket {

	private final String bucketName;
	private final String path;

	public MediaBucket(String bucketName, String path) {
		this.bucketName = bucketName;
		this.path = path;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getPath() {
		return path;
	}
}

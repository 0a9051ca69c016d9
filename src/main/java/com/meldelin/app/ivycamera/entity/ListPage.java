package com.meldelin.app.ivycamera.entity;

import java.io.Serializable;

/**
 * A page of a list: pageNum counts from 1, pageSize is the number of rows a page. Gson fills it
 * from a reply's pageInfo object.
 */
public class ListPage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageNum;
	private int pageSize;

	public int getPageNum() {
		return pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

}

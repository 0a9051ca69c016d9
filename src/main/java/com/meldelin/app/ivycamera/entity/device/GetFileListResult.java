/*
 * Holds a file listing from a device response: the path that was listed, the range string and
 * total reported with it, and the FileModel entries, on top of the shared ResponseResult fields.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.List;

public class GetFileListResult extends ResponseResult{
	private static final long serialVersionUID = 231997673878129292L;
	
	private String currentPath;
	
	private String return_range;
	
	/**
	 * Total is stored as given and is never checked against the size of list.
	 */
	private int total;
	
	private List<FileModel> list;

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	public String getReturn_range() {
		return return_range;
	}

	public List<FileModel> getList() {
		return list;
	}
	
	public void setList(List<FileModel> list) {
		this.list = list;
	}

	public void setReturn_range(String return_range) {
		this.return_range = return_range;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}

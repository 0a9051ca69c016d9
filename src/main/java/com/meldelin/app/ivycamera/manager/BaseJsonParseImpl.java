/*
 * Default IJsonParse implementation whose six conversions all return null, so subclasses override
 * only the conversions they support. mGson is a Gson instance kept for subclasses to use.
 */
package com.meldelin.app.ivycamera.manager;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseJsonParseImpl<T> implements IJsonParse<T> {
	
	protected Gson mGson = new Gson();

	@Override
	public T json2Object(JSONObject json) {
		return null;
	}

	@Override
	public T jsonStr2Object(String jsonStr) {
		return null;
	}
	
	@Override
	public JSONObject Object2JSON(T obj) {
		return null;
	}

	@Override
	public List<T> jsonArray2ObjectList(JSONArray jsonArray) {
		return null;
	}

	@Override
	public List<T> jsonArrayStr2ObjectList(String jsonArrayStr) {
		return null;
	}

	@Override
	public JSONArray ObjectList2JSON(List<T> objList) {
		return null;
	}

}

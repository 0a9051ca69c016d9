package com.meldelin.app.ivycamera.manager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts between JSON and objects of type T, one object or a list at a time.
 */
public interface IJsonParse<T> {

	T json2Object(JSONObject json);

	T jsonStr2Object(String jsonStr);

	JSONObject Object2JSON(T obj);

	List<T> jsonArray2ObjectList(JSONArray jsonArray);

	List<T> jsonArrayStr2ObjectList(String jsonArrayStr);

	JSONArray ObjectList2JSON(List<T> objList);
}

/*
 * Turns a JSON reply string into nested Java collections and wraps them in a NetData. jsonToMap
 * and arrayToList recurse into each other: objects become HashMaps and arrays become ArrayLists,
 * while strings, numbers, booleans and JSONObject.NULL are stored as org.json returned them. Any
 * parse failure is printed and leaves getNetData() returning null.
 */
package com.meldelin.app.ivycamera.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveData {
	
    private NetData mNetData;
	
	/**
	 * Given SendData.getObject() output, as NetRequest.setCallbackData passes, the map holds both
	 * header and body entries.
	 */
	public ReceiveData(String reponse){
		try {
			JSONObject json = new JSONObject(reponse);
            Map<String, Object> netData = new HashMap<String, Object>();
            jsonToMap(json, netData);
            mNetData = new NetData(netData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public NetData getNetData(){
		return mNetData;
	}
	
	private void jsonToMap(JSONObject json, Map<String, Object> map)
            throws Exception {
        Iterator<?> keyIterator = json.keys();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                Map<String, Object> childMap = new HashMap<String, Object>();
                jsonToMap((JSONObject) value, childMap);
                map.put(key, childMap);
            } else if (value instanceof JSONArray) {
                List<Object> list = arrayToList((JSONArray) value);
                map.put(key, list);
            } else {
                map.put(key, value);
            }
        }
    }
	
	private List<Object> arrayToList(JSONArray array)
            throws Exception {
        List<Object> result = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONObject) {
                JSONObject json = array.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                jsonToMap(json, map);
                result.add(map);
            } else {
                // Non-object elements go in unchanged, so an array directly inside an array stays
                // a JSONArray.
                result.add(value);
            }
        }
        return result;
    }
}

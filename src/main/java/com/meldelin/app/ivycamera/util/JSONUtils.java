package com.meldelin.app.ivycamera.util;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Flattens a JSON object into a map: every value is put as its String form (nested objects and
 * arrays as JSON text, JSON null as "null").
 */
public class JSONUtils {

	public static void jsonToMap(JSONObject json, Map<String, Object> map) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, String.valueOf(json.opt(key)));
		}
	}
}

/*
 * Converts between JSON text and objects with Gson, and reads one string field from a JSON object
 * with org.json.
 */
package net.quanotec.app.freePai.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Json解析工具类
 */
public class JsonDecoder {

	/**
	 * json转换成实体对象
	 * 
	 * @param jsonString
	 * @param type
	 * @return
	 */
	public static <T> T jsonToObject(String jsonString, Type type) {
		// Passing a Type lets callers decode generic types such as lists.
		return new Gson().fromJson(jsonString, type);
	}

	/**
	 * 实体对象转换成json
	 * 
	 * @param obj
	 * @return
	 */
	public static String objectToJson(Object obj) {
		return new Gson().toJson(obj);
	}

	/**
	 * json格式获取值
	 */
	public static String jsonGetValue(String json, String data) {
		// Stays null when the text is not valid JSON or the key is absent, because the exception
		// is caught and only printed.
		String result = null;
		try {
			JSONObject jsonObjects = new JSONObject(json);
			result = jsonObjects.getString(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

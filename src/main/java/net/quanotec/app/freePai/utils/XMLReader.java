/*
 * Parses province and city XML resources with a pull parser into LinkedHashMaps, so entries keep
 * document order. Provinces map name to id, and cities map a province id to the names that follow
 * that province's tag. On any parse error the stack trace is printed and whatever was read so far
 * is returned.
 */
package net.quanotec.app.freePai.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 读取 res/xml 中的省市数据, 保持文档顺序
 */
public class XMLReader {

	/**
	 * 省份名称 -> 省份编号
	 */
	public static Map<String, String> getXMLProvinces(Context context, int xmlId) {
		Map<String, String> provinces = new LinkedHashMap<String, String>();
		try {
			XmlResourceParser parser = context.getResources().getXml(xmlId);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("province")) {
					// A repeated province name keeps the last id but its first position.
					provinces.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "id"));
				}
			}
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinces;
	}

	/**
	 * 省份编号 -> 城市列表
	 */
	public static Map<String, List<String>> getXMLCity(Context context, int xmlId) {
		Map<String, List<String>> cities = new LinkedHashMap<String, List<String>>();
		try {
			XmlResourceParser parser = context.getResources().getXml(xmlId);
			List<String> list = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("province")) {
					list = new ArrayList<String>();
					cities.put(parser.getAttributeValue(null, "id"), list);
				} else if (parser.getName().equals("city") && list != null) {
					list.add(parser.getAttributeValue(null, "name"));
				}
			}
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cities;
	}
}

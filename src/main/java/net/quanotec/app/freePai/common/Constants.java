/*
 * Holds app-wide state and helpers: date formats, static user fields filled after registration,
 * the server URL builder, the cached Account and the server error messages. Every field here is
 * static, and most can be reassigned, so a write from one screen changes what all other screens
 * read.
 */
package net.quanotec.app.freePai.common;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.freePai.entity.Account;

/**
 * 常量
 */
@SuppressLint("SimpleDateFormat")
public class Constants {

	/** 显示的日期格式 **/
	public static final SimpleDateFormat SF = new SimpleDateFormat("yyyy年MM月dd日");

	/** 保存的日期格式 **/
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");

	/** 头像地址 **/
	public static String ICON_URL;

	/** 用户名 **/
	public static String USER_NAME;

	/** 选择或拍摄的头像路径 **/
	public static String IMAGE_PATH;

	/**
	 * 服务器地址
	 */
	public static class URL {
		/** 服务器根地址, 由系统属性 freepai.server 设置 **/
		public static String BASE = System.getProperty("freepai.server", "http://localhost:8765/");

		/**
		 * 接口地址: BASE + action + ?k=v&..., 参数值由调用者编码
		 */
		public static String getAPI(String action, Map<String, String> params) {
			// Builds BASE + action + query; for example, action "api" with {command=FindPass,
			// tel=...} gives BASE + "api?command=FindPass&tel=...". Values are appended as given,
			// so callers must encode them, and parameter order follows the map's iteration order.
			StringBuilder api = new StringBuilder(BASE).append(action);
			if (params != null) {
				String separator = "?";
				for (Map.Entry<String, String> entry : params.entrySet()) {
					api.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
					separator = "&";
				}
			}
			return api.toString();
		}
	}

	/**
	 * 缓存
	 */
	public static class CACHE {
		/** 登录的账户 **/
		public static Account ACCOUNT;
	}

	/**
	 * 服务器错误码
	 */
	public static class ERROR {
		public static final Map<String, String> ERROR_MAP = new HashMap<String, String>();

		/**
		 * ERROR_MAP stays empty until this runs, so any lookup made earlier returns null.
		 */
		public static void MAP_DATAS() {
			ERROR_MAP.put("1001", "用户不存在");
			ERROR_MAP.put("1002", "密码错误");
			ERROR_MAP.put("1003", "用户名已存在");
			ERROR_MAP.put("1004", "参数错误");
			ERROR_MAP.put("1005", "商品不存在");
			ERROR_MAP.put("1006", "商品已抢完");
			ERROR_MAP.put("1007", "不在活动时间内");
			ERROR_MAP.put("1008", "今天已参加过");
			ERROR_MAP.put("1009", "该账号已被绑定");
			ERROR_MAP.put("1010", "今天已签到");
			ERROR_MAP.put("1011", "手机号未绑定");
		}
	}

	public static boolean isExistSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}
}

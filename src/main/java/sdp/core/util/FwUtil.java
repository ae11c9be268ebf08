/*
 * Provides string helpers: a blank check and URL encoding and decoding that default to UTF-8. It
 * also turns a list of objects into a JSON array string by reflection. getPojosToJsonArray first
 * collects property names from each object's public getters. It then rebuilds each getter name
 * through getMethodName and processNameToUpperCase and reads the value through getValueFromPojo.
 * Clob and Blob getters are filtered out before any value is read.
 */
package sdp.core.util;

import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;

public class FwUtil {

	public static boolean isEmpty(String str) {

		// Null, whitespace-only text and the literal text "null" count as empty; "  " and "null"
		// give true, " a " gives false.
		if (str == null || str.trim().length() <= 0 || str.equals("null"))
			return true;

		return false;
	}

	public static String capitalize(String str) {
		return StringUtils.capitalize(str);
	}

	public static String decodeURLCode(String str, String code) throws Exception {
		code = code != null ? code : "utf-8";
		if (str == null) {
			return "";
		}
		// URLDecoder turns '+' into a space, so literal pluses are escaped first; "a+b" decodes to
		// "a+b", not "a b".
		str = str.replaceAll("\\+", "%2B");
		return URLDecoder.decode(str, code);
	}

	public static String encodeURLCode(String str, String code) throws Exception {
		code = code != null ? code : "utf-8";
		if (str == null) {
			return "";
		}
		// URLEncoder writes spaces as '+', so "a b" becomes "a+b".
		return URLEncoder.encode(str, code);
	}

	public static String getPojosToJsonArray(List alVo) {

		String strJson = "";
		try {
			List records = new ArrayList();
			for (int k = 0; k < alVo.size(); k++) {
				Object vo = alVo.get(k);
				Class cls = vo.getClass();
				Method ma[] = cls.getMethods();
				List temp = new ArrayList();
				for (int i = 0; i < ma.length; i++) {
					if ("get".equals(ma[i].getName().substring(0, 3))) {
						// Lowercases the first letter after "get": "getUserName" gives "UserName",
						// then "userName". Object's getClass also matches, so every record gets a
						// "class" key.
						String tmpstrName = ma[i].getName().substring(3).substring(0, 1);
						tmpstrName = ma[i].getName().substring(3).replaceFirst(tmpstrName, tmpstrName.toLowerCase());
						temp.add(tmpstrName);
					}
				}
				Map record = new HashMap();
				records.add(record);
				for (int i = 0; i < temp.size(); i++) {
					String tmpstrName = (String) temp.get(i);
					cls = vo.getClass();
					Class paraTypes[] = {};
					// Turns the property name back into the getter name, so "userName" becomes
					// "getUserName".
					Method med = cls.getMethod(getMethodName(tmpstrName), paraTypes);
					// Getters returning Clob or Blob are left out of the record entirely.
					if (!med.getReturnType().getName().equals("java.sql.Clob") && !med.getReturnType().getName().equals("java.sql.Blob"))
						record.put(tmpstrName, getValueFromPojo(vo, tmpstrName));
				}
			}

			// Each record becomes one JSON object. Any exception along the way is only printed,
			// and the method then returns "".
			JSONArray jsonObject = JSONArray.fromObject(records);
			strJson = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strJson;
	}

	private static String getValueFromPojo(Object vo, String tmpstrName) {
		try {
			Class cls = vo.getClass();
			Class paraTypes[] = {};
			Method med = cls.getMethod(getMethodName(tmpstrName), paraTypes);
			Object obj = med.invoke(vo, new Object[] {});
			if (med.getReturnType().getName().equals("java.sql.Clob")) {
				Clob clob = (Clob) obj;
				if (clob == null)
					return "";
				BufferedReader in = new BufferedReader(clob.getCharacterStream());
				// The buffer is sized to the whole Clob, and the loop reads until the running
				// total reaches its length.
				char chars[] = new char[(int) clob.length()];
				int i = 0;
				for (int itotal = 0; itotal < clob.length(); itotal += i) {
					i = in.read(chars, itotal, (int) (clob.length() - (long) itotal));
				}

				String text = "";
				for (int j = 0; j < chars.length; j++) {
					text = text + chars[j];
				}

				// Text longer than six characters is cut to six plus "......", so "abcdefgh"
				// becomes "abcdef......".
				if (text.length() > 6)
					text = text.substring(0, 6) + "......";
				return text;
			}
			// Null values become "", and other values use toString; getClass yields something like
			// "class a.B".
			if (obj == null)
				return "";
			else
				return obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String getMethodName(String strName) {
		return "get" + processNameToUpperCase(strName);
	}

	private static String processNameToUpperCase(String strName) {
		if (strName == null || "".equals(strName.trim()))
			return "";
		String tmpstrName = strName.substring(0, 1);
		// Uppercases the first character, so "userName" becomes "UserName". A blank name returns
		// "", which makes getMethodName return just "get".
		strName = strName.replaceFirst(tmpstrName, tmpstrName.toUpperCase());
		return strName;
	}

}

/*
 * Loads a properties file once and caches every key. Each cached value has its {name} placeholders
 * replaced by the resolved values of other keys. Init fills the shared instance, and get then
 * reads only from that cache.
 */
package com.vallalor.android.inds.client.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CTSIProperties {

	private static String filePath;
	private static CTSIProperties instance;
	static final String patthen = "(\\{\\w*\\})";
	HashMap<String, String> maps;
	Properties property;

	private CTSIProperties() {
	}

	public static void Init(String path) throws Exception {
		filePath = path;
		if (instance == null) {
			instance = new CTSIProperties();
			instance.maps = new HashMap<String, String>();
		}
		// The file is read only on the first Init. Later calls update filePath but keep the
		// properties already loaded.
		if (instance.property == null) {
			instance.property = instance.getNetConfigProperties(filePath);
		}
		Set<Object> set = instance.property.keySet();
		for (Object key : set) {
			if (!instance.maps.containsKey(key.toString())) {
				instance.maps.put(key.toString(), instance.resolveValue(key.toString()));
			}
		}
		return;
	}

	public Properties getNetConfigProperties(String filePath)
			throws IOException {
		Properties props = new Properties();
		InputStream in = new FileInputStream(filePath);
		props.load(in);
		in.close();
		return props;
	}

	private String resolveValue(String key) throws Exception {
		String result = null;
		if (instance.maps.containsKey(key)) {
			result = get(key);
			return result;
		}
		result = instance.property.getProperty(key);
		Pattern p = Pattern.compile(patthen);
		Matcher m = p.matcher(result);
		while (m.find()) {
			// Each placeholder found in the stored value in turn: groupCount() is 1 here, so the
			// loop runs once with group(0), the whole placeholder. All its occurrences are replaced.
			for (int i = 0; i < m.groupCount(); i++) {
				String replace = m.group(i);
				// Strips the surrounding braces to get the referenced key name, so "{base}"
				// becomes "base".
				String replaceString = replace.substring(1,
						replace.length() - 1);
				String value = resolveValue(replaceString);
				result = result.replace(replace, value);
			}
		}
		return result;
	}

	/**
	 * Throws when Init has not run or the key was not in the loaded file.
	 */
	public static String get(String key) throws Exception {
		if (instance == null || instance.maps == null
				|| !instance.maps.containsKey(key)) {
			throw new Exception("网络配置初始化失败");

		}
		return instance.maps.get(key);

	}
}

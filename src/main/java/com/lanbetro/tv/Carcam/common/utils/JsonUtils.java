package com.lanbetro.tv.Carcam.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器 json 的解析
 */
public class JsonUtils {

    private static final String[] INTERNET_KEYS = {"ok", "msg", "name", "icon", "id", "token", "nickname", "icon_url"};

    /**
     * 把用户接口的回复变为一层的 map: 顶层和 "data" 里的 ok, msg, name, icon, id, token, nickname, icon_url
     */
    public static Map<String, String> parseJson_internet_works(String raw) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject father = new JSONObject(raw);
        JSONObject data = father.optJSONObject("data");
        for (String key : INTERNET_KEYS) {
            if (father.has(key)) {
                map.put(key, father.getString(key));
            } else if (data != null && data.has(key)) {
                map.put(key, data.getString(key));
            }
        }
        return map;
    }

    /**
     * 把文本中的 \\uXXXX 转为字符
     */
    public static String decodeUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 6 <= text.length() && text.charAt(i + 1) == 'u'
                    && text.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

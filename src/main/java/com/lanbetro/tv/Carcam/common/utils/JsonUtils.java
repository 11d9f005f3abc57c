/*
 * Parses server and recorder JSON replies with org.json into maps, beans or lists.
 * parseJson_internet_works and parseAppUpdateJson throw JSONException to the caller; the other
 * parsers turn errors into false or null. parseHwList also replaces the shared device list in
 * Constant on success. decodeUnicode is a standalone text helper.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;

import com.lanbetro.tv.Carcam.common.bean.AppBean;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.bean.FirmwareBean;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareImagejson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器 json 的解析
 */
public class JsonUtils {

    /**
     * Only these keys are copied; any other key in the reply is dropped.
     */
    private static final String[] INTERNET_KEYS = {"ok", "msg", "name", "icon", "id", "token", "nickname", "icon_url"};

    /**
     * 把用户接口的回复变为一层的 map: 顶层和 "data" 里的 ok, msg, name, icon, id, token, nickname, icon_url
     */
    public static Map<String, String> parseJson_internet_works(String raw) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject father = new JSONObject(raw);
        // optJSONObject gives null when data is missing or is not an object, and then only
        // top-level keys are read.
        JSONObject data = father.optJSONObject("data");
        for (String key : INTERNET_KEYS) {
            // The top level wins: if ok appears at both levels, the top-level value is kept.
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

    /**
     * 解析云端的型号列表 {"ok":"1","data":[{"objectName","name","icon","cnhelp","enhelp"}, ...]},
     * 成功时重建 Constant.CarRecordContant.mDeviceData(本地路径在 CONFIG_ICONPATH 下, 文件名同网址);
     * 回复不对时返回 false, 原有数据不变
     */
    public static boolean parseHwList(String json) {
        try {
            JSONObject father = new JSONObject(json);
            // optString gives "" when ok is missing, so a missing or different value returns false
            // without touching mDeviceData.
            if (!"1".equals(father.optString("ok"))) {
                return false;
            }
            JSONArray data = father.getJSONArray("data");
            // Items are collected in a new list that is published only at the end, so a bad item
            // partway through leaves the old data intact.
            List<DeviceInfo> list = new ArrayList<DeviceInfo>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                DeviceInfo info = new DeviceInfo();
                // objectName, name and icon are required. A missing one throws JSONException, and
                // the whole parse returns false.
                info.setObjectName(item.getString("objectName"));
                info.set_name(item.getString("name"));
                info.set_icon(item.getString("icon"));
                info.set_icon_local(localPath(info.get_icon()));
                // Help images are optional. A missing key yields null, and localPath passes null
                // through.
                info.set_cnhelp(item.optString("cnhelp", null));
                info.set_cnhelp_local(localPath(info.get_cnhelp()));
                info.set_enhelp(item.optString("enhelp", null));
                info.set_enhelp_local(localPath(info.get_enhelp()));
                list.add(info);
            }
            // Replaces the shared reference in one assignment. Readers already holding the old
            // list keep using it.
            Constant.CarRecordContant.mDeviceData = list;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static String localPath(String url) {
        // Keeps only the text after the last '/', so .../a/mc1.png maps to CONFIG_ICONPATH +
        // mc1.png. Two addresses that end in the same file name share one local path.
        return url == null ? null : Constant.CarRecordContant.CONFIG_ICONPATH + url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 解析记录仪的图片列表 {"jpgfolder":"..","jpgdata":[{"filename":".."}, ...]}, 出错时返回 null
     */
    public static List<NewFirmwareImagejson> parseNewFirmwareImageJson(String json) {
        try {
            JSONObject father = new JSONObject(json);
            // The folder is read once and given to every entry. A missing folder, array or
            // filename makes the whole parse return null.
            String folder = father.getString("jpgfolder");
            JSONArray data = father.getJSONArray("jpgdata");
            List<NewFirmwareImagejson> list = new ArrayList<NewFirmwareImagejson>();
            for (int i = 0; i < data.length(); i++) {
                list.add(new NewFirmwareImagejson(folder, data.getJSONObject(i).getString("filename")));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 解析 App 升级信息 {"ok":"1","data":{"appver","download_url","md5"}}
     */
    public static AppBean parseAppUpdateJson(String json) throws JSONException {
        // ok is not checked here; a reply without a data object throws JSONException to the
        // caller.
        JSONObject data = new JSONObject(json).getJSONObject("data");
        return new AppBean(data.getString("appver"), data.getString("download_url"), data.getString("md5"));
    }

    /**
     * 解析固件升级信息 {"ok":"1","data":{"name","hwver","message","download_url","md5","mode","romfilename"}},
     * ok 为 "0" 或回复不对时返回 null
     */
    public static FirmwareBean newjsonProcessHardVersion(Context context, String json) {
        try {
            JSONObject father = new JSONObject(json);
            // Read with getString, so a missing ok also throws; that JSONException is caught below
            // and gives null.
            if (!"1".equals(father.getString("ok"))) {
                return null;
            }
            JSONObject data = father.getJSONObject("data");
            // message and mode are optional, defaulting to "" and "0"; the other five keys are
            // required.
            return new FirmwareBean(data.getString("name"), data.getString("hwver"), data.optString("message"),
                    data.getString("download_url"), data.getString("md5"), data.optString("mode", "0"), data.getString("romfilename"));
        } catch (JSONException e) {
            return null;
        }
    }
}

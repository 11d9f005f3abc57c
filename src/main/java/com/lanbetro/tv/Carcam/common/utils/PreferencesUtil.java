/*
 * Wraps the private SharedPreferences file "config" with typed getters and setters. Each setter
 * saves with commit, which writes synchronously on the calling thread. The login check goes to
 * UserDataHelper rather than to these preferences.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.UserDataHelper;

/**
 * 应用的配置（SharedPreferences 文件 "config"）
 */
public class PreferencesUtil {

    private SharedPreferences preferences;
    /**
     * Kept only to build a UserDataHelper in ifUserIsLogined.
     */
    private Context context;

    public PreferencesUtil(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        this.context = context;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setString(String key, String value) {
        // commit blocks until the write finishes. Its boolean success result is discarded, here
        // and in the other setters.
        preferences.edit().putString(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * Reading a key of another type, such as one saved with setLong, through getInt throws
     * ClassCastException.
     */
    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /** 登录用户的昵称(登录时存的 "username") */
    public String getNickName() {
        // Null when nobody has logged in or the key was never written.
        return preferences.getString("username", null);
    }

    /** 登录用户的头像地址(登录时存的 "userhead") */
    public String getImage_url() {
        return preferences.getString("userhead", null);
    }

    /** 是否有登录用户: 与 UserDataPresenter 同看用户表 */
    public boolean ifUserIsLogined() {
        // A new helper is built on each call, so the answer reflects the user table at that
        // moment.
        return new UserDataHelper(context).ifLogined();
    }

    /**
     * Exposes the underlying preferences for reads or edits that the typed methods do not cover.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }
}

/*
 * Builds Universal Image Loader display options from one placeholder resource. The options vary
 * only in whether the placeholder shows while loading and whether memory and disk caching are both
 * on. Every option shows the placeholder for an empty address and on failure.
 */
package com.lanbetro.tv.Carcam.common.utils;

import com.custom.vonic.Carcam.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader 的显示选项: resId 为加载中(除 NoLoad 外), 空地址和失败时显示的图片
 */
public class ImageOptionUtils {

    public static DisplayImageOptions getNoCacheOption(int resId) {
        // Placeholder while loading, no caching.
        return options(resId, true, false);
    }

    public static DisplayImageOptions getfOptionViewpage(int resId) {
        // Placeholder while loading, cached in memory and on disk.
        return options(resId, true, true);
    }

    public static DisplayImageOptions getf1OptionNoLoadandOril(int resId) {
        // No loading placeholder, cached in memory and on disk.
        return options(resId, false, true);
    }

    /** 用户头像: 默认头像占位, 不缓存(头像文件会被替换) */
    public static DisplayImageOptions getHeadImageOption() {
        return options(R.drawable.default_profile_image, false, false);
    }

    /**
     * One flag controls both caches together, so memory and disk caching are always either both on
     * or both off.
     */
    private static DisplayImageOptions options(int resId, boolean onLoading, boolean cache) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(cache)
                .cacheOnDisk(cache);
        if (onLoading) {
            builder.showImageOnLoading(resId);
        }
        return builder.build();
    }
}

/*
 * File name filter accepting names that start with uppercase G and end in uppercase .JPG. The
 * check is case-sensitive, so g.jpg is rejected.
 */
package com.lanbetro.tv.Carcam.common.bean.filter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 记录仪的关联视频(手势)图片: G 开头的 .JPG
 */
public class GestureImageFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("G") && name.endsWith(".JPG");
    }
}

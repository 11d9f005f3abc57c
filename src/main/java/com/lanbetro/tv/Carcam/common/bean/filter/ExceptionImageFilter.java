/*
 * File name filter accepting names that start with uppercase A and end in uppercase .JPG. The
 * check is case-sensitive, so a.jpg is rejected.
 */
package com.lanbetro.tv.Carcam.common.bean.filter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 记录仪的报警(异常)图片: A 开头的 .JPG
 */
public class ExceptionImageFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("A") && name.endsWith(".JPG");
    }
}

/*
 * Creates a directory and any missing parent directories, unless it is null or already exists.
 */
package com.pelrolio.newsreader.util;

import java.io.File;

public class FileUtil {

    public static void createDirectoryIfNotExsit(File dir){
        if(dir==null || dir.exists()) return;
        dir.mkdirs();
    }

}

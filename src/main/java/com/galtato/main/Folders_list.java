/*
 * Holds one static folder list: setFolders stores the reference it is given, getFolders returns
 * it, and it is null until first set.
 */
package com.galtato.main;

import com.galtato.bean.ImageFloder;

import java.util.List;

public class Folders_list {
    private static List<ImageFloder> folders;

    /**
     * 方块内的目录用
     */
    public static void setFolders(List<ImageFloder> fs) {
        folders = fs;
    }

    /**
     * 取出目录列表
     */
    public static List<ImageFloder> getFolders() {
        return folders;
    }

}

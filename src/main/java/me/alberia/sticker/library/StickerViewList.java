/*
 * Holds one static TreeMap of StickerView objects, ordered by Integer key and shared by all
 * callers.
 */
package me.alberia.sticker.library;

import java.util.TreeMap;

public class StickerViewList {
    private static TreeMap<Integer, StickerView> stickerView = new TreeMap<Integer, StickerView>();

    /**
     * Returns the live map, so changes made by callers affect every other user.
     */
    public static TreeMap<Integer, StickerView> getStickerView() {
        return stickerView;
    }

    public static void setStickerView(TreeMap<Integer, StickerView> stickerView) {
        StickerViewList.stickerView = stickerView;
    }

    public static void clean() {
        stickerView.clear();
    }


}

/*
 * Keeps the chosen image entries for multi-image processing in one static list shared by all
 * callers; AddOrDelItem toggles an entry in or out, and getData hands back that same live list.
 */
package com.galtato.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图处理时对已选图片序列和信息的存储管理
 */
public class Select_More_Info {
    private static List<String> list = new ArrayList<>();
    public static void clear(){
        list.clear();
    }
    public static void AddOrDelItem(String item){
        if(!list.contains(item)){
            list.add(item);
        }else{
            list.remove(item);
        }
    }
    public static void delItem(int pos){
        list.remove(pos);
    }
    public static List<String> getData(){
        return list;
    }

}

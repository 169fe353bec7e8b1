/*
 * Keeps static references to the folder and picture selection activities so that either screen can
 * finish both at once. Each activity registers itself through a setter, finishAll finishes
 * whichever references are non-null, and clean drops both.
 */
package com.galtato.main;

/**
 * 中控器
 */
public class Select_activity_Manager {
  
	private static SelectFolder_Views select_folder;
	
	private static SelectPic_Views select_pic;
	
	
	public static SelectFolder_Views getSelect_folder() {
		return select_folder;
	}

	public static void setSelect_folder(SelectFolder_Views select_folder) {
		Select_activity_Manager.select_folder = select_folder;
	}

	public static SelectPic_Views getSelect_pic() {
		return select_pic;
	}

	public static void setSelect_pic(SelectPic_Views select_pic) {
		Select_activity_Manager.select_pic = select_pic;
	}

	/**
	 * 清空所有于内存相关的信息
	 */
	public static void clean(){
		select_folder = null;
		select_pic = null;
	}


  /**
   * 结束所有Activity。除Studio_activity
   */
  public static void finishAll(){
	  // A slot left null, never set or cleared by clean, is skipped.
	  if(select_folder != null)
		  select_folder.finish();
	  if(select_pic != null)
		  select_pic.finish();
  }
  
  
  
	
}

/*
 * Stores and reads this app's ad and push settings in the default SharedPreferences, through one
 * shared instance. Every save method writes one key and returns the result of a synchronous
 * commit, and each getter reads that key back with a fixed default. The installed-package record
 * is a comma-joined string that begins with the app's own package name, and it is used to filter
 * the push entries parsed from the stored push JSON.
 */
package com.dalnobex.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalnobex.ad.model.ApplicationMsg;
import com.dalnobex.ad.model.PushModel;

import java.util.ArrayList;
import java.util.List;

public class RuiyouPre {
	private Context context;
	
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private RuiyouPre(Context context)
	{
		this.context=context;
	}

	private SharedPreferences getSharedPreferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	private static RuiyouPre instance;
	/**
	 * The first call fixes the Context for the whole process, and the context argument of later
	 * calls is ignored.
	 */
	public static synchronized RuiyouPre getInstance(Context context)
	{
		if(instance==null)
		{
			instance=new RuiyouPre(context);
		}
		return instance;
	}
	/**
	 * Each call starts a new Editor, so each save method commits only its own single change.
	 */
	private Editor getEditor()
	{
		return getSharedPreferences().edit();
	}
	public boolean saveBannerPositon(int position)
	{
		Editor editor=getEditor();
		editor.putInt("BannerPosition", position);
		return editor.commit();
	}
	
	public boolean saveExitFullPosition(int position)
	{
		Editor editor=getEditor();
		editor.putInt("ExitFullPosition", position);
		return editor.commit();
	}
	
	public boolean saveLeftPositon(int position)
	{
		Editor editor=getEditor();
		editor.putInt("LeftPosition", position);
		return editor.commit();
	}
	
	public boolean saveFloatPositon(int position)
	{
		Editor editor=getEditor();
		editor.putInt("FloatPosition", position);
		return editor.commit();
	}
	
	/**
	 * The key is the where text appended to "PushDate", so each where value keeps its own counter;
	 * getPushDate reads it with a default of 1.
	 */
	public boolean savePushDate(String where,int data)
	{
		Editor editor=getEditor();
		editor.putInt("PushDate"+where, data);
		return editor.commit();
	}
	
	public boolean saveInt(String name,int num)
	{
		Editor editor=getEditor();
		editor.putInt(name, num);
		return editor.commit();
	}
	
	public int getInt(String name,int defaultNum)
	{
		return getSharedPreferences().getInt(name, defaultNum);
	}
	public boolean saveString(String name,String value)
	{
		Editor editor=getEditor();
		editor.putString(name, value);
		return editor.commit();
	}
	
	public String getString(String name,String defaultValue)
	{
		return getSharedPreferences().getString(name, defaultValue);
	}
	
	public boolean savePushMsg(String data)
	{
		Editor editor=getEditor();
		editor.putString("pushMsg", data);
		return editor.commit();
	}
	
	public boolean saveMsgUpdate(boolean update)
	{
		Editor editor=getEditor();
		editor.putBoolean("MsgUpdate", update);
		return editor.commit();
	}
	
	public boolean saveIntoInstalledList(String pkgName)
	{
		// With nothing stored, the old value is the app's own package name. For example "a.b" plus
		// "c.d" is saved as "a.b,c.d". Duplicates are appended again.
		String oldList=getSharedPreferences().getString("InstalledList", context.getPackageName());
		Editor editor=getEditor();
		editor.putString("InstalledList", oldList+","+pkgName);
		return editor.commit();
	}
	/**
	 * Splits the stored string on commas, in stored order. It returns null only when the stored
	 * string is empty.
	 */
	public List<String> getInstalledList()
	{
		String data=getSharedPreferences().getString("InstalledList", context.getPackageName());
		List<String>list=null;
		if(!TextUtils.isEmpty(data))
		{
			list=new ArrayList<String>();
			String[]pkgNames=data.split(",");
			for(String pkgName :pkgNames)
			{
				list.add(pkgName);
			}
		}
		return list;
	}
	public int getBannerPosition()
	{
		return getSharedPreferences().getInt("BannerPosition", 0);
	}
	
	public int getExitFullPosition()
	{
		return getSharedPreferences().getInt("ExitFullPosition", 0);
	}
	
	public int getLeftPosition()
	{
		return getSharedPreferences().getInt("LeftPosition", 0);
	}
	
	public int getFloatPosition()
	{
		return getSharedPreferences().getInt("FloatPosition", 0);
	}
	
	public int getPushDate(String where)
	{
		return getSharedPreferences().getInt("PushDate"+where, 1);
	}
	
	public boolean isFirstRun()
	{
		return getSharedPreferences().getBoolean("isFirstRun", true);
	}
	
	public String getPushMsg()
	{
		return getSharedPreferences().getString("pushMsg", "");
	}
	/**
	 * Parses whatever getPushMsg returns, which is an empty string when nothing was saved.
	 */
	public ApplicationMsg getPushMessage()
	{
		String json=getPushMsg();
		return (ApplicationMsg) ManagetUtil.JsonToObject(json, ApplicationMsg.class);
	}
	/**
	 * Returns a new list, empty when there is no push message or no entry list. An entry is kept
	 * only when an installed list exists and does not contain that entry's package name.
	 */
	public List<PushModel> getPushModelList() {
		List<PushModel> pList=new ArrayList<PushModel>();
		ApplicationMsg amsg=getPushMessage();
		if(amsg!=null)
		{
			List<PushModel> defaultList = getPushMessage().getWallpaperModelList();
			List<String> installedList = getInstalledList();
			if(defaultList!=null)
			{
				// Only offer entries whose package is not already recorded as installed
				for (int i = 0; i < defaultList.size(); i++) {
					if(installedList!=null && !installedList.contains(defaultList.get(i).getWallpaperPackageName()))
					{
						pList.add(defaultList.get(i));
					}
				}
			}
			return pList;
		}

		return pList;
	}
	
}

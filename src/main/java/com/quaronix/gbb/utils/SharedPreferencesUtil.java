/*
 * Wraps one named SharedPreferences file with a single Editor: setValue and clear only stage
 * changes, and commit() writes them. The editor exists only for MODE_PRIVATE or
 * MODE_WORLD_WRITEABLE with a non-null Context; otherwise writes are dropped.
 */
package com.quaronix.gbb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesUtil {
	public final String name;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * 构造函数
	 * @param c
	 * @param name
	 * @param permission
	 */
	public SharedPreferencesUtil(Context c, String name, int permission){
		this.name = name;
		if (c != null){
			preferences = c.getSharedPreferences(name, permission);
			if (permission == Context.MODE_PRIVATE || permission == Context.MODE_WORLD_WRITEABLE){
				editor = preferences.edit();
			}
		}
	}
	
	public boolean contains(String k){
		return preferences.contains(k);
	}
	
	/**
	 * 根据键值获取数据
	 * @param k
	 * @return
	 */
	public String getValue(String k){
		// Returns "" both for a missing key and when no Context was given.
		return preferences == null ? "" : preferences.getString(k, "");
	}
	
	/**
	 * 根据键值存储数据
	 * @param k
	 * @param content
	 */
	public void setValue(String k, String content){
		if (editor == null){
			Log.d("share", "content=editor 为空");
		} else{
			editor.putString(k, content);
			Log.d("share", "content="+ content);
		}
	}
	
	/**
	 * 提交正在编辑的数据
	 */
	public void commit(){
		if (editor != null){
			editor.commit();
		} 
	}
	
	/**
	 * 清空全部数据
	 */
	public void clear(){
		// A staged clear is applied first at commit, before puts staged on this editor, whatever
		// order they were called in.
		if (editor != null){
			editor.clear();
		}
	}
}

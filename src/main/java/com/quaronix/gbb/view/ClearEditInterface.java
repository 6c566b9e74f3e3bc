/*
 * Callback for discarding a text field's cached edit data.
 */
package com.quaronix.gbb.view;

public interface ClearEditInterface {

	/** 清除编辑框缓存数据 */
	public void clear();
}

package com.quaronix.gbb.view;

import android.view.View;

/**
 * Contains methods used to show the empty view.
 */
public interface EmptyViewMethodAccessor
{
	/**
	 * Sets the empty view internally.
	 *
	 * @param emptyView
	 * 		The empty view that should be displayed
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * Sets the empty view.
	 *
	 * @param emptyView
	 * 		The empty view that should be displayed.
	 */
	public void setEmptyView(View emptyView);

}

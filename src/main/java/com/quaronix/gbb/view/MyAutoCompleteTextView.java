/*
 * An AutoCompleteTextView that calls a registered ClearEditInterface each time its suggestion list
 * is dismissed, and exposes the adapter's filter through a public method.
 */
package com.quaronix.gbb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

public class MyAutoCompleteTextView extends  AutoCompleteTextView{

	Filter filter;
	ClearEditInterface clear;
	public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean isPerformingCompletion() {
		return super.isPerformingCompletion();
	}

	/**
	 * getFilter() is protected in AutoCompleteTextView; this makes the current adapter's filter
	 * reachable from outside.
	 */
	public Filter getMyFiler(){
		return super.getFilter();
	}
	
	@Override
	public void dismissDropDown() {
		super.dismissDropDown();
		Log.d("dismiss", "dismiss");
		// Runs after the list has closed, on every dismissal.
		if (clear != null)
			clear.clear();
	}

	public ClearEditInterface getClear() {
		return clear;
	}

	public void setClear(ClearEditInterface clear) {
		this.clear = clear;
	}
}

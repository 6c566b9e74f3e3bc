/*
 * Declares one callback that takes a Context and an int type.
 */
package com.quaronix.gbb.interfaces;

import android.content.Context;

public interface ErrorTask {
	public void BackLogin(Context context, int type);
}

/*
 * Declares one callback that receives an untyped progress payload.
 */
package com.quaronix.gbb.interfaces;

public interface UpdateProgress {
	void updateProgress(Object ob);

}

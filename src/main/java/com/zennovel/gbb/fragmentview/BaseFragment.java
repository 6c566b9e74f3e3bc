package com.zennovel.gbb.fragmentview;

import android.support.v4.app.Fragment;

/**
 * Base of the four tabs of MainMenuActivityRadioBtn. The activity is the observer of
 * CommandCenter and hands each reply on to the tab that owns it through update.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * msg is a DataForUI from the server, or a FirstPageMsgInfo the user has just posted.
	 */
	public abstract void update(Object msg);
}

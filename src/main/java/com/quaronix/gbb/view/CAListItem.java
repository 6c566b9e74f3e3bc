/*
 * Holds an int id, two strings and an arbitrary object, with plain getters and setters.
 */
package com.quaronix.gbb.view;

public class CAListItem {
    private String mName;
    private int mId;
    private Object mObject;
    private String mFucName;
    
    /**
     * Package-private; fields start as 0, empty strings and null.
     */
    CAListItem(){
    	setmId(0);
    	setmName("");
    	setmFucName("");
    	setmObject(null);
    }

    /**
     * Clears only the attached object; the id and both strings stay.
     */
    public void Delloc(){    	
    	this.setmObject(null);
    }
	public void setmName(String mName) {
		this.mName = mName;
	}
	public String getmName() {
		return mName;
	}
	public void setmId(int mId) {
		this.mId = mId;
	}
	public int getmId() {
		return mId;
	}
	public void setmObject(Object mObject) {
		this.mObject = mObject;
	}
	public Object getmObject() {
		return mObject;
	}
	public void setmFucName(String mFucName) {
		this.mFucName = mFucName;
	}
	public String getmFucName() {
		return mFucName;
	}
}

// Stand-in for the Baidu location SDK: receives each fix from LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

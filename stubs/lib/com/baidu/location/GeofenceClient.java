// Stand-in for the Baidu location SDK: the geofence client the app creates and keeps; it calls nothing on it.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {

	public GeofenceClient(Context context) {
	}
}

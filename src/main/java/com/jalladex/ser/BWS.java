/*
 * A started service with no binding: onBind returns null, so clients cannot bind.
 */
package com.jalladex.ser;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BWS extends Service{
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
}

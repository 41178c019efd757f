/*
 * Passes each broadcast intent it receives to the StateListener given at construction, so a
 * listener can react without being a receiver.
 */
package com.jalladex.rec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalladex.listener.StateListener;

public class StateChangeReceiver extends BroadcastReceiver{
	StateListener listener;
	
	public StateChangeReceiver(StateListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent){
		listener.repaint(intent);
	}
}

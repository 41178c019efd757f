/*
 * Receives the intent of a state-change broadcast so the implementer can redraw.
 */
package com.jalladex.listener;

import android.content.Intent;

public interface StateListener{
	void repaint(Intent intent);
}

/*
 * Callback that takes a single string result of an operation.
 */
package com.jalladex.shortcut;

public interface ResultCallback{
	void onResult(String result);
}

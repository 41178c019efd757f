/*
 * Records that ads were removed by committing a true "adremoved" flag to the "ad" preferences.
 */
package com.jalladex.ad;

import android.content.Context;

import lib.util.PreferenceStore;

public class AdRemover{
	public static void removeAd(Context context){
		new PreferenceStore(context, "ad").writeBoolean("adremoved", true);
	}
}

/*
 * Wraps a private SharedPreferences file chosen by name. writeBoolean uses commit, which writes
 * synchronously before returning.
 */
package lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore{
	SharedPreferences prefs;
	
	public PreferenceStore(Context context,String name){
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public int readInt(String key,int defValue){
		return prefs.getInt(key, defValue);
	}
	
	public void writeBoolean(String key,boolean value){
		prefs.edit().putBoolean(key, value).commit();
	}
}

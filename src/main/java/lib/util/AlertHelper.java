/*
 * Shows a message dialog with two buttons. Only the positive button runs the given listener. The
 * negative one has no listener, so it just closes the dialog.
 */
package lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertHelper{
	Context context;
	
	public AlertHelper(Context context){
		this.context = context;
	}
	
	public void showYesNoDialog(String message,DialogInterface.OnClickListener onYes){
		new AlertDialog.Builder(context)
			.setMessage(message)
			.setPositiveButton("确定", onYes)
			.setNegativeButton("取消", null)
			.show();
	}
}

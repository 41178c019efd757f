package me.lorlato.sdk.notification;

import android.content.DialogInterface;

/**
 * Dismisses the owning {@link ToastView} when a dialog button is clicked.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {

    ToastView owner;

    DialogClickListener(ToastView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button dismisses, whatever its index.
        this.owner.dismiss();
    }
}

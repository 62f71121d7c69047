/*
 * Provides a progress dialog that ignores cancel unless the subclass's canCancel returns true at
 * that moment, so subclasses decide when dismissal is allowed.
 */
package com.vallalor.android.inds.client.common.layout;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class CancelAbleProgressDialog extends ProgressDialog {
    public CancelAbleProgressDialog(Context context) {
        super(context);
    }

    public abstract boolean canCancel();

    @Override
    public void cancel() {
        if (canCancel()) {
            super.cancel();
        }
    }
}

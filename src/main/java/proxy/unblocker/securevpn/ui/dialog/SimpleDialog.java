/*
 * Alert dialog that keeps its creating context in a public field and offers a helper to set a
 * custom content view.
 */
package proxy.unblocker.securevpn.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class SimpleDialog extends AlertDialog {
    public Context context;

    public SimpleDialog(Context context) {
        super(context);
        this.context = context;
    }

    public final void setDialogView(View view) {
        super.setView(view);
    }
}

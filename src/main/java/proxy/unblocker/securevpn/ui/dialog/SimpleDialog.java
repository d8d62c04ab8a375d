package proxy.unblocker.securevpn.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.d;

public final class SimpleDialog extends d {
    public Context context;

    public SimpleDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final void a(View view) {
        super.b(view);
    }
}

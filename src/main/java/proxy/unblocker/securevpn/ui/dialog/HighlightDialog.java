/*
 * Wraps an AppCompat alert dialog with helpers that inflate a layout from its stored context and
 * set it as the dialog's view. A static helper builds upper-cased text with one bold span.
 */
package proxy.unblocker.securevpn.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class HighlightDialog extends AlertDialog {

    private Context context;

    public HighlightDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Inflates without a parent, so the root's layout parameters from the XML are not applied.
     */
    public final View inflateLayout(int resourceId) {
        return LayoutInflater.from(context).inflate(resourceId, null, false);
    }


    public final void setDialogView(View view) {
        super.setView(view);
    }

    /**
     * Finds sub in the original string, then bolds that range in the upper-cased copy, so sub must
     * occur in str; e.g. ("Available Cities of Spain", "Spain") bolds indices 20 to 25 of
     * "AVAILABLE CITIES OF SPAIN".
     */
    public static SpannableStringBuilder boldSubstring(String str, String sub) {
        int startIndex = str.indexOf(sub);
        int endIndex = startIndex + sub.length();

        SpannableStringBuilder spanRange = new SpannableStringBuilder(str.toUpperCase());
        spanRange.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanRange;
    }
}

/*
 * Handles the reply to a rating feedback submission started from StatusReceiver's rating dialog,
 * and turns the result into a short toast in the given context.
 */
package proxy.unblocker.securevpn.fragments;

import android.content.Context;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a toast: success for a 2xx reply, failure for any other reply or a network failure.
 */
final class FeedbackCallback implements Callback<Object> {
    final StatusReceiver receiver;
    final Context c;

    FeedbackCallback(StatusReceiver statusReceiver, Context context) {
        this.receiver=statusReceiver;
        this.c=context;
    }

    @Override
    public final void onResponse(Call<Object> call, Response<Object> response) {
        // A non-2xx reply goes to onFailure with a null throwable, which that method never reads,
        // so both kinds of failure show the same toast.
        if (!response.isSuccessful()) {
            onFailure(call, null);
            return;
        }
        Toast.makeText(c, "Feedback Successfully Submitted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onFailure(Call<Object> call, Throwable t) {
        Toast.makeText(c, "Failed to submit Feedback", Toast.LENGTH_SHORT).show();
    }

}

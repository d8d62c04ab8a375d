package proxy.unblocker.securevpn.fragments;

import android.content.Context;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a toast for any reply, including non-2xx; on network failure it stays silent.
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
        Toast.makeText(c, "Feedback Successfully Submitted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onFailure(Call<Object> call, Throwable t) {
    }

}

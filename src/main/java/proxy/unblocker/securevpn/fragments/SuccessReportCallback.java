package proxy.unblocker.securevpn.fragments;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import proxy.unblocker.securevpn.model.Server;

/**
 * Reply to the success report; both outcomes are ignored.
 */
final class SuccessReportCallback implements Callback<Server> {
    final StatusReceiver receiver;

    SuccessReportCallback(StatusReceiver statusReceiver) {
        this.receiver=statusReceiver;
    }

    @Override
    public final void onResponse(Call<Server> call, Response<Server> response) {
    }

    @Override
    public final void onFailure(Call<Server> call, Throwable t) {
    }

}

/*
 * Receives the reply to a server failure report sent from StatusFragment's retry timer. Both
 * handlers are empty, so the reply and any network failure are ignored.
 */
package proxy.unblocker.securevpn.fragments;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import proxy.unblocker.securevpn.model.Server;

final class FailureReportCallback implements Callback<Server> {
    final StatusFragment fragment;

    FailureReportCallback(StatusFragment statusFragment) {
        this.fragment=statusFragment;
    }

    @Override
    public final void onResponse(Call<Server> call, Response<Server> response) {
    }

    @Override
    public final void onFailure(Call<Server> call, Throwable t) {
    }

}

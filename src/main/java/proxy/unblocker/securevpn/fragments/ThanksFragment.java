/*
 * Shows the fragment_thanks layout through BaseFragment's inflation; it binds no views and adds no
 * behavior of its own.
 */
package proxy.unblocker.securevpn.fragments;

import android.os.Bundle;
import android.view.View;

import proxy.unblocker.securevpn.R;

public final class ThanksFragment extends BaseFragment {



    @Override
    void bindViews(View view) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    int getLayoutId() { return R.layout.fragment_thanks; }
}

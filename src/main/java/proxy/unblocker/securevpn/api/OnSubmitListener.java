/*
 * Declares a single callback that hands a Server to whoever implements it.
 */
package proxy.unblocker.securevpn.api;

import proxy.unblocker.securevpn.model.Server;

public interface OnSubmitListener {
    void onSubmit(Server server);
}

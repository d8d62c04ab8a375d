/*
 * Abstract base whose getViewType lets list code tell Country, Server and VariableType items
 * apart.
 */
package proxy.unblocker.securevpn.model.type;

public abstract class ItemType {
    public abstract int getViewType();
}

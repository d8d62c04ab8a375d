/*
 * An ItemType whose view type is always 0, since nothing changes the private type field.
 */
package proxy.unblocker.securevpn.model.type;

public final class VariableType extends ItemType {
    private int type = 0;

    @Override
    public final int getViewType() {
        return type;
    }
}

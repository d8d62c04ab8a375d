package proxy.unblocker.securevpn.model;

public class Event extends org.b.b.d.c.a_2 {

    protected Object data;

    public Event(org.b.a.c.c target, org.b.a.a.b_2 action, Object data) {
        super(target, action, 0);
        this.data = data;
    }

}

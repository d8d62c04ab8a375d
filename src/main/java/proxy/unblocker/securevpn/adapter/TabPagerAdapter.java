package proxy.unblocker.securevpn.adapter;

import androidx.fragment.app.d;
import androidx.fragment.app.j;
import androidx.fragment.app.n;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and titles are parallel lists. addPage appends to both, so index i refers to the same tab
 * in each.
 */
public final class TabPagerAdapter extends n {
    private List<d> pages = new ArrayList();
    private List<String> titles = new ArrayList();

    public TabPagerAdapter(j manager) {
    	super(manager);
    }

    @Override
    public final d a(int i) {
        return this.pages.get(i);
    }

    @Override
    public final int b() {
        return this.pages.size();
    }

    public final void addPage(d page, String title) {
        this.pages.add(page);
        this.titles.add(title);
    }

    @Override
    public final CharSequence b(int i) {
        return this.titles.get(i);
    }
}

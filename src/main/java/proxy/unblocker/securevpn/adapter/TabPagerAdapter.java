/*
 * Fragment pager backed by two parallel lists, one of pages and one of tab titles. Pages are added
 * only through addPage, which keeps each title at the same index as its page.
 */
package proxy.unblocker.securevpn.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> pages = new ArrayList();
    private List<String> titles = new ArrayList();

    public TabPagerAdapter(FragmentManager manager) {
    	super(manager);
    }

    @Override
    public final Fragment getItem(int i) {
        return this.pages.get(i);
    }

    @Override
    public final int getCount() {
        return this.pages.size();
    }

    /**
     * Appends both together, so pager position i shows page i under title i.
     */
    public final void addPage(Fragment page, String title) {
        this.pages.add(page);
        this.titles.add(title);
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        return this.titles.get(i);
    }
}

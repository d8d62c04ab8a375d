/*
 * Country picker with two tabs, "Normal" and "Fastest", each a CountryListFragment told which tab
 * it is by a boolean stored under BaseFragment.statusKey. onCreate builds the pager and tabs,
 * hides the premium banner for premium users, and puts the activity in the static instance field
 * until onDestroy clears it.
 */
package proxy.unblocker.securevpn.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.adapter.TabPagerAdapter;
import proxy.unblocker.securevpn.fragments.BaseFragment;
import proxy.unblocker.securevpn.fragments.CountryListFragment;
import proxy.unblocker.securevpn.ui.dialog.HighlightDialog;

public class CountryActivity extends BaseServerActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Holds the most recent live CountryActivity, or null once that one is destroyed; code that
     * reads it can see null.
     */
    public static Activity instance;

    private TextView premiumTitle;
    private TextView premiumVideoText;
    private CardView premiumVideoCard;
    private LinearLayout premiumContainer;

    @Override
    public final void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        premiumContainer = (LinearLayout) findViewById(R.id.ll_premiumContainer);
        premiumTitle = (TextView) findViewById(R.id.tv_premium_title);
        premiumVideoCard = (CardView) findViewById(R.id.cv_premium_Video);
        premiumVideoText = (TextView) findViewById(R.id.tv_premium_video);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_country;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static reference to the most recently created instance, overwritten on every onCreate
        // and cleared when that instance is destroyed.
        instance = this;
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setElevation(0.0F);

        // premium comes from the base activity; when it is true the whole upsell container is
        // gone.
        premiumContainer.setVisibility(premium ? View.GONE : View.VISIBLE);

        premiumTitle.setText(HighlightDialog.boldSubstring("GET PREMIUM", "PREMIUM"));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Page order sets tab order: index 0 is the normal list and index 1 the fastest.
        adapter.addPage(createFragment(false), "Normal");
        adapter.addPage(createFragment(true), "Fastest");
        viewPager.setAdapter(adapter);
        // Every callback is empty, so this listener has no effect on paging.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int pixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Tabs are built from the pager's adapter, so this call has to come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Each call makes a new fragment. The flag goes in through the arguments bundle, set before
     * the fragment is added, so it is still there when the fragment manager recreates the
     * fragment.
     */
    private static Fragment createFragment(boolean isFastest) {
        Bundle args = new Bundle();
        args.putBoolean(BaseFragment.statusKey, isFastest);
        CountryListFragment fragment = new CountryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Cleared so the static field does not keep a destroyed picker and its views.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Home goes back, and then every item, home included, is also passed to the base class.
        return super.onOptionsItemSelected(item);

    }
}

/*
 * Shows the device's installed non-system apps, except this one, as a sorted list with one switch
 * per row, and tracks which package names are blocked. onCreate copies the saved blocked set,
 * attaches the adapter to the empty appList and starts AppLoadTask, which reads packages off the
 * main thread and fills appList on it. Row switches, row taps and the header's all-apps switch
 * each update a Feedback's visible flag and blockedApps, then refresh the header's allowed count.
 * onDestroy writes blockedApps back to preferences under "blocked".
 */
package proxy.unblocker.securevpn.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.model.Feedback;

public class AppListActivity extends BaseServerActivity {
    /**
     * Package names of blocked apps; a row is allowed exactly when its package is absent here.
     * Edits stay local to this set until onDestroy saves it.
     */
    Set<String> blockedApps;
    AppAdapter adapter;

    @Override
    public final void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.nav_header);
        headerTitle = (TextView) findViewById(R.id.tv_header_title);
        appSwitch = (Switch) findViewById(R.id.sw_header_app);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_apps;
    }

    /**
     * Shared by reference with the adapter, so rows added in onPostExecute appear after
     * notifyDataSetChanged without giving the adapter a new list.
     */
    List<Feedback> appList = new ArrayList<>();
    private Switch appSwitch;
    private LinearLayout headerLayout;
    private TextView headerTitle;
    private boolean dirty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setElevation(0.0F);

        // Wrapped in a new HashSet so adds and removes never touch the collection prefs returned.
        blockedApps = new HashSet<>(prefs.getBlockedApps());

        swipeRefresh.setEnabled(false);
        serverList.setLayoutManager(new LinearLayoutManager(this));
        serverList.setHasFixedSize(true);
        serverList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter = new AppAdapter(appList);
        serverList.setAdapter(adapter);
        new AppLoadTask().execute();

        // Applies one state to every loaded row: checked allows all of them, unchecked blocks all
        // of them. With 10 rows and nothing else blocked, unchecking adds all 10 names and the
        // header shows 10 - 10 = 0.
        appSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            for (int i = 0; i < appList.size(); i++) {
                Feedback model = appList.get(i);
                model.visible = isChecked;
                if (isChecked)
                    blockedApps.remove(model.body);
                else
                    blockedApps.add(model.body);
            }
            headerTitle.setText(getString(R.string.allow_apps_message, appList.size() - blockedApps.size()));

            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // A fresh copy is stored so the preferences hold a set this activity no longer changes;
        // apply() writes asynchronously.
        prefs.editor.putStringSet("blocked", new HashSet<>(blockedApps)).apply();
        super.onDestroy();
    }

    final class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
        private List<Feedback> apps;

        AppAdapter(List<Feedback> apps) {
            this.apps = apps;
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app, viewGroup, false);
            return new AppViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AppViewHolder viewHolder, int i)
        {
            Feedback app = apps.get(i);
            try {
                // If the package cannot be found, the error is printed and binding goes on with
                // the label and switch.
                Drawable icon = getPackageManager().getApplicationIcon(app.body);
                viewHolder.icon.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            viewHolder.label.setText(app.title);
            viewHolder.toggle.setChecked(app.visible);

            // Listeners are set again on every bind so the lambdas capture this position's
            // Feedback, not one from an earlier use of the recycled holder.
            viewHolder.itemView.setOnClickListener(view -> AppAdapter.onRowClick(viewHolder, view));
            viewHolder.toggle.setOnClickListener(view -> this.toggleApp(viewHolder, app, view));
        }

        private static void onRowClick(AppViewHolder viewHolder, View view) {
            // Passes a row tap to the switch, so it flips and runs the same click listener as a
            // direct tap.
            viewHolder.toggle.performClick();
        }

        private void toggleApp(AppViewHolder viewHolder, Feedback app, View view) {
            // Runs from the switch's click listener after the switch has already flipped, so
            // isChecked is the new state. Example: checking a blocked app removes its name; with
            // 12 rows and 3 names blocked, the header goes to 12 - 2 = 10.
            app.visible = viewHolder.toggle.isChecked();
            if (viewHolder.toggle.isChecked()) {
                blockedApps.remove(app.body);
            } else {
                blockedApps.add(app.body);
            }
            headerTitle.setText(getString(R.string.allow_apps_message, apps.size() - blockedApps.size()));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        final class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;
            Switch toggle;

            AppViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_app);
                label = itemView.findViewById(R.id.tv_app);
                toggle = itemView.findViewById(R.id.sw_app);
            }
        }
    }

    final class AppLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingIndicator.smoothToShow();
            loaderContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Runs on a background thread and only reads blockedApps; it returns a new list and
            // leaves appList for onPostExecute on the main thread.
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> packages =
                    pm.getInstalledApplications(PackageManager.GET_META_DATA);
            List<Feedback> loaded = new ArrayList<>();
            for (ApplicationInfo packageInfo : packages) { // Loop through all installed apps
                final String packageName = packageInfo.packageName;
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) { // Check if app is system package
                    continue;
                }

                if (packageName.equals( getPackageName())) { // Check for self!!
                    continue;
                }
                // Collected apart from the adapter's backing list, which only the main thread
                // fills. The row starts as allowed unless the package is already in blockedApps.
                loaded.add(new Feedback(((String) packageInfo.loadLabel(pm)), packageName, !blockedApps.contains(packageName)));
            }
            return loaded;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);
            List<Feedback> apps = (List<Feedback>) o;
            appList.addAll(apps);
            // Sorted after the append, so rows appear in label order with case ignored, e.g.
            // "apple" before "Banana".
            Collections.sort(appList, AppLoadTask::compareLabels);
            headerLayout.setVisibility(View.VISIBLE);
            int allowed = apps.size() - blockedApps.size();
            headerTitle.setText(getString(R.string.allow_apps_message, allowed));
            // The master switch is on only when no package is blocked. The onCreate listener fires
            // if this call changes the switch's state, so the call comes after appList is filled
            // and the listener acts on the loaded rows.
            appSwitch.setChecked(blockedApps.size() == 0);
            loadingIndicator.smoothToHide();
            loaderContainer.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
        }

        private static int compareLabels(Feedback a, Feedback b) {
            // Both labels are lower-cased with the default locale before a plain String
            // comparison.
            return a.title.toLowerCase().compareTo(b.title.toLowerCase());
        }
    }
}

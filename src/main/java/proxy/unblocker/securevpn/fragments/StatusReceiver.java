/*
 * Reacts to each VPN_STATUS broadcast for StatusFragment by reading its detailstatus extra. For a
 * status without CONNECTED it starts or cancels the fragment's retryTimer and, on NOPROCESS after
 * a disconnect, exit or retry, shows the outcome. For a CONNECTED status it switches to the
 * connected layout, saves the session profile, reports success and counts successful connections
 * toward a rating prompt. Each broadcast ends by storing its status in lastDetailStatus, which the
 * next broadcast and the retry timer compare against.
 */
package proxy.unblocker.securevpn.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.VpnStatus;

import proxy.unblocker.securevpn.App;
import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.ui.dialog.HighlightDialog;
import proxy.unblocker.securevpn.ui.dialog.SimpleDialog;
import proxy.unblocker.securevpn.network.ApiClient;

final class StatusReceiver extends BroadcastReceiver {
private final StatusFragment fragment;

    StatusReceiver(StatusFragment statusFragment) {
        this.fragment=statusFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The status text is refreshed from the VPN log only while the VPN is active.
        if (VpnStatus.isVPNActive())
            fragment.statusText.setText(VpnStatus.getLastCleanLogMessage(fragment.getContext()));

        // The extra must be present, because contains is called on it directly; statuses are
        // matched by substring.
        if (!intent.getStringExtra("detailstatus").contains("CONNECTED")) {
            // The timer starts on WAIT unless the previous status was TCP_CONNECT, and on
            // TCP_CONNECT unless it was WAIT. Example: WAIT followed by TCP_CONNECT starts the
            // timer on WAIT only.
            if ((!fragment.lastDetailStatus.equals("TCP_CONNECT") && intent.getStringExtra("detailstatus").contains("WAIT"))
                    ||
                    (!fragment.lastDetailStatus.equals("WAIT") && intent.getStringExtra("detailstatus").contains("TCP_CONNECT"))) {
                fragment.retryTimer.start();
            }
            // Generating the config cancels the countdown, so that time is not counted against the
            // attempt.
            if (intent.getStringExtra("detailstatus").contains("VPN_GENERATE_CONFIG"))
                fragment.retryTimer.cancel();

            if (intent.getStringExtra("detailstatus").contains("NOPROCESS")) {
                // NOPROCESS after DISCONNECT, EXITING or CONNECTRETRY means the process ended. If
                // the VPN is inactive, the message depends on whether the fragment had reached
                // connected.
                if (!TextUtils.isEmpty(fragment.lastDetailStatus) && (fragment.lastDetailStatus.equalsIgnoreCase("DISCONNECT") ||
                        fragment.lastDetailStatus.equalsIgnoreCase("EXITING") ||
                        fragment.lastDetailStatus.equalsIgnoreCase("CONNECTRETRY"))) {
                    if (!VpnStatus.isVPNActive()) {
                        fragment.showErrorDelayed(fragment.connected ? "Disconnected Successfully" : "Failed to connect the Server");
                    }
                    fragment.connected = false;
                }
            }
        } else {
            fragment.retryTimer.cancel();
            fragment.cancelAnimations();
            fragment.setConnectedState(true);
            fragment.connected = true;
            VpnProfile profile = fragment.vpnProfile;
            if (profile != null) {
                // The session key stores the profile UUID in shared preferences. currentProfile
                // below is set even when profile is null.
                fragment.settings.editor.putString("session", profile.getUUIDString()).apply();
            }
            fragment.settings.currentProfile = profile;
            // Defaults to 1 when no counter has been stored yet.
            int counter = fragment.settings.prefs.getInt("counter", 1);
            Answers.getInstance().logCustom(new CustomEvent("SUCCESS").putCustomAttribute("Country", fragment.country.name));
            ApiClient.getApiService().reportServer(
                    String.valueOf(fragment.server.serverId),
                    "success"
            ).enqueue(new SuccessReportCallback(this));
            // ask for a rating once the successful connection counter reaches the configured threshold
            if (counter == App.settings.rateCounter && !fragment.settings.prefs.getBoolean("rate", false)) {
                // Example with rateCounter 5: a counter of 5 shows the dialog and resets to 1,
                // while a counter of 3 becomes 4 with no dialog. While the rate flag reads true,
                // the counter keeps growing and no dialog appears.
                fragment.settings.setCounter(1);
                final SimpleDialog dialog = new SimpleDialog(context);
                // Not cancelable, so the dialog closes only through its two buttons.
                dialog.setCancelable(false);
                View dialogView = LayoutInflater.from(dialog.context).inflate(R.layout.dialog_rating, null, false);
                dialog.setDialogView(dialogView);
                ((TextView) dialogView.findViewById(R.id.title)).setText(
                        HighlightDialog.boldSubstring(fragment.getString(R.string.did_you_like_the_app), fragment.getString(R.string.app))
                );
                RatingBar ratingBar = dialogView.findViewById(R.id.rb_rate);
                TextInputLayout feedbackContainer = dialogView.findViewById(R.id.feedback_container);
                dialogView.findViewById(R.id.confirm_action).setOnClickListener(v -> submitFeedback(ratingBar, feedbackContainer, dialogView, context, dialog, v));
                dialogView.findViewById(R.id.cancel_action).setOnClickListener(v -> dismissDialog(dialog, v));
                dialog.show();
            } else fragment.settings.setCounter(counter + 1);

            // The slow rotation starts half a second after the connected layout is shown.
            new Handler().postDelayed(this::startRotationDelayed, 500);

        }
        // Stored last, so every check above compares the new status with the one before it.
        fragment.lastDetailStatus = intent.getStringExtra("detailstatus");
    }

    /**
     * The rating is truncated to an int, and zero asks for a rating first. Below 3 the rating bar
     * is swapped for a feedback field, and the dialog closes only once non-empty text has been
     * sent with the rating. A rating of 3 or more opens the app's store page, sets the rate flag
     * and closes the dialog.
     */
    private void submitFeedback(RatingBar ratingBar, TextInputLayout feedbackContainer, View dialogView, Context context, SimpleDialog dialog, View v) {
        int rating = (int) ratingBar.getRating();
        if (rating != 0) {
            if (rating < 3) {
                ratingBar.setVisibility(View.GONE);
                feedbackContainer.setVisibility(View.VISIBLE);
                feedbackContainer.setError("Please enter Message here");
                TextInputEditText feedbackText = dialogView.findViewById(R.id.et_feedback);
                if (!TextUtils.isEmpty(feedbackText.getText())) {
                    ApiClient.getApiService().sendFeedback(
                            String.valueOf(rating),
                            feedbackText.getText().toString()
                    ).enqueue(new FeedbackCallback(this, context));
                    dialog.dismiss();
                } else
                    Toast.makeText(context, "Please Write Feedback!", Toast.LENGTH_SHORT).show();
            } else {
                // The store app's intent is tried first. If no activity handles it, the web page
                // is offered through a chooser.
                final Context c = fragment.getContext();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=".concat("proxy.unblocker.securevpn")));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=".concat("proxy.unblocker.securevpn")));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent chooser = Intent.createChooser(intent, "Open With");
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(chooser);
                }
                fragment.settings.editor.putBoolean("rate", true);
                dialog.dismiss();
            }
        } else
            Toast.makeText(context, "Please Give Rating First!", Toast.LENGTH_SHORT).show();
    }

    private static void dismissDialog(SimpleDialog dialog, View v) {
        dialog.dismiss();
    }

    private void startRotationDelayed() {
        fragment.startRotation();
    }

}

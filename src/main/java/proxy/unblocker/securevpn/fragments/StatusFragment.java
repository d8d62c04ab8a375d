/*
 * Drives one VPN connection screen. It reads the chosen country and server from its arguments,
 * fetches that server's configuration, builds and stores a VPN profile, asks for VPN permission
 * and starts the service, then mirrors progress that arrives through three broadcast receivers.
 * StatusReceiver feeds lastDetailStatus and starts or cancels retryTimer. When the timer runs out,
 * the failed server is removed from the shared BaseServerActivity.servers list and another server
 * from the same country is tried, up to App.settings.retryLimit attempts. bindViews must run
 * before onViewCreated uses the views, and the receivers registered in onViewCreated are
 * unregistered in onDestroyView.
 */
package proxy.unblocker.securevpn.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.wang.avi.AVLoadingIndicatorView;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ConcurrentModificationException;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import proxy.unblocker.securevpn.App;
import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.activities.BaseServerActivity;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.model.Server;
import proxy.unblocker.securevpn.ui.dialog.HighlightDialog;
import proxy.unblocker.securevpn.util.AppUtils;
import proxy.unblocker.securevpn.map.error.ConfigParser;
import proxy.unblocker.securevpn.map.error.PolygonLoadException;
import proxy.unblocker.securevpn.network.ApiClient;
import proxy.unblocker.securevpn.prefs.TrafficFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks on the connect and select cards itself; bindViews attaches this listener to both
 * cards.
 */
public class StatusFragment extends BaseFragment implements View.OnClickListener {

    TextView statusText,timerText;
    TextView downloadText, uploadText;
    private RotateAnimation clockwiseAnimation, counterClockwiseAnimation;
    private TextView connectText, countrySelectText, countryNameText, countryFlagText, premiumTitleText, premiumVideoText;
    private ImageView circleOut, circleIn, countryStatus;
    private CardView selectCard, connectCard, premiumVideoCard;
    private LinearLayout dataContainer, countryContainer;
    public LinearLayout premiumContainer;
    private AVLoadingIndicatorView connectLoading, circleLoading;

    /**
     * Set by serviceConnection once the bind completes. disconnect stops the tunnel through it
     * only while it is non-null and has a management interface.
     */
    private OpenVPNService vpnService;
    public boolean serviceBound;

    /**
     * These are read from the fragment arguments in onCreate. server is replaced by the fetched
     * record in fetchServerConfig and by a random server of the same country on retry, while
     * country and autoConnect are passed on to connectToServer.
     */
    public Country country;
    public boolean autoConnect;
    public Server server;
    public VpnProfile vpnProfile;

    private BroadcastReceiver statusReceiver;
    private BroadcastReceiver trafficReceiver;
    private BroadcastReceiver timerReceiver;

    /**
     * Becomes true after a CONNECTED detail status, or at startup when a current profile already
     * exists. It decides which message NOPROCESS shows and what the back key does.
     */
    public boolean connected;

    /**
     * Bound in onResume and unbound in onPause. The cast assumes the bound service returns an
     * OpenVPNService.LocalBinder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            vpnService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService = null;
        }
    };

    /**
     * Holds the most recent detail status. StatusReceiver writes it after each broadcast, and
     * disconnect sets it to DISCONNECT. The retry timer compares it with previousStatus to tell
     * whether progress has stalled.
     */
    String lastDetailStatus = "";
    /**
     * A snapshot of lastDetailStatus taken on every timer tick, so at each tick it holds the value
     * seen one second earlier.
     */
    private String previousStatus = "";
    /**
     * Counts attempts for the current connection, starting at 1. onFinish raises it until it
     * equals App.settings.retryLimit and then resets it to 1.
     */
    private int attemptCount = 1;

    /**
     * Counts down App.settings.connectionTimeout with a one-second tick; started and cancelled by
     * StatusReceiver as detail statuses arrive, so one attempt gets at most that many seconds.
     */
    public CountDownTimer retryTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(App.settings.connectionTimeout), 1000) {

        // Example with connectionTimeout 30: a tick with 22500 ms left truncates to 22 s, and 30 -
        // 22 = 8 s elapsed. If the status then equals the snapshot from the previous tick, the
        // attempt ends early.
        @Override
        public void onTick(long millisUntilFinished) {
            // give up early when the status has not changed 8 seconds into the attempt
            if (App.settings.connectionTimeout - TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) == 8 && lastDetailStatus.equals(previousStatus)) {
                // cancel stops further ticks. onFinish is then called by hand because a cancelled
                // CountDownTimer does not call it itself.
                cancel();
                onFinish();
            }
            // Updated after the check, so the comparison above always sees the status from the
            // previous tick.
            previousStatus = lastDetailStatus;
        }

        @Override
        public void onFinish() {
            // Last allowed attempt: reset the counter and press the connect card, which goes to
            // disconnect when VpnStatus.isVPNActive() is true, instead of trying another server.
            if (attemptCount == App.settings.retryLimit) {
                attemptCount = 1;
                retryTimer.cancel();
                // performClick runs onClick right away. If the VPN is not active, the same click
                // starts beginConfigFetch for the current server instead of disconnecting.
                connectCard.performClick();
                // dc is true when the status did not change over the last tick; the report sends
                // it as 1 or 0.
                boolean dc = lastDetailStatus.equals(previousStatus);
                Answers.getInstance().logCustom(new CustomEvent("FAILED").putCustomAttribute("Country", country.name));
                // The report is queued asynchronously, and FailureReportCallback ignores its
                // result.
                ApiClient.getApiService().reportServer("" + server.serverId, "failed", dc ? "1" : "0").enqueue(new FailureReportCallback(StatusFragment.this));
            } else {
                attemptCount++;
                boolean disc = lastDetailStatus.equals(previousStatus);
                // Captured before server is replaced below, so the report names the server that
                // actually failed.
                String failedId = "" + server.serverId;
                Answers.getInstance().logCustom(new CustomEvent("FAILED").putCustomAttribute("Country", country.name));
                boolean remove = false;
                // The inner loop breaks right after removing a server, so its iterator is never
                // advanced past the change.
                try {
                    // drop the failed server and pick another one of the same country at random
                    for (Country c : BaseServerActivity.servers) {
                        // Matches by id, so the shared list entry is edited even when country is a
                        // separate object deserialized from the arguments.
                        if (c.id == country.id) {
                            for (Server s : c.servers) {
                                if (s.serverId.equals(server.serverId)) {
                                    c.servers.remove(s);
                                    // remove records that the country has no servers left, in
                                    // which case the country itself is dropped from the shared
                                    // list.
                                    remove = c.servers.isEmpty();
                                    if (!remove) {
                                        // Example: with three servers left, nextInt(3) returns 0,
                                        // 1 or 2, so each remaining server is equally likely to be
                                        // chosen.
                                        int rand = new Random().nextInt(c.servers.size());
                                        server = c.servers.get(rand);
                                    } else {
                                        BaseServerActivity.servers.remove(c);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // When the country ran out, connectToServer gets a null country and server;
                    // otherwise it gets the same country and the newly picked server. The call is
                    // skipped once the fragment has no activity.
                    if (getActivity() != null)
                        ((BaseServerActivity) getActivity()).connectToServer(getActivity(), remove ? null : country, remove ? null : server, autoConnect);
                } catch (ConcurrentModificationException e) {
                    // Reached if the shared list throws because it changed during iteration.
                    // connectToServer then gets no country or server, as when the country ran out.
                    if (getActivity() != null)
                        ((BaseServerActivity) getActivity()).connectToServer(getActivity(), null, null, autoConnect);
                }
                // Sent after the next attempt has been requested and uses the id captured before
                // the switch.
                ApiClient.getApiService().reportServer(failedId, "failed", disc ? "1" : "0").enqueue(new FailureReportCallback(StatusFragment.this));
            }
        }
    };

    /**
     * Requires non-null arguments. A missing server extra leaves server null, and onViewCreated
     * handles that by going back.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        country = (Country) getArguments().getSerializable("extra_country");
        server = (Server) getArguments().getSerializable("extra_server");
        autoConnect = getArguments().getBoolean("extra_auto");
    }

    @Override
    final int getLayoutId() {
        return R.layout.fragment_status;
    }

    /**
     * Looks up every view field and wires both card clicks; every later method assumes this has
     * run. The two rotation animations are built once here and reused, and their durations are set
     * each time they start.
     */
    @Override
    final void bindViews(View rootView) {

        circleLoading = rootView.findViewById(R.id.circle_loading);
        connectLoading = rootView.findViewById(R.id.connect_loading);

        circleOut = rootView.findViewById(R.id.circle_out);
        circleIn = rootView.findViewById(R.id.circle_in);

        timerText = rootView.findViewById(R.id.tv_timer);

        connectCard = rootView.findViewById(R.id.cv_connect);
        connectCard.setOnClickListener(this);
        connectText = rootView.findViewById(R.id.tv_connect);
        statusText = rootView.findViewById(R.id.tv_status);
        dataContainer = rootView.findViewById(R.id.ll_dataContainer);
        uploadText = rootView.findViewById(R.id.tv_uploadSpeed);
        downloadText = rootView.findViewById(R.id.tv_downloadSpeed);

        selectCard = rootView.findViewById(R.id.cv_select);
        selectCard.setOnClickListener(this);
        countrySelectText = rootView.findViewById(R.id.tv_countrySelect);
        countryContainer = rootView.findViewById(R.id.ll_chooseCountry);
        countryStatus = rootView.findViewById(R.id.iv_countryStatus);
        countryFlagText = rootView.findViewById(R.id.tv_countryFlag);
        countryNameText = rootView.findViewById(R.id.tv_countryName);

        premiumContainer = rootView.findViewById(R.id.ll_premiumContainer);
        premiumTitleText = rootView.findViewById(R.id.tv_premium_title);
        premiumVideoCard = rootView.findViewById(R.id.cv_premium_Video);
        premiumVideoText = rootView.findViewById(R.id.tv_premium_video);

        // Pivots at the view centre, half its own width and height, and repeats forever at a
        // constant speed.
        final RotateAnimation clockwiseAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0.5f);
        clockwiseAnimation.setInterpolator(new LinearInterpolator());
        clockwiseAnimation.setRepeatCount(Animation.INFINITE);
        this.clockwiseAnimation = clockwiseAnimation;

        final RotateAnimation counterClockwiseAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0.5f);
        counterClockwiseAnimation.setInterpolator(new LinearInterpolator());
        counterClockwiseAnimation.setRepeatCount(Animation.INFINITE);
        this.counterClockwiseAnimation = counterClockwiseAnimation;

    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The upsell block is hidden once the static premium flag is set.
        premiumContainer.setVisibility(BaseServerActivity.premium ? View.GONE : View.VISIBLE);
        premiumTitleText.setText(HighlightDialog.boldSubstring("GET PREMIUM", "PREMIUM"));

        // Without a server there is nothing to connect to, so the fragment stops here and goes
        // back once the transaction that shows it has ended.
        if (server == null) {
            new Handler().post(getActivity()::onBackPressed);
            return;
        }

        updateCountryInfo();

        // All three receivers are registered not exported, so only broadcasts from inside this app
        // reach them; onDestroyView undoes this.
        statusReceiver=new StatusReceiver(this);
        Objects.requireNonNull(getActivity()).registerReceiver(statusReceiver, new IntentFilter("VPN_STATUS"), Context.RECEIVER_NOT_EXPORTED);

        trafficReceiver=new TrafficReceiver(this);
        Objects.requireNonNull(getActivity()).registerReceiver(trafficReceiver, new IntentFilter("traffic_action"), Context.RECEIVER_NOT_EXPORTED);

        timerReceiver=new TimerReceiver(this);
        Objects.requireNonNull(getActivity()).registerReceiver(timerReceiver, new IntentFilter("ACTION_TIMER"), Context.RECEIVER_NOT_EXPORTED);

        // An existing current profile means a tunnel is treated as already up: the connected
        // layout shows at once and the slow rotation starts after 5 seconds. Otherwise a fresh
        // configuration is fetched.
        if (settings.getCurrentProfile() == null) {
            beginConfigFetch();
        } else {
            cancelAnimations();
            setConnectedState(true);
            connected = true;
            new Handler().postDelayed(()-> startRotation(), 5000);
        }

    }


    /**
     * Fills the country card from the country field. Color.parseColor throws unless getSignalColor
     * returns a colour string it accepts. The traffic texts are reset to the formatted zero values
     * from accumulate(0, 0).
     */
    public final void updateCountryInfo() {
        countryFlagText.setText(AppUtils.countryCodeToFlag(country.code));
        countryNameText.setText(country.name);
        countryStatus.setColorFilter(new PorterDuffColorFilter(Color.parseColor(AppUtils.getSignalColor(country.quality)), PorterDuff.Mode.SRC_ATOP));
        downloadText.setText(TrafficFormatter.accumulate(0, 0).first);
        uploadText.setText(TrafficFormatter.accumulate(0, 0).second);
    }

    /**
     * Switches between the connected layout (traffic and timer shown, status hidden) and the idle
     * layout, and hides the loading indicators in both cases. It does nothing once getContext()
     * returns null after detach.
     */
    void setConnectedState(boolean connected) {
        if (getContext() != null) {
            connectCard.setVisibility(View.VISIBLE);
            statusText.setVisibility(connected ? View.GONE : View.VISIBLE);
            dataContainer.setVisibility(connected ? View.VISIBLE : View.GONE);
            timerText.setVisibility(connected ? View.VISIBLE : View.GONE);
            hideLoading();
            // The card colour and label switch between the disconnect and connect variants.
            connectCard.setCardBackgroundColor(Color.parseColor(connected ? "#d64b4b" : "#4CBB17"));
            connectText.setText(getString(connected ? R.string.disconnect : R.string.connect));
        }
    }

    /**
     * Requests the full server record by id. On a 2xx reply the body replaces server and becomes a
     * profile; otherwise an error shows after the disconnect animation.
     */
    private void fetchServerConfig() {
        ApiClient.getApiService().getServer(server.serverId + "").enqueue(new Callback<Server>() {
            @Override
            public void onResponse(Call<Server> call, Response<Server> response) {
                if (response.isSuccessful()) {
                    server = response.body();
                    initProfile(server);
                } else {
                    // Non-2xx replies reuse the failure path with a null throwable, which that
                    // path does not read.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<Server> call, Throwable t) {
                showErrorDelayed("Failed to get Server Configuration");
            }
        });
    }

    /**
     * Sets the status to DISCONNECT first, so the NOPROCESS broadcast that follows matches
     * StatusReceiver's check and shows a result message. The timer is cancelled and the tunnel
     * stopped only when the service and its management interface are present; otherwise only the
     * timer text is hidden.
     */
    private void disconnect() {
        lastDetailStatus = "DISCONNECT";
        timerText.setVisibility(View.INVISIBLE);
        if (vpnService != null && vpnService.getManagement() != null) {
            if (retryTimer != null) {
                retryTimer.cancel();
            }
            vpnService.getManagement().stopVPN(false);
        }
    }

    /**
     * Starts a new attempt and is called from onViewCreated and the connect card. It clears
     * connected, switches to the connecting animation and loading layout, then fetches the
     * configuration asynchronously.
     */
    public final void beginConfigFetch() {
        connected = false;
        statusText.setText("Server Configuration");
        startConnectingAnimation();
        fetchServerConfig();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_connect:
                // VpnStatus.isVPNActive() is the same check used elsewhere to show live status; when it is
                // false, pressing the card starts a new connection.
                if (!VpnStatus.isVPNActive()) {
                    beginConfigFetch();
                } else {
                    disconnect();
                }
                break;
            case R.id.cv_select:
                showCountryDialog(getActivity());
                break;
        }
    }

    /**
     * Also called directly from initProfile when no permission prompt is needed. Request code 1000
     * matches the launch in initProfile, and on success the service starts from the profile built
     * there, so vpnProfile must already be set. A non-OK result with any request code is reported
     * as permission denied.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                Context c = getContext();
                // Requires the fragment to be attached, because c is used without a null check.
                c.startService(vpnProfile.getStartServiceIntent(c));
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            showErrorDelayed(getString(R.string.permission_denied));
        }
    }

    /**
     * On every resume this binds to the VPN service and reinstalls the key listener on the root
     * view.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Intent intent = new Intent(getContext(), OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // serviceBound records whether bindService succeeded, so onPause only unbinds
        // what was actually bound.
        serviceBound = Objects.requireNonNull(getActivity()).bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        View rootView = getView();
        if (rootView != null) {
            // Key events reach only a focused view, so the root view takes focus to receive the
            // back key.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener((v, keyCode, event) -> onBackKey(v, keyCode, event));
        }
    }

    private boolean onBackKey(View v, int keyCode, KeyEvent event) {
        // The back key is handled only while VpnStatus.isVPNActive() is true; otherwise it falls through to
        // the normal back handling.
        if (VpnStatus.isVPNActive() && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            // When connected, back finishes the activity without calling disconnect. While still
            // connecting, a confirmation dialog appears instead, and confirming disconnects.
            if (connected){
                getActivity().finish();
            } else {
                final HighlightDialog dialog = new HighlightDialog(getContext());
                View dialogView = dialog.inflateLayout(R.layout.dialog_country_confirm);
                dialog.setDialogView(dialogView);
                dialog.show();
                ((TextView) dialogView.findViewById(R.id.title)).setText(HighlightDialog.boldSubstring("Disconnect Server", "Disconnect"));
                ((TextView) dialogView.findViewById(R.id.message)).setText("If you want to disconnect the current server?");
                // The layout's third action is hidden, which leaves only cancel and confirm.
                dialogView.findViewById(R.id.optinal_action).setVisibility(View.GONE);
                dialogView.findViewById(R.id.cancel_action).setOnClickListener(v1 -> dialog.cancel());
                dialogView.findViewById(R.id.confirm_action).setOnClickListener(v1 -> {
                    disconnect();
                    dialog.dismiss();
                });
            }
            // Returning true consumes the event, so the default back handling does not also run.
            return true;
        }
        return false;
    }

    /**
     * serviceBound is cleared before unbinding, so a later onPause will not unbind again.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (serviceBound) {
            serviceBound = false;
            Objects.requireNonNull(getActivity()).unbindService(serviceConnection);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Each receiver is unregistered only if it was created in onViewCreated.
        if (statusReceiver != null) Objects.requireNonNull(getActivity()).unregisterReceiver(statusReceiver);
        if (trafficReceiver != null) Objects.requireNonNull(getActivity()).unregisterReceiver(trafficReceiver);
        if (timerReceiver != null) Objects.requireNonNull(getActivity()).unregisterReceiver(timerReceiver);
    }

    /**
     * Turns the server record into a VPN profile: config is Base64-decoded, read as UTF-8 text and
     * parsed by ConfigParser, and host overrides the server name. The profile is stored in
     * settings.profiles under its UUID. VpnService.prepare returns an intent only when VPN
     * permission has not yet been granted; that intent launches with request code 1000, and
     * otherwise onActivityResult is called directly to start the service.
     */
    private void initProfile(Server server) {

        timerText.setVisibility(View.GONE);

        ConfigParser cp = new ConfigParser();
        String host = server.host;
        try {
            // Flag 0 is Base64.DEFAULT.
            byte[] decryptedConfig = Base64.decode(server.config, 0);
            String realConfig = new String(decryptedConfig, StandardCharsets.UTF_8);
            cp.parse(new StringReader(realConfig));
            vpnProfile = cp.build();
            vpnProfile.mServerName = host;

            // Keyed by the UUID string, so each build adds a new entry rather than replacing an
            // earlier one.
            settings.profiles.put(vpnProfile.getUUID().toString(), vpnProfile);

            if (getActivity() != null) {
                Intent intent = VpnService.prepare(getActivity());
                if (intent != null) {
                    // The permission wait is published to VpnStatus, so its listeners see the same
                    // state as the status text.
                    VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                            VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
                    statusText.setText(getString(R.string.state_user_vpn_permission));
                    try {
                        startActivityForResult(intent, 1000);
                    } catch (ActivityNotFoundException ane) {
                        // Runs when no activity can show the permission screen; the status text
                        // then reports the missing VPN support.
                        VpnStatus.logError(R.string.no_vpn_support_image);
                        statusText.setText(getString(R.string.no_vpn_support_image));
                    }
                } else {
                    onActivityResult(1000, Activity.RESULT_OK, null);
                }
            }
        } catch (IOException | PolygonLoadException e) {
            // A parse or load error ends the attempt, and its message shows after the error
            // animation.
            e.printStackTrace();
            showErrorDelayed(e.getLocalizedMessage());
        }
    }

    final void cancelAnimations() {
        clockwiseAnimation.cancel();
        counterClockwiseAnimation.cancel();
    }

    /**
     * Connecting spins the outer ring counter-clockwise once every 4 s and the inner ring
     * clockwise once every 2 s.
     */
    private void startConnectingAnimation() {
        showLoading();
        counterClockwiseAnimation.setDuration(4000);
        circleOut.startAnimation(counterClockwiseAnimation);
        clockwiseAnimation.setDuration(2000);
        circleIn.startAnimation(clockwiseAnimation);
    }

    /**
     * Uses the same periods as connecting with both directions reversed. The clockwise animation
     * is shared, so starting it here replaces any rotation that used it before.
     */
    private void startDisconnectingAnimation() {
        showLoading();
        clockwiseAnimation.setDuration(4000);
        circleOut.startAnimation(clockwiseAnimation);
        counterClockwiseAnimation.setDuration(2000);
        circleIn.startAnimation(counterClockwiseAnimation);
    }

    /**
     * Idle spin after connecting: only the outer ring turns, once every 6 seconds.
     */
    final void startRotation() {
        clockwiseAnimation.setDuration(6000);
        circleOut.startAnimation(clockwiseAnimation);
    }

    /**
     * Hides the connect card so it cannot be pressed during an attempt, and shows both loading
     * indicators.
     */
    private void showLoading() {
        statusText.setText("Please Wait...");
        connectCard.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        dataContainer.setVisibility(View.GONE);
        connectLoading.setVisibility(View.VISIBLE);
        circleLoading.setVisibility(View.VISIBLE);
        connectLoading.smoothToShow();
        circleLoading.smoothToShow();
    }

    /**
     * Only the indicators are hidden here; setConnectedState makes the connect card visible again.
     */
    private void hideLoading() {
        connectLoading.setVisibility(View.INVISIBLE);
        circleLoading.setVisibility(View.INVISIBLE);
        connectLoading.smoothToHide();
        circleLoading.smoothToHide();
    }

    /**
     * Plays the disconnecting animation for one second, then showError restores the idle layout
     * with the message. new Handler() uses the calling thread's looper, so this must run on a
     * thread that has one, such as the main thread.
     */
    void showErrorDelayed(String message) {
        startDisconnectingAnimation();
        connectText.setText("Please wait");
        new Handler().postDelayed(()-> showError(message), 1000);
    }

    /**
     * After the error the inner ring keeps turning slowly counter-clockwise, once every 6 seconds.
     */
    private void showError(String message) {
        cancelAnimations();
        statusText.setText(message);
        setConnectedState(false);
        counterClockwiseAnimation.setDuration(6000);
        circleIn.startAnimation(counterClockwiseAnimation);
    }

}

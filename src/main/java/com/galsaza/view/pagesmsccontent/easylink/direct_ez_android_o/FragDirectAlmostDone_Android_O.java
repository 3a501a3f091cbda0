/*
 * Shows a spinning indicator while the selected device is told to join the chosen router network,
 * then polls in a background thread until the device reports it is online or a time limit passes,
 * and hands the result to the hosting LinkDeviceAddActivity. onCreateView inflates once and runs
 * initViews, which fills the texts and calls startAnimationAndConnect; connectAp sends the network
 * settings and, on success, starts WifiStatusThread. The thread reads the static
 * LinkDeviceAddActivity.apScanItem and WAApplication.sharedData.selectedDevice and looks the
 * device up in DeviceService. Success reaches the activity through the main-thread handler, and
 * onDestroyView stops polling by clearing the thread's running flag.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.localization.Strings;
import com.localization.TextHelper;
import com.galsaza.ZoloPlay.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.okhttp.HttpCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.List;

public class FragDirectAlmostDone_Android_O extends FragDirectLinkBase {
    private View rootView = null;
    private TextView connectingText, labelText1;
    ImageView animLoad, iconView;
    TextView tvLabel0;
    /**
     * Bound to the main looper so that notifyConnectSuccess can move the step change from the
     * polling thread onto the UI thread; handleMessage adds nothing, and only post is used.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Copied from WAApplication.sharedData.selectedDevice when connecting starts; its uuid and
     * ssidName drive the polling, so it must be non-null before connectAp runs.
     */
    DeviceItem deviceItem = null;
    /**
     * Guards against starting a second poller if the connect callback succeeds more than once;
     * onDestroyView also uses it to stop polling.
     */
    WifiStatusThread wifiStatusThread = null;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept across calls, so inflation, text setup and the connect request happen
        // only the first time this fragment creates its view.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_direct_almost_done_android_o, null);
            activity = getActivity();
            initViews();
            setupListeners();
            initUi();
        }

        return rootView;
    }

    public void initViews() {

        connectingText = rootView.findViewById(R.id.txt_connecting);
        labelText1 = rootView.findViewById(R.id.txt_label1);
        animLoad = rootView.findViewById(R.id.anim_load);
        iconView = rootView.findViewById(R.id.iv_icon);
        tvLabel0 = rootView.findViewById(R.id.tv_label0);
        if (tvLabel0 != null) {
            tvLabel0.setText(Strings.get("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }
        showBackButton(rootView, false);

        showCancelButton(rootView, false);

        setHeaderTitle(rootView, Strings.get("adddevice_CONNECTING"));

        TextHelper.setText(connectingText, Strings.get("adddevice_Connecting___"), 0);
        // The network name is decoded from the scanned SSID and put in place of the YYYY marker,
        // so a network decoded as HomeNet gives the label text with HomeNet where YYYY stood.
        String networkName = SsidUtils.decode(LinkDeviceAddActivity.apScanItem.ssid);
        String labelStr = Strings.get("adddevice_The_speaker_is_connecting_to_network_YYYY_");
        labelStr = labelStr.replace("YYYY", networkName);
        TextHelper.setText(labelText1, labelStr, 0);

        // Connecting starts as part of view setup, so it happens once per inflated view and before
        // initUi applies colours.
        startAnimationAndConnect();
    }

    public void setupListeners() {

    }


    public void initUi() {
        applyTextColors();

    }

    /**
     * Apply shared text colors from {@link config.ThemeColors}.
     */
    private void applyTextColors() {
        if (connectingText != null) {
            connectingText.setTextColor(config.ThemeColors.primaryTextColor);
        }
        if (labelText1 != null) {
            labelText1.setTextColor(config.ThemeColors.secondaryTextColor);
        }

        // Runs after the two labels are coloured and passes the whole root view to the base class
        // theme logic.
        applyTheme(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void startAnimationAndConnect() {
        this.deviceItem = WAApplication.sharedData.selectedDevice;
        // With no selected device there is nothing to configure, so neither the spinner nor the
        // connect request is started and the page stays idle.
        if (deviceItem == null) {
            return;
        }
        // Spins the loader about its own centre; at 3000 ms per turn with a linear interpolator it
        // moves at a steady 120 degrees per second and restarts each turn.
        RotateAnimation ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
        ra.setRepeatMode(RotateAnimation.RESTART);
        ra.setRepeatCount(Integer.MAX_VALUE);
        ra.setDuration(3000);
        ra.setInterpolator(new LinearInterpolator());
        animLoad.startAnimation(ra);
        // The password comes from the hosting activity, so this cast assumes the fragment is
        // attached to a LinkDeviceAddActivity.
        connectAp(LinkDeviceAddActivity.apScanItem, ((LinkDeviceAddActivity)getActivity()).apPassword);
    }

    private void connectAp(final ApScanItem apScanItem, final String pwd) {
        String targetSsid = SsidUtils.decode(apScanItem.ssid);
        AppLogger.logger.log("DIRECT-LINK",
                " FragDirectAlmostDone_Android_O  connectAp--- deviceName " + deviceItem.Name + ", tartgetSSID = " + targetSsid + ", pwd = ******");
        // Sends the router SSID and password to the device; only a successful reply starts
        // polling, and a failure goes straight to the failed step.
        ApcliConfigAction.connectAp(deviceItem, apScanItem, pwd, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                AppLogger.logger.log("DIRECT-LINK",
                        " FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onSuccess");
                // Creates the poller lazily so that a repeated success callback does not start a
                // second thread.
                if (wifiStatusThread == null) {
                    wifiStatusThread = new WifiStatusThread();
                    wifiStatusThread.start();

                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                AppLogger.logger.log("DIRECT-LINK",
                        " FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onFailure: " + error.getLocalizedMessage());
                // The failure callback may not run on the main thread, so the flag and the step
                // change are posted to the UI thread through the activity saved in onCreateView.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // complete direct link with failed status.
                        LinkDeviceAddActivity.directLinkSucceeded = false;

                        ((LinkDeviceAddActivity) activity).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                    }
                });
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.logger.log("DIRECT-LINK",
                " FragDirectAlmostDone_Android_O onDestroyView");
        // Only clears the flag, so the poller ends after its current sleep and pass rather than at
        // once.
        if (wifiStatusThread != null) {
            wifiStatusThread.setRunning(false);
        }
    }


    private void notifyConnectSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checks that the fragment is still attached to a LinkDeviceAddActivity before
                // reporting success, since by the time the post runs the fragment may have been
                // detached.
                if (FragDirectAlmostDone_Android_O.this.getActivity() != null && FragDirectAlmostDone_Android_O.this.getActivity() instanceof LinkDeviceAddActivity) {
                    // complete direct link with successful status.
                    LinkDeviceAddActivity.directLinkSucceeded = true;

                    ((LinkDeviceAddActivity) FragDirectAlmostDone_Android_O.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });

    }

    /**
     * Writes the ssidName of each device DeviceService knows about to the log, skipping null
     * entries and doing nothing when the list is null or empty.
     */
    private void logOnlineDevices() {
        List<DeviceItem> deviceItems = DeviceService.getInstance().getDevices();
        if (deviceItems == null || deviceItems.size() == 0) {
            return;
        }

        int onlineDevicesSize = deviceItems.size();
        for (int i = 0; i < onlineDevicesSize; i++) {
            DeviceItem item = deviceItems.get(i);
            if (item != null) {
                AppLogger.logger.log("DIRECT-LINK",
                        " FragDirectAlmostDone_Android_O Online device: " + item.ssidName);
            }
        }
    }

    /**
     * Polls every 2.5 s and ends in one of three ways: the device reports netstat 2, the phone is
     * away from the target network for 20 s, or 60 s pass after the first poll.
     */
    class WifiStatusThread extends Thread {
        /**
         * Read by the loop condition and written both by setRunning from the UI thread and by the
         * loop itself on success.
         */
        private boolean running = true;
        /**
         * Time the phone may go without being on the target SSID before the link is treated as
         * failed, measured from the last poll that saw it there.
         */
        private final int connectWaitMs = 1000 * 20;
        /**
         * Overall limit counted from the first poll; with 2.5 s polls a device never seen online
         * fails about 24 polls later.
         */
        private final int timeoutMs = 1000 * 60;

        public void setRunning(boolean isRunning) {
            running = isRunning;
        }

        @Override
        public void run() {
            // The SSID for comparison comes from the shared scan item, so without it the thread
            // ends without changing step.
            if (LinkDeviceAddActivity.apScanItem == null) {
                AppLogger.logger.log("DIRECT-LINK",
                        " FragDirectAlmostDone_Android_O  WifiStatusThread---    LinkDeviceAddActivity.apScanItem == null,  return.");
                return;
            }
            String targetSsid = SsidUtils.decode(LinkDeviceAddActivity.apScanItem.ssid);
            long beginTimeMillis = System.currentTimeMillis();
            long lastTimeMillis = beginTimeMillis;

            long onlineTimeMillis = -1;
            // Application state is reset before the first poll and followed by an extra 2.5 s
            // pause, so the first check comes about 5 s after the thread starts.
            WAApplication.resetState();
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            while (running) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // onlineTimeMillis is still -1 on the first pass, so the timeout check is skipped
                // until the line below has set it; on timeout the thread returns even if the
                // fragment is detached.
                if (onlineTimeMillis > 0) {
                    long deltaTime = System.currentTimeMillis() - onlineTimeMillis;
                    if (deltaTime > timeoutMs) {
                        // time out.
                        if (FragDirectAlmostDone_Android_O.this.getActivity() != null) {

                            AppLogger.logger.log("DIRECT-LINK",
                                    " FragDirectAlmostDone_Android_O  WifiStatusThread---    timeout " + (timeoutMs / 1000) + "s");
                            AppLogger.logger.log("DIRECT-LINK",
                                    " FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");

                            ((LinkDeviceAddActivity) activity).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                        }
                        return;
                    }
                }

                String currentSsid = WAApplication.formatSsid(WifiUtils.getInstance().getSSID());
                // Set only once, on the first pass, so the logged elapsed time and the 60 s
                // timeout are both counted from this poll.
                if (onlineTimeMillis < 0) {
                    onlineTimeMillis = System.currentTimeMillis();
                }
                AppLogger.logger.log("DIRECT-LINK",
                        " FragDirectAlmostDone_Android_O  WifiStatusThread--- connected to wifi: " + currentSsid + "  pass " + (System.currentTimeMillis() - onlineTimeMillis) + "ms. Find: " + deviceItem.ssidName);
                logOnlineDevices();
                // Looks the device up again by uuid because DeviceService holds the current
                // record, including its IP and status.
                DeviceItem device = DeviceService.getInstance().getDevice(deviceItem.uuid);
                if (device != null) {
                    int netstat = device.devStatus.netstat;
                    AppLogger.logger.log("DIRECT-LINK",
                            " FragDirectAlmostDone_Android_O  WifiStatusThread--- netstat: " + netstat + " ip: " + device.IP);
                    // A netstat of 2 is taken as success; any other value is logged as not yet
                    // connected to the internet and polling goes on.
                    if (netstat == 2) {
                        AppLogger.logger.log("DIRECT-LINK",
                                " FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: " + device.ssidName + " netstat: " + netstat + "   ip:" + device.IP);
                        WAApplication.sharedData.selectedDevice = device;

                        ((LinkDeviceAddActivity) activity).onDeviceOnline(device);
                        // Clearing the flag lets the loop end after this pass; the step change
                        // itself is posted to the main thread by notifyConnectSuccess.
                        running = false;
                        notifyConnectSuccess();
                    } else {
                        AppLogger.logger.log("DIRECT-LINK",
                                " FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: " + device.ssidName + " has not connected to internet");
                    }

                    // Asks the device for fresh properties and, when they arrive, stores them in
                    // devStatus, so a later poll can see an updated netstat value.
                    DeviceActions.requestDeviceProperty(device, new DeviceActions.PropertyCallback() {
                        @Override
                        public void onSuccess(String uuid, DeviceProperty property) {
                            AppLogger.logger.log("DIRECT-LINK",
                                    " FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onSuccess netstat:" + property.netstat);

                            device.devStatus = property;
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            AppLogger.logger.log("DIRECT-LINK",
                                    " FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
                        }
                    });
                } else {
                    AppLogger.logger.log("DIRECT-LINK",
                            " FragDirectAlmostDone_Android_O  WifiStatusThread--- device not online, go on...");
                }

                // Each poll that finds the phone on the target SSID restarts the 20 s window; an
                // SSID that never matches fails once 20 s pass from the thread start.
                if (targetSsid.equals(currentSsid)) {
                    lastTimeMillis = System.currentTimeMillis();
                }

                // For example, if the last match was at 10 s and polls follow every 2.5 s, the
                // poll at 30 s gives a gap of 20000 ms and takes the failure path.
                long deltaPhoneConnect = System.currentTimeMillis() - lastTimeMillis;
                if (deltaPhoneConnect >= connectWaitMs) {
                    // phone not connected for 20s. go failed step and stop finding.
                    AppLogger.logger.log("DIRECT-LINK",
                            " FragDirectAlmostDone_Android_O  WifiStatusThread--- phone not connected to " + targetSsid + " after 20s, go to failure page.");
                    ((LinkDeviceAddActivity) activity).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                    return;
                }
            }

            AppLogger.logger.log("DIRECT-LINK",
                    " FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
        }
    }
}

package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.alexa.AlexaLanItem;
import com.galsaza.view.dlg.dlg_options.DeviceOptionsAdapter;
import com.galsaza.view.dlg.dlg_options.DlgPopupOptionsItemBase;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

/**
 * The host's part of a set-up run: the web stand-in, a new speaker (the stand-in in set-up mode, its access point
 * SPEAKER_AP, seeing the home network HOME and a neighbour's), the phone's Wi-Fi as Robolectric's shadows give it, and
 * the user's eyes and finger on the screen (texts shown, views clicked).
 */
public abstract class SetupRun {
    static final String SPEAKER_AP = "SoundSystem_1A2B";
    static final String HOME = "HomeNet";
    protected static final String HOME_PASSWORD = "secret123";
    static final String HOME_BSSID = "a0:b1:c2:d3:e4:5a";
    /** The speaker's access point has a BSSID of the maker's range, as the app tells it by. */
    static final String SPEAKER_BSSID = "00:22:6c:1a:2b:3c";
    static AutoCloseable web;

    @BeforeClass
    public static void startWeb() throws Exception {
        web = WebStandIn.launch();
    }

    @AfterClass
    public static void stopWeb() throws Exception {
        web.close();
    }

    /**
     * The stand-in speaker in set-up mode; the run's settings point the smart-link sender and the set-up address at
     * it. Frames come as the clock runs (a spinner turning for ever would else draw frame after frame at once).
     */
    protected static SpeakerStandIn newSpeaker() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.setUpMode(SPEAKER_AP, HOME, HOME_PASSWORD, "Neighbour", "their-secret");
        System.setProperty("smartlink.address", "127.0.0.1");
        System.setProperty("smartlink.port", String.valueOf(speaker.smartLinkPort()));
        try (java.net.DatagramSocket free = new java.net.DatagramSocket()) {
            System.setProperty("smartlink.report.port", String.valueOf(free.getLocalPort()));
        }
        System.setProperty("setup.ap.address", speaker.address());
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        phoneOn(HOME, HOME_BSSID, "127.0.0.1");
        return speaker;
    }

    /** The phone joins a Wi-Fi network (its gateway given), and Android tells the app so. */
    static void phoneOn(String ssid, String bssid, String gateway) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        String[] b = gateway.split("\\.");
        for (int i = 3; i >= 0; i--) dhcp.gateway = dhcp.gateway << 8 | Integer.parseInt(b[i]);
        dhcp.ipAddress = 0x6400007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The phone's Bluetooth is on and the new speaker in reach: its advertisement comes to a scan, and a GATT link to
     * it carries what the app writes to the speaker and what it notifies back (the shadows' GATT answers at once).
     */
    static void bluetooth(SpeakerStandIn speaker) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:22:6C:1A:2B:3D");
        shadowOf(device).setName(SPEAKER_AP);
        shadowOf(device).setGattConnectionInterceptor(gatt -> gattLink(speaker, gatt));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
            new ScanResult(device, ScanRecord.parseFromBytes(speaker.bleAdvertisement()), -50, 0));
    }

    private static void gattLink(SpeakerStandIn speaker, BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SpeakerStandIn.BLE_SERVICE),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(
            UUID.fromString(SpeakerStandIn.BLE_CHARACTERISTIC), BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        command.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
            BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(command);
        BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
        Handler main = new Handler(Looper.getMainLooper());
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                phone.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                phone.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                phone.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicWrite(g, c, status);
                for (byte[] answer : speaker.bleWrite(c.getValue())) {
                    main.post(() -> {
                        command.setValue(answer);
                        phone.onCharacteristicChanged(g, command);
                    });
                }
            }
        });
        main.post(() -> phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /**
     * A product with the direct set-up: the wizard at start, Add Device, the phone's Wi-Fi settings, onto the new
     * speaker's access point and back to the wizard, which lists the networks the speaker sees.
     */
    protected static LinkDeviceAddActivity directToNetworks(SpeakerStandIn speaker) throws Exception {
        AppConfig.directLinkEnabled = true;
        LinkDeviceAddActivity wizard = StartApp.startTo(LinkDeviceAddActivity.class, false);
        waitFor("Add Device", 15);
        click(wizard, "Add Device");
        assertFalse("location is on: no GPS hint", shown(wizard).contains("Please turn on GPS"));
        click(wizard, "Settings");
        StartApp.away(() -> {
            speaker.phoneOnAp(true);
            phoneOn(SPEAKER_AP, SPEAKER_BSSID, speaker.address());
        });
        String shown = waitFor("SELECT NETWORK", 30);
        assertTrue(shown, shown.contains("SELECT NETWORK"));
        ListView list = find(wizard, ListView.class);
        for (int i = 0; i < 20 && list.getCount() == 0; i++) StartApp.idle(500);
        return wizard;
    }

    /** The speaker's access point goes down once it has joined: the phone is back home, where the wizard finds it. */
    protected static String backHome(SpeakerStandIn speaker) throws Exception {
        speaker.phoneOnAp(false);
        phoneOn(HOME, HOME_BSSID, "127.0.0.1");
        return waitFor("Current Wi Fi strength", 40);
    }

    /**
     * The direct set-up onto the home network with the speaker keeping its name; the wizard then shows the page the
     * naming page's result leads to.
     */
    protected static LinkDeviceAddActivity directSetUpKeepingName(SpeakerStandIn speaker) throws Exception {
        LinkDeviceAddActivity wizard = directToNetworks(speaker);
        find(wizard, ListView.class).performItemClick(null, 0, 0);
        find(wizard, EditText.class).setText(HOME_PASSWORD);
        click(wizard, "Continue");
        backHome(speaker);
        click(wizard, "Next");
        StartApp.follow(false);
        click(StartApp.top(), "Finish"); // the speaker keeps the name it has
        resultTo(wizard);
        return wizard;
    }

    /** On the naming page: the name picked in its list, then Next. */
    protected static void pickName(Activity naming, String name) throws Exception {
        ListView names = naming.findViewById(R.id.list_names);
        for (int i = 0; i < names.getCount(); i++) {
            if (name.equals(String.valueOf(names.getItemAtPosition(i)))) names.performItemClick(null, i, i);
        }
        StartApp.idle(500);
        naming.findViewById(R.id.btn_next).performClick();
    }

    /** The screen on top has finished with a result: Android hands it to the screen below, which started it for one. */
    protected static void resultTo(Activity below) throws Exception {
        Activity done = StartApp.top();
        shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        StartApp.follow(false);
        StartApp.idle(2000);
    }

    /** The browser's part of Amazon's sign-in form: the test account sent, the redirect it answers with. */
    public static String signInOnAmazon(Uri form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("https://www.amazon.com/ap/signin").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        StringBuilder body = new StringBuilder("email=" + URLEncoder.encode(WebStandIn.USER, "UTF-8")
            + "&password=" + URLEncoder.encode(WebStandIn.PASSWORD, "UTF-8"));
        for (String k : new String[]{"client_id", "scope", "response_type", "redirect_uri"}) {
            body.append('&').append(k).append('=').append(URLEncoder.encode(form.getQueryParameter(k), "UTF-8"));
        }
        post.getOutputStream().write(body.toString().getBytes("UTF-8"));
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** On the Alexa language page: the row of the language chosen, then the change confirmed. */
    protected static void chooseAlexaLanguage(Activity a, String language) throws Exception {
        ListView languages = find(a, ListView.class);
        for (int i = 0; i < languages.getCount(); i++) {
            if (language.equals(((AlexaLanItem) languages.getItemAtPosition(i)).language)) {
                languages.performItemClick(null, i, i);
            }
        }
        StartApp.idle(1000);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(confirm), texts(confirm).contains("Yes, change"));
        find(confirm, v -> v instanceof TextView && "Yes, change".equals(((TextView) v).getText().toString())).performClick();
        StartApp.idle(2000);
    }

    /**
     * A product set up over BLE (its test class sets AppConfig.bleSetup before the application starts, which then
     * starts its BLE manager), whose set-up begins with the power-on check: the wizard at start, its steps to the BLE search, the speaker found and set up, up to the password of the
     * phone's network (HOME), which the speaker sees.
     */
    protected static LinkDeviceAddActivity bleToPassword(SpeakerStandIn speaker) throws Exception {
        AppConfig.directLinkEnabled = true;
        AppConfig.directDeviceListEnabled = true;
        AppConfig.isPowerOnStepEnabled = true;
        bluetooth(speaker);
        LinkDeviceAddActivity wizard = StartApp.startTo(LinkDeviceAddActivity.class, false);
        waitFor("Add Device", 15);
        click(wizard, "Add Device");
        click(wizard, "Next");
        click(wizard, "Yes"); // powered on
        click(wizard, "Yes"); // the light flashes
        click(wizard, "Yes"); // search for it
        String shown = waitFor("Setup this device", 20);
        assertTrue(shown, shown.contains("Setup this device"));
        click(wizard, "Setup this device");
        shown = waitFor(HOME, 20);
        assertTrue(shown, shown.contains(HOME));
        return wizard;
    }

    /** The Devices tab, the settings button of the speaker's row, then the device options' row titled title (or of that type). */
    static Activity deviceOption(Activity shell, String title) throws Exception {
        ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
        View button = null;
        for (int i = 0; i < 20 && button == null; i++) {
            StartApp.idle(500);
            button = shell.findViewById(R.id.vdevice_list).findViewById(R.id.vmenu_setting_device);
        }
        assertNotNull("the speaker's row", button);
        button.performClick();
        StartApp.idle(1000);
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.vlist);
        for (int pos = 0; pos < options.getCount(); pos++) {
            View row = options.getAdapter().getView(pos, null, options);
            Object at = options.getItemAtPosition(pos); // the options adapter's items are their positions
            android.widget.ListAdapter list = options.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) options.getAdapter()).getWrappedAdapter() : options.getAdapter();
            Object item = at instanceof Integer && list instanceof DeviceOptionsAdapter
                ? ((DeviceOptionsAdapter) list).getItems().get((Integer) at) : null;
            boolean typed = item instanceof DlgPopupOptionsItemBase && title.equals(((DlgPopupOptionsItemBase) item).type);
            if (typed || find(row, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(title)) != null) {
                options.performItemClick(row, pos, options.getAdapter().getItemId(pos));
                StartApp.idle(1000);
                StartApp.follow(false);
                StartApp.idle(1000);
                return StartApp.top();
            }
        }
        throw new AssertionError("no options row " + title);
    }

    /** The texts the screen shows. */
    static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The texts shown in v. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Waits up to the given seconds for the top screen to show the text; returns what it shows. */
    protected static String waitFor(String text, int seconds) throws Exception {
        String shown = "";
        for (int i = 0; i < seconds * 2 && !shown.contains(text); i++) {
            StartApp.idle(500);
            StartApp.follow(false);
            shown = shown(StartApp.top());
        }
        return shown;
    }

    /** The first shown view of the class. */
    protected static <T extends View> T find(Activity a, Class<T> cls) {
        return cls.cast(find(a.getWindow().getDecorView(), v -> cls.isInstance(v)));
    }

    /** Clicks the shown view with this text, as a user does. */
    protected static void click(Activity a, String text) throws Exception {
        View v = find(a.getWindow().getDecorView(),
            x -> x instanceof TextView && ((TextView) x).getText().toString().equalsIgnoreCase(text));
        assertNotNull("no \"" + text + "\" on " + shown(a), v);
        v.performClick();
        StartApp.idle(1500);
    }

    static View find(View v, java.util.function.Predicate<View> p) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return f;
            }
        }
        return null;
    }
}

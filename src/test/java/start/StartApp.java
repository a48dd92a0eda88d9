package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.app.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.speaker.SpeakerStandIn;

/**
 * The host's part of a start (Robolectric is the app's host here): the stand-in speaker on this machine, the phone on
 * Wi-Fi, the launcher's intent to SplashActivity, then each activity the app starts opened in turn, with its texts
 * printed and its picture in target/start/. Run: see the README, "Start the app".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        SpeakerStandIn speaker = new SpeakerStandIn(80, 0);
        speaker.start();
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        System.setProperty("upnp.ssdp.port", String.valueOf(speaker.ssdpPort()));
        try {
            onWifi();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            Activity a = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            shot(a, "0-" + a.getClass().getSimpleName());
            // each activity the app starts, in the order it starts them (Robolectric hands the newest out first)
            java.util.Deque<Intent> started = new java.util.ArrayDeque<>();
            for (int n = 1; n < 8; n++) {
                idle(3000);
                java.util.Deque<Intent> fresh = new java.util.ArrayDeque<>();
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) fresh.push(i);
                started.addAll(fresh);
                Intent next = started.poll();
                if (next == null) break;
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                a = Robolectric.buildActivity(cls, next).setup().get();
                idle(1000);
                shot(a, n + "-" + cls.getSimpleName());
            }
            com.galsaza.app.WAApplication w = com.galsaza.app.WAApplication.instance;
            System.out.println("[dbg] registry " + (w.upnpService == null ? null : w.upnpService.getRegistry().getRemoteDevices()));
            System.out.println("[dbg] items " + com.galsaza.service.UpnpDeviceManager.getInstance().getDeviceItems());
        } finally {
            speaker.stop();
        }
    }

    /** The phone on a Wi-Fi network, as Robolectric's shadows let a run set it. */
    static void onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
    }

    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the texts that show and writes target/start/NAME.png. */
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView().getRootView();
        StringBuilder sb = new StringBuilder();
        texts(root, sb);
        System.out.println("[start] screen " + name + " (" + a.getClass().getName() + "):\n" + sb);
        if (Boolean.getBoolean("start.tree")) { StringBuilder tb = new StringBuilder(); tree(root, "", tb); System.out.println(tb); }
        int w = root.getWidth() > 0 ? root.getWidth() : 320, h = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        OUT.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(OUT, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The view tree with ids and sizes (-Dstart.tree=true). */
    static void tree(View v, String ind, StringBuilder sb) {
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        sb.append(ind).append(v.getClass().getSimpleName()).append(" #").append(id).append(' ').append(v.getWidth()).append('x')
            .append(v.getHeight()).append(v.getVisibility() == View.VISIBLE ? "" : " hidden").append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), ind + "  ", sb);
        }
    }
}

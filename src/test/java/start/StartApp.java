package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galsaza.app.SplashActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;

/**
 * The host's part of a start (Robolectric is the app's host here): the stand-in speaker on this machine, the phone on
 * Wi-Fi, the launcher's intent to SplashActivity, then each activity the app starts opened in turn on top of the last
 * (a finished one uncovers the one below), with the main looper and the clock running, each screen's texts printed and
 * its picture written to target/start/; last, each tab of the main shell selected. Run: README, "Start the app".
 * Tests reach the main shell the same way through {@link #toMainShell}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static final File OUT = new File("target/start");
    /** The activities open, the top last. */
    static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    static int shots;
    static AutoCloseable web;

    /** The web stand-in, up before the application starts (Robolectric creates it before each test method). */
    @BeforeClass
    public static void startWeb() throws Exception {
        web = WebStandIn.launch();
    }

    @AfterClass
    public static void stopWeb() throws Exception {
        web.close();
    }

    @Test
    public void start() throws Exception {
        SpeakerStandIn speaker = speaker();
        try {
            Activity shell = toMainShell(true);
            ViewGroup tabs = shell.findViewById(com.galsaza.AudioPro.R.id.pagerindicator);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).performClick();
                idle(1000);
                shot(shell, "tab " + ((TextView) tabs.getChildAt(i).findViewById(com.galsaza.AudioPro.R.id.tab_title)).getText());
            }
        } finally {
            speaker.stop();
        }
    }

    /** A stand-in speaker on this machine, found by the app's SSDP search: its HTTP API on port 80, as a speaker has it. */
    public static SpeakerStandIn speaker() throws java.io.IOException {
        SpeakerStandIn speaker = new SpeakerStandIn(80, 0);
        speaker.start();
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        System.setProperty("upnp.ssdp.port", String.valueOf(speaker.ssdpPort()));
        return speaker;
    }

    /**
     * The launcher's start: SplashActivity, then what the app opens by itself, until it has settled with the main
     * shell on top; returns the shell. With print, each screen reached is printed and pictured.
     */
    public static MusicContentPagersActivity toMainShell(boolean print) throws Exception {
        stack.clear();
        onWifi();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        open(launcher, print);
        for (int n = 0; n < 40 && !(top() instanceof MusicContentPagersActivity && stack.size() == 1); n++) {
            idle(1500);
            follow(print);
        }
        if (print) shot(top(), "settled");
        return (MusicContentPagersActivity) top();
    }

    /** The launcher's start until an activity of the class is on top (the add-device wizard, while it finds no speaker). */
    public static <T extends Activity> T startTo(Class<T> cls, boolean print) throws Exception {
        stack.clear();
        onWifi();
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class), print);
        for (int n = 0; n < 40 && !cls.isInstance(top()); n++) {
            idle(1500);
            follow(print);
        }
        return cls.cast(top());
    }

    /** What Android does next: opens the activities the app started (oldest first), uncovers those below finished ones. */
    public static void follow(boolean print) throws Exception {
        Deque<Intent> fresh = new ArrayDeque<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) fresh.push(i);
        for (Intent i : fresh) open(i, print);
        while (!stack.isEmpty() && stack.peekLast().get().isFinishing()) {
            stack.pollLast().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peekLast().restart().resume();
        }
    }

    /** The user leaves the app (the home key): the screen on top pauses and stops. */
    public static void home() throws Exception {
        stack.peekLast().pause().stop();
        idle(1500);
    }

    /** The user leaves the app (the top activity paused and stopped), does what r does, and comes back to it. */
    public static void away(Runnable r) throws Exception {
        stack.peekLast().pause().stop();
        r.run();
        stack.peekLast().restart().resume();
        idle(500);
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.peekLast().get();
    }

    static void open(Intent intent, boolean print) throws Exception {
        if (intent.getComponent() == null) return; // another app's screen (the system's Wi-Fi settings ...)
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.peekLast().pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        idle(500);
        if (print) shot(c.get(), cls.getSimpleName());
    }

    /** The phone on a Wi-Fi network, as Robolectric's shadows let a run set it. */
    static void onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.ipAddress = 0x6401a8c0; // 192.168.1.100, the router 192.168.1.1 (little-endian, as Android gives them)
        dhcp.gateway = 0x0101a8c0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // the network is available to those who asked to hear of it
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) c.onAvailable(cm.getActiveNetwork());
    }

    /** Lets ms pass on the app's clock and the wall clock alike (its threads sleep in real time). */
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the texts that show (of the shown tab only, where there are tabs) and writes target/start/N-NAME.png. */
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView().getRootView();
        StringBuilder sb = new StringBuilder();
        texts(root, sb);
        System.out.println("[start] screen " + name + " (" + a.getClass().getName() + "):\n" + sb);
        int w = root.getWidth() > 0 ? root.getWidth() : 320, h = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        OUT.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(OUT, ++shots + "-" + name.replace(' ', '_') + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewPager) {
            for (int i = 0; i < ((ViewPager) v).getChildCount(); i++) {
                View page = ((ViewPager) v).getChildAt(i);
                // the shown page is the one at the pager's scroll position
                if (page.getLeft() == v.getScrollX()) texts(page, sb);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}

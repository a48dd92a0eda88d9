package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zentalia.permission.view.PermissionActivity;

import config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Runtime permissions. The speaker's remote-control option, without the permissions it needs, opens the
// permission screens: location asked and granted (Robolectric's shadow answers as the system dialog does), then
// nearby devices asked and denied for good, which hands the user over to the app's system settings.
@RunWith(RobolectricTestRunner.class)
public class PermissionTest extends SetupRun {

    @Test
    public void theRemoteOptionAsksForLocationThenNearbyDevicesAndSendsADenialToSettings() throws Exception {
        AppConfig.remotePermissionScreen = true; // a product that asks on its own screen
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.bleRemote(true);
        try {
            Activity shell = StartApp.toMainShell(false);
            Activity page = deviceOption(shell, "Remote");
            assertTrue(String.valueOf(page), page instanceof PermissionActivity);
            assertTrue(shown(page), shown(page).contains("Allow location access"));
            click(page, "OK");
            answer(page, PackageManager.PERMISSION_GRANTED);
            String shown = shown(page);
            assertTrue(shown, shown.contains("Allow nearby devices access"));
            click(page, "OK");
            answer(page, PackageManager.PERMISSION_DENIED);
            click(page, "Device setup");
            assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        } finally {
            speaker.stop();
        }
    }

    /** The system's permission dialog: the user's answer to the permissions the screen asked for. */
    static void answer(Activity a, int result) throws Exception {
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        StartApp.idle(1000);
    }
}

/*
 * Robolectric tests that start the app's launcher activity with chosen permissions already
 * granted, answer its permission request, and check what it opens: SplashActivity exactly 1000 ms
 * after the permissions are settled, or the app's settings page when storage is refused. launch
 * and answer record postedAt just before the gate can post its delayed start, and
 * assertSplashOpensAt1000ms measures time from that mark. Launch drives the same helpers from
 * system properties and prints the outcome.
 */
package org.cocos2dx.javascript;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.widget.ImageView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.melsavo.qhttb.vivo.R;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    // When the gate posts its delayed start; Robolectric's start moves the clock on after it.
    static long postedAt;

    /**
     * startActivitySync returns only after the activity has been started, so callers can inspect
     * it at once.
     */
    static Activity start(Intent intent) {
        System.out.println("opened: " + intent.getComponent().getClassName());
        return InstrumentationRegistry.getInstrumentation().startActivitySync(intent);
    }

    /**
     * Grants are applied before the launcher intent starts, so the gate's first check already sees
     * them; any permission not listed stays denied.
     */
    static Activity launch(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        postedAt = SystemClock.uptimeMillis();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melsavo.qhttb.vivo"));
    }

    /** The user's answer: these allowed, the rest denied. */
    static void answer(Activity gate, String... allowed) {
        shadowOf(gate.getApplication()).grantPermissions(allowed);
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // Results come from checkSelfPermission, not from the allowed list, so a permission
        // granted earlier also reports granted (0), and every other asked permission reports
        // denied.
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = gate.checkSelfPermission(asked[i]);
            System.out.println("asked: " + asked[i] + (results[i] == 0 ? " granted" : " denied"));
        }
        // Drops anything the gate started earlier, so the next started activity read afterwards
        // comes from this answer.
        shadowOf(gate).clearNextStartedActivities();
        // The delayed start is posted inside the result callback below, so the mark is taken here.
        postedAt = SystemClock.uptimeMillis();
        gate.onRequestPermissionsResult(request.requestCode, asked, results);
    }

    private void assertSplashOpensAt1000ms(Activity gate) {
        // Idles to 1 ms short of postedAt + 1000; e.g. with postedAt 100 and the clock at 150 it
        // idles 949 ms to 1099, where nothing may have started, and the next millisecond must
        // start SplashActivity.
        ShadowLooper.idleMainLooper(postedAt + 999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(gate).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(SplashActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void launcherGateSetsUpSdksFirst() {
        launch();
        assertTrue(UMConfigure.getInitStatus());
        // (?s) lets the dot cross line breaks in the log dump, so the match only requires the four
        // tags in this order, with 'Apply' after the three SDK calls.
        assertTrue(ShadowLog.getLogs().toString().matches("(?s).*'VivoUnionSDK'.*'VivoAdManager'.*'VOpenLog'.*'Apply'.*"));
    }

    @Test
    public void allGrantedOpensSplash() {
        Activity gate = launch(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, SYSTEM_ALERT_WINDOW, WRITE_CALENDAR, ACCESS_FINE_LOCATION);
        // With all five permissions held the gate asks for nothing and goes straight to the timed
        // start.
        assertNull(shadowOf(gate).getLastRequestedPermission());
        assertSplashOpensAt1000ms(gate);
    }

    @Test
    public void requestsTheMissingWithCode100() {
        ShadowActivity.PermissionsRequest request = shadowOf(launch(READ_PHONE_STATE, WRITE_CALENDAR)).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // Only the three permissions not yet granted are asked for, in this order.
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, SYSTEM_ALERT_WINDOW, ACCESS_FINE_LOCATION}, request.requestedPermissions);
    }

    @Test
    public void phoneAndStorageAllowedOpensSplash() {
        Activity gate = launch();
        // Phone state and storage alone are enough; the other three are denied here.
        answer(gate, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        assertSplashOpensAt1000ms(gate);
    }

    @Test
    public void storageDeniedOpensAppSettings() {
        Activity gate = launch();
        answer(gate, READ_PHONE_STATE, SYSTEM_ALERT_WINDOW, WRITE_CALENDAR, ACCESS_FINE_LOCATION);
        // Denying storage diverts the gate: the toast names the permission and the next intent
        // opens the app's details page in system settings.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("WRITE_EXTERNAL_STORAGE"));
        Intent settings = shadowOf(gate).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.melsavo.qhttb.vivo", settings.getAction() + " " + settings.getData());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void belowApi23OpensSplash() {
        // Reports API 22, which has no runtime permission requests, so the gate asks for nothing.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        Activity gate = launch();
        assertNull(shadowOf(gate).getLastRequestedPermission());
        assertSplashOpensAt1000ms(gate);
    }

    @Test
    public void splashShowsArt() {
        ImageView art = (ImageView) shadowOf(Robolectric.setupActivity(SplashActivity.class)).getContentView();
        assertEquals(R.drawable.splash, shadowOf(art.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void broadcastPermissionIsDeclared() throws Exception {
        // The permission's owner package must be the app's own, so its manifest declares it.
        assertEquals("com.melsavo.qhttb.vivo", RuntimeEnvironment.getApplication().getPackageManager()
                .getPermissionInfo(com.melsavo.qhttb.vivo.Manifest.permission.KW_SDK_BROADCAST, 0).packageName);
    }

    /** Starts the app as a launcher does (see the README); not a test. */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void run() {
            ShadowLog.stream = System.out;
            // -Dapi overrides the reported API level; without it the runner's level stays.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Integer.getInteger("api", Build.VERSION.SDK_INT));
            // -Dgrant takes short names separated by commas, e.g. READ_PHONE_STATE,WRITE_CALENDAR
            // becomes android.permission.READ_PHONE_STATE and android.permission.WRITE_CALENDAR.
            Activity gate = launch(System.getProperty("grant", "").replaceAll("\\w+", "android.permission.$0").split(","));
            if (shadowOf(gate).getLastRequestedPermission() != null) {
                // Nothing newly allowed, so every permission still asked is denied.
                answer(gate);
            }
            // A full second lets the delayed start run if one was posted.
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(gate).getNextStartedActivity();
            // The settings intent carries an action and data but no component; only an intent that
            // names a class is started and its view printed.
            if (next.getComponent() == null) {
                System.out.println("opened: " + next.getAction() + " " + next.getData());
            } else {
                System.out.println("shown: " + shadowOf(start(next)).getContentView());
            }
        }
    }
}

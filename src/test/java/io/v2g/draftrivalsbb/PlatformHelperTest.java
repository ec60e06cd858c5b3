/*
 * Checks PlatformHelper's static device queries and its e-mail start once the app has launched.
 * sentMail reads the chooser that startEmail opens and returns the mail Intent wrapped in its
 * EXTRA_INTENT.
 */
package io.v2g.draftrivalsbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest {

    Launcher app;

    @After
    public void endNetwork() {
        app.network.destroy();
    }

    @Test
    public void platformInfo() throws Exception {
        AppActivity activity = (app = Launcher.launch()).activity();
        // Read from the package manager, so the test holds whatever version the manifest declares.
        String manifestVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(manifestVersion, PlatformHelper.getVersionName());
        assertEquals("US", PlatformHelper.getCountryCode());
        assertFalse(PlatformHelper.getTimezone().isEmpty());
        // UUID.fromString rejects malformed text, and a UUID's canonical form is 36 characters.
        assertEquals(36, UUID.fromString(PlatformHelper.getUUID()).toString().length());
        assertTrue(PlatformHelper.getDeviceModel().equalsIgnoreCase(Build.MODEL));
        // Launcher stores Long.toHexString of a random long as ANDROID_ID. That gives 1 to 16
        // lowercase hex digits, since leading zeros are dropped.
        assertTrue(PlatformHelper.getDeviceID().matches("[0-9a-f]{1,16}"));
        assertTrue(PlatformHelper.getPhysicalMemoryMB() > 0);
    }

    static Intent sentMail(AppActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startEmailAttachesACopyOfTheLog() throws Exception {
        AppActivity activity = (app = Launcher.launch()).activity();
        File log = File.createTempFile("game", ".log");
        Files.writeString(log.toPath(), "match 42 lost");

        assertTrue(PlatformHelper.startEmail("support@example.com", "Log", log.getPath()));
        Intent mail = sentMail(activity);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a copy named log.txt in external storage, not the temp file itself.
        // Its contents are compared to show the copy is complete.
        File copy = new File(Environment.getExternalStorageDirectory(), "log.txt");
        assertEquals(Uri.fromFile(copy), attached);
        assertEquals("match 42 lost", Files.readString(copy.toPath()));
    }

    @Test
    public void startEmailWithoutFileOrMailApp() {
        AppActivity activity = (app = Launcher.launch()).activity();
        // A missing log file still starts the mail and returns true, just without an attachment.
        assertTrue(PlatformHelper.startEmail("support@example.com", "Log", "/no/such.log"));
        assertNull(sentMail(activity).getParcelableExtra(Intent.EXTRA_STREAM));

        // With activity checking on, starting an intent that no activity matches throws, so
        // startEmail now reports false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(PlatformHelper.startEmail("support@example.com", "Log", "/no/such.log"));
    }
}

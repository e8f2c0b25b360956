/*
 * Drives the update feature end to end under Robolectric against UpdateServerStandIn, whose URL
 * goes into the static ServerConfig.serverUrl before the update page is opened. updateEntry walks
 * from home through settings to the update page and returns its one row, and tapAndAwaitToast
 * clicks a row and waits for a given toast. The test expects a no-update toast while the same
 * version is served and a network-error toast once that server stops. It then serves 2.0 with a
 * 300 KB APK and follows the red dot, the offer dialog, the download and the install intent.
 */
package com.talletia.mifavor.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.gamemode.Host;
import com.talletia.gamemode.R;
import com.talletia.upgradeserver.UpdateServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class UpdateTest {
    /** Opens the settings' update page and returns its entry once the automatic check has ended. */
    static View updateEntry(Activity home) {
        home.findViewById(R.id.action_settings).performClick();
        Activity settings = Host.next();
        settings.findViewById(R.id.rb_update).performClick();
        // Runs the tasks that the click queued on the main looper, so the update page's fragments
        // exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.main_settings_content)
                .getChildFragmentManager().findFragmentById(R.id.update_prefs);
        ListView list = page.getView().findViewById(android.R.id.list);
        Host.await(() -> list.getChildCount() == 1 && UpdateManager.getInstance().state == UpdateManager.UNKNOWN);
        return list.getChildAt(0);
    }

    static void tapAndAwaitToast(View entry, int text) {
        // Clearing earlier toasts means only a toast raised after this click can end the wait,
        // even if the same text was shown before.
        ShadowToast.reset();
        entry.performClick();
        String expected = entry.getContext().getString(text);
        Host.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theEntryChecksTheServerDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Host.handIn(app);
        // versionCode 1 is not above the installed app's code, so the server answers no update and
        // no download is offered.
        UpdateServerStandIn same = new UpdateServerStandIn(app.getPackageName(), 1, "1.0", "", new byte[1]);
        ServerConfig.serverUrl = same.url();
        Activity home = Host.start();
        View entry = updateEntry(home);
        assertEquals("Version 1.0", ((TextView) entry.findViewById(R.id.key_local_version)).getText().toString());
        assertEquals(View.INVISIBLE, entry.findViewById(R.id.image_update_reddot).getVisibility());
        tapAndAwaitToast(entry, R.string.update_alert_not_need);
        same.stop();
        // The same row is tapped again without reopening the page; with the server stopped the
        // check fails and the network-error toast is expected.
        tapAndAwaitToast(entry, R.string.update_check_error_net);

        // 300 * 1024 = 307200 bytes, which the offer dialog is expected to show as 0.3MB (307200 /
        // 1048576 is about 0.29).
        byte[] apk = new byte[300 * 1024];
        Arrays.fill(apk, (byte) 7);
        UpdateServerStandIn newer = new UpdateServerStandIn(app.getPackageName(), 2, "2.0", "Faster", apk);
        ServerConfig.serverUrl = newer.url();
        entry = updateEntry(home);
        View dot = entry.findViewById(R.id.image_update_reddot);
        Host.await(() -> dot.getVisibility() == View.VISIBLE);
        entry.performClick();
        // Requiring the update_version view makes the wait end on the offer dialog itself, not on
        // an earlier dialog that is still the latest.
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_version) != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version: 2.0", ((TextView) offer.findViewById(R.id.update_version)).getText().toString());
        assertEquals("Size: 0.3MB", ((TextView) offer.findViewById(R.id.update_size)).getText().toString());
        assertEquals("Faster", ((TextView) offer.findViewById(R.id.update_info)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A one-element array lets the lambda keep the intent it polls for, since captured locals
        // must be effectively final.
        Intent[] install = new Intent[1];
        Host.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer gets a content URI from the app's file provider with read access granted,
        // not a plain file path.
        assertEquals("com.talletia.gamemode.fileProvider", install[0].getData().getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("/download/updateBean.apk", install[0].getData().getPath());
        File downloaded = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "updateBean.apk");
        // Equal MD5s of the served bytes and the file in the app's external Downloads folder show
        // the download is complete and unchanged.
        assertEquals(UpdateServerStandIn.md5(apk), UpdateServerStandIn.md5(Files.readAllBytes(downloaded.toPath())));
        newer.stop();
    }
}

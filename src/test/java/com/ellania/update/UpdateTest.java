/*
 * Tests UpdateManager's version check, the UpdateActivity prompt, UpdateDownloadService's
 * download, md5 check and install, and a prompt closed early. A StubServer gives the update answer
 * and the package. External storage is given stats in setUp so that the download has room. In the
 * main path, checkUpdate starts UpdateActivity; the test builds it, the dialog's confirm button
 * starts the service, and the service, driven by hand, starts the install activity and then stops
 * itself. Robolectric creates neither the activities nor the service on its own, so each step is
 * built from the intent that the step before it recorded.
 */
package com.ellania.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.utils.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stub.StubRedirect;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A free port; its url is set in the property before any check runs.
        server = StubServer.start(0);
        System.setProperty(StubRedirect.PROPERTY, server.url());
        // a device with external storage, where the update package is kept
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
    }

    @After
    public void tearDown() {
        System.clearProperty(StubRedirect.PROPERTY);
        server.stop();
    }

    @Test
    public void olderVersionShowsDialogThenDownloadsChecksMd5AndInstalls() throws Exception {
        // The check is forced past its ignore interval and may toast, and its reply arrives on an
        // HTTP thread.
        UpdateManager.getInstance().setShowToast(true).setCheckIgnoreTime(false).checkUpdate(app);
        // The first started activity is taken to be the update prompt and is checked on the next
        // line.
        Intent prompt = waitFor(() -> Shadows.shadowOf(app).getNextStartedActivity());
        assertEquals(UpdateActivity.class.getName(), prompt.getComponent().getClassName());
        assertTrue(UpdateManager.getInstance().isUpdateAvailable());

        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, prompt).setup().get();
        // One second of looper time passes before the dialog is read, so work the activity posts
        // with a delay has run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.updateTitle),
                ((TextView) dialog.findViewById(R.id.download_title)).getText().toString());
        // The dialog's body holds the update log that the server sent.
        assertTrue(((TextView) dialog.findViewById(R.id.download_content)).getText().toString().contains("Faster game downloads"));

        dialog.findViewById(R.id.download_confirm).performClick();
        // Confirming finishes the prompt and hands the download to the service through the started
        // intent.
        assertTrue(activity.isFinishing());
        Intent download = Shadows.shadowOf(activity).getNextStartedService();
        UpdateResponse response = (UpdateResponse) download.getSerializableExtra("response");
        // Create and one start command, the way the system would deliver the intent to the
        // service.
        ServiceController<UpdateDownloadService> service = startService(download);

        Intent install = waitFor(() -> Shadows.shadowOf(app).getNextStartedActivity());
        // The service stops itself after starting the install, and the test waits for that before
        // destroying it.
        waitFor(() -> Shadows.shadowOf(service.get()).isStoppedBySelf() ? true : null);
        service.destroy();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is offered through a content URI from the app's FileProvider authority.
        assertEquals("com.ellania.fileprovider", install.getData().getAuthority());
        File apk = new File(Environment.getExternalStorageDirectory(), "ellania/update/" + response.getFilename());
        // The file's md5 is computed again on disk and must match the one in the response.
        assertEquals(response.getMd5(), Md5Util.fileMd5(apk));
    }

    @Test
    public void sameVersionReportsNoUpdate() throws Exception {
        // Both the int and the long version code are set, so the check sees 9 whichever field it
        // reads.
        PackageInfo info = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 9;
        info.setLongVersionCode(9);
        UpdateManager.getInstance().setShowToast(true).setCheckIgnoreTime(false).checkUpdate(app);
        String toast = waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.version_is_latest), toast);
        assertFalse(UpdateManager.getInstance().isUpdateAvailable());
        // A "latest" answer starts no prompt.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fileWithWrongMd5IsNotInstalled() throws Exception {
        // The service is started directly with a hand-built response, skipping the check and the
        // prompt.
        UpdateResponse response = new UpdateResponse();
        response.setFilename("ellania-1.2.2.apk");
        response.setDownurl("http://update.app.example/download/ellania-1.2.2.apk");
        response.setMd5("00000000000000000000000000000000");
        ServiceController<UpdateDownloadService> service = startService(
                new Intent(app, UpdateDownloadService.class).putExtra("response", response));
        waitFor(() -> Shadows.shadowOf(service.get()).isStoppedBySelf() ? true : null);
        service.destroy();
        // The downloaded file stays on disk after the md5 check, but no install activity is
        // started.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ellania/update/ellania-1.2.2.apk").exists());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void promptClosedBeforeItsDialogShowsNoDialogLater() throws Exception {
        UpdateResponse response = new UpdateResponse();
        response.setFilename("ellania-1.2.2.apk");
        response.setUpdatelog("log");
        Robolectric.buildActivity(UpdateActivity.class,
                new Intent(app, UpdateActivity.class).putExtra("response", response)).setup().pause().stop().destroy();
        // One second of looper time lets any delayed show run; none must appear.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    private ServiceController<UpdateDownloadService> startService(Intent intent) {
        // Flags 0 and start id 1.
        return Robolectric.buildService(UpdateDownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Polls (running the main looper) until the call gives a value: replies come on HTTP threads. */
    private static <T> T waitFor(Callable<T> call) throws Exception {
        // 100 rounds with 50 ms sleeps give about 5 s.
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T value = call.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}

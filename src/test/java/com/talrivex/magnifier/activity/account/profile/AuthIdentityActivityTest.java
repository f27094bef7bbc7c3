/*
 * Drives the identity-verification screen end to end: a logged-in user with name, ID card and bank
 * details set opens it from the profile, picks three photos through a chooser dialog and confirms.
 * The upload service the screen starts is then run twice by hand. The first run goes to a closed
 * local port to bring up the network-error status. The second runs as started, after which the
 * progress bar, status, completion dialog, profile review label and stored second photo are
 * checked.
 */
package com.talrivex.magnifier.activity.account.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.service.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

public class AuthIdentityActivityTest extends ProfileTestCase {

    @Test
    public void threePhotosGoUpWithTheirProgressAndWaitForReview() throws Exception {
        user.realName = "王小明";
        user.idCardNum = "11010519491231002X";
        user.bankName = "中国银行";
        user.bankNum = "6216610100001234567";
        logIn(PASSWORD);
        ProfileActivity screen = openProfile();
        // The withdrawal leads here while no photos are uploaded.
        AuthIdentityActivity.enter(screen);
        AuthIdentityActivity auth = next();

        Application app = RuntimeEnvironment.getApplication();
        byte[][] photos = new byte[3][];
        int[] slots = {R.id.image1, R.id.image2, R.id.image3};
        for (int i = 0; i < 3; i++) {
            auth.findViewById(slots[i]).performClick();
            // The chooser dialog's right button starts an activity, and its result is fed back
            // below carrying the written file's Uri.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
            File photo = new File(app.getCacheDir(), "photo" + i + ".jpg");
            // Each slot gets a different size so a swapped upload would show: "photo 0" is 7
            // bytes, so the photos hold 7000, 14000 and 21000 bytes, 42000 in all.
            photos[i] = ("photo " + i).repeat(1000 * (i + 1)).getBytes();
            Files.write(photo.toPath(), photos[i]);
            shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(photo)));
        }
        tap(auth.findViewById(R.id.confirm));
        // Kept so the same intent serves both runs: copied with a changed URL for the failing run,
        // then run unchanged.
        Intent upload = shadowOf(app).getNextStartedService();
        // Where the network fails, the screen says so.
        int closedPort;
        // Binding port 0 lets the system pick a free port, and closing the socket leaves nothing
        // listening there, so the upload's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Robolectric.buildIntentService(UploadService.class, new Intent(upload)
                .putExtra("URL", "http://localhost:" + closedPort + "/upload")).handleIntent();
        TextView status = auth.findViewById(R.id.upload_status);
        await(() -> status.getText().toString().equals(auth.getString(R.string.network_error)));
        // The system runs the upload service the screen started.
        Robolectric.buildIntentService(UploadService.class, upload).handleIntent();

        await(() -> ShadowDialog.getLatestDialog().isShowing());
        ProgressBar progress = auth.findViewById(R.id.progress_bar);
        // The bar's maximum must lie above the raw photo bytes, 42000 here, and the progress must
        // reach that maximum.
        assertTrue(progress.getMax() > photos[0].length + photos[1].length + photos[2].length);
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals("上传成功", status.getText().toString());
        assertEquals(auth.getString(R.string.upload_complete_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        backToProfile();
        await(() -> shown(screen).contains("审核中"));
        String image2 = UserInfoManager.getInstance().getIdentityInfo().getImage2();
        // Reads the second photo back from the URL stored in the identity info, so slot two's
        // bytes must arrive unchanged and in the right place.
        assertArrayEquals(photos[1], new URL(image2).openStream().readAllBytes());
    }
}

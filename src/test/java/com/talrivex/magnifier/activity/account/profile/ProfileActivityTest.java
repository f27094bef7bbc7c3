/*
 * Checks what the profile screen shows from the backend replacement's user record, and two flows
 * that start from it: a head portrait picked from the gallery and cropped, and the promotion
 * code's QR image. The portrait test stands in for the gallery and crop activities by feeding
 * their results back into the screen. It then follows the upload to the URL the server stored and
 * waits for Picasso to load the image into both the profile and the main screen's account tab. The
 * promotion test decodes the rendered QR bitmap with ZXing and checks that its link points at the
 * local test server.
 */
package com.talrivex.magnifier.activity.account.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.controller.UserInfoManager;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class ProfileActivityTest extends ProfileTestCase {

    @Test
    public void theRowsAndTheSafetyLevelAreThoseTheServerHolds() throws Exception {
        // The fields are filled on the server before logging in, so that the status rows and the
        // safety level read them when the profile queries.
        user.nick = "老王";
        user.personSign = "稳健投资";
        user.realName = "王小明";
        user.idCardNum = "11010519491231002X";
        user.bankName = "中国银行";
        user.bankNum = "6216610100001234567";
        logIn(PASSWORD);

        ProfileActivity screen = openProfile();
        List<String> texts = shown(screen);
        // Passing the list as the message prints every visible text when an expected one is
        // missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("老王", "稳健投资", PHONE, "已认证", "已绑定", "高")));
        // The low level text must not show beside the high one.
        assertFalse(texts.contains("低"));
        // No identity photos uploaded: the row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.auth_identity).getVisibility());
    }

    @Test
    public void aPickedAndCroppedPictureBecomesTheHeadPortrait() throws Exception {
        logIn(PASSWORD);
        // The main screen is opened first and kept, so that its account-tab image can be checked
        // after the upload updates it.
        ImageView tabPortrait = open(MainActivity.class).findViewById(R.id.iv_head_picture);
        ProfileActivity screen = openProfile();
        screen.findViewById(R.id.head_portrait).performClick();
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        // The gallery, then the system's crop, hand their results back.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The gallery's answer is a media content URI, and the screen responds by starting the
        // crop intent checked next.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answer carries its bitmap in the data extra; the 300-pixel width is what the
        // account-tab check below looks for.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // This toast marks the end of the upload; after it, the manager's head picture must equal
        // the URL on the server record.
        awaitToast(screen.getString(R.string.portraitsture));
        assertEquals(user.headPicture, UserInfoManager.getInstance().getHeadPic());
        // Fetching the stored URL shows that the server really serves non-empty image bytes there.
        HttpURLConnection picture = (HttpURLConnection) new URL(user.headPicture).openConnection();
        assertEquals(200, picture.getResponseCode());
        assertTrue(picture.getInputStream().readAllBytes().length > 0);
        // Picasso brings it into the view, on the clock of its own threads.
        ImageView portrait = screen.findViewById(R.id.iv_head_portrait);
        // Each poll first lets 100 ms pass through waitFor, so that Picasso's scheduled load can
        // progress before the drawable is checked.
        await(() -> {
            waitFor(Duration.ofMillis(100));
            return portrait.getDrawable() != null;
        });
        // The account tab behind shows it too.
        await(() -> tabPortrait.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) tabPortrait.getDrawable()).getBitmap().getWidth() == 300);
    }

    @Test
    public void thePromotionCodeCarriesTheUsersLink() throws Exception {
        logIn(PASSWORD);
        ProfileActivity screen = openProfile();
        screen.findViewById(R.id.promotion_code).performClick();
        PromotionCodeActivity code = next();
        // Waiting for the hint text means the screen's answer has come, so the QR drawable can be
        // read.
        await(() -> shown(code).contains(code.getString(R.string.promotion_code_hint)));

        Bitmap image = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // ZXing reads the bitmap's ARGB pixels through a luminance source and a hybrid binarizer;
        // decode throws, and so fails the test, when it finds no code.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // Only the prefix is checked, which carries the test server's port and the share page; the
        // promoteId value itself is not compared.
        assertTrue(link, link.startsWith("http://127.0.0.1:" + server.getPort() + "/activity/share.html?promoteId="));
    }
}

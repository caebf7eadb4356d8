/*
 * Drives MyInfoActivity under Robolectric against the test server from ServerTest, checking what
 * the profile form and the avatar flow send and where the results are kept. Each test first logs
 * member 1001 in and seeds the stored profile, and only then sets up the activity, because the
 * screen shows the seeded values when it opens. Results are checked in two places: local
 * preferences through SPFUtil and the server's member record. The avatar tests follow a chain of
 * requests: the popup choice starts a pick or a capture, that result starts a crop, and the
 * cropped bitmap is uploaded.
 */
package com.meldarel.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.utils.SPFUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyInfoActivityTest extends ServerTest {

    /** Logs member 1001 in and keeps its profile as LoginActivity stores it. */
    static void loginWithProfile() {
        login("1001");
        Context c = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so every key is in place before any activity is set up.
        SPFUtil.getEditor(c).putString("telephone", "13800000001").putString("nickname", "小明")
                .putString("fullname", "王小明").putString("identity", "440303199001010011")
                .putString("image", "").putString("image_url", "").putString("invite_code", "K7Q2M9XA").commit();
    }

    @Test
    public void savesTheEditedProfile() {
        loginWithProfile();
        MyInfoActivity activity = Robolectric.setupActivity(MyInfoActivity.class);
        // Invite code and telephone are only shown, and they match the seeded values.
        assertEquals("K7Q2M9XA", text(activity, R.id.invite_code_tv));
        assertEquals("13800000001", text(activity, R.id.telephone_tv));
        type(activity, R.id.nickname_et, "明明");
        type(activity, R.id.idcard_et, "44030319900101002X");
        click(activity, R.id.save_tv);
        waitForToast("修改成功");
        // A successful save updates both the local copy and the server record, and the fullname,
        // which was not edited, keeps its seeded value on the server.
        assertEquals("明明", SPFUtil.getString(activity, "nickname"));
        assertEquals("44030319900101002X", SPFUtil.getString(activity, "identity"));
        assertEquals("明明", member("1001").get("nickname").getAsString());
        assertEquals("王小明", member("1001").get("fullname").getAsString());
    }

    @Test
    public void anUnchangedFormOrAWrongIdNumberSendsNothing() {
        loginWithProfile();
        MyInfoActivity activity = Robolectric.setupActivity(MyInfoActivity.class);
        // A nickname that differs from the stored one only by surrounding spaces counts as
        // unchanged, so saving gives no toast at all.
        type(activity, R.id.nickname_et, " 小明 ");
        click(activity, R.id.save_tv);
        assertNull(ShadowToast.getLatestToast());
        // A malformed identity number is rejected locally with the format message.
        type(activity, R.id.idcard_et, "12345");
        click(activity, R.id.save_tv);
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        // An empty identity number gets its own prompt instead of the format message.
        type(activity, R.id.idcard_et, "");
        click(activity, R.id.save_tv);
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no request was started
    }

    /** Opens the avatar choice, picks the source and gives back the request it started. */
    private static Intent choose(MyInfoActivity activity, int source) {
        click(activity, R.id.headimage_rl);
        // The popup is taken from the application's shadow as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(source));
        assertFalse(popup.isShowing());
        // getNextStartedActivityForResult also removes the intent it returns, so a later call
        // yields the next request in order.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aGalleryPictureGoesToTheCrop() {
        loginWithProfile();
        MyInfoActivity activity = Robolectric.setupActivity(MyInfoActivity.class);
        Intent pick = choose(activity, R.id.album_bt);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Answering the pick with a content URI makes the activity start the crop on that same
        // URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
    }

    @Test
    public void aCameraPhotoIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        loginWithProfile();
        MyInfoActivity activity = Robolectric.setupActivity(MyInfoActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = choose(activity, R.id.tack_bt);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // tempFile is the file the capture was aimed at, and the crop must start on its file URI.
        Uri photo = Uri.fromFile(activity.tempFile);
        // The camera answers with no data intent, so the activity has to take the picture from
        // tempFile.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        // The crop answers with the bitmap in the "data" extra, and receiving it starts the
        // upload.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitForToast("修改成功");
        assertEquals("img1", SPFUtil.getString(activity, "image"));
        String url = SPFUtil.getString(activity, "image_url");
        // The server keeps the URL with a ${base} placeholder, and substituting the server's base
        // URL must give the stored image_url.
        assertEquals(url, member("1001").get("image_url").getAsString().replace("${base}", server.baseUrl()));
        assertEquals("小明", member("1001").get("nickname").getAsString());
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Downloads the avatar byte by byte. Equal bytes show that the upload sent tempFile's
        // contents as they stand after the crop.
        try (InputStream in = new URL(url).openStream()) {
            for (int b; (b = in.read()) >= 0; ) served.write(b);
        }
        assertArrayEquals(Files.readAllBytes(activity.tempFile.toPath()), served.toByteArray());
        // Both sides being empty would also compare equal, so the size is checked too.
        assertTrue(served.size() > 0);
    }

    @Test
    public void theAvatarAndLaterSavesSendTheSavedProfile() {
        loginWithProfile();
        MyInfoActivity activity = Robolectric.setupActivity(MyInfoActivity.class);
        type(activity, R.id.nickname_et, "明明");
        click(activity, R.id.save_tv);
        waitForToast("修改成功");
        // The avatar request comes after a successful save, so it must carry the saved nickname
        // and leave it in place on the server.
        Intent capture = choose(activity, R.id.tack_bt);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor(() -> "img1".equals(SPFUtil.getString(activity, "image"))); // its answer is in
        assertEquals("明明", member("1001").get("nickname").getAsString());
        // Going back to the first nickname must still be sent. The unchanged check therefore has
        // to compare with the last saved profile, not with the values the screen opened with.
        type(activity, R.id.nickname_et, "小明"); // back to the first name
        click(activity, R.id.save_tv);
        waitFor(() -> "小明".equals(member("1001").get("nickname").getAsString()));
        waitFor(() -> "小明".equals(SPFUtil.getString(activity, "nickname"))); // its answer is in
    }
}

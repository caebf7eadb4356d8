/*
 * Drives the product review screen under Robolectric against the test market server. open builds
 * the activity from an Order extra, block and thumbnails reach a product's section and its photo
 * row, and addPhoto walks the source popup, the camera or gallery request and then the crop
 * request, answering each started activity in the order it was started. comments reads back from
 * the server the comments stored for the first row of the orders table, which the tests take as
 * the order under test. Each test then checks the toast, whether the screen finished, and what the
 * server stored.
 */
package com.meldarel.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;
import com.meldarel.market.bean.entity.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductEvaluateActivityTest extends ServerTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist when a test
     * looks them up; the Order travels in the "Order" extra.
     */
    private static ProductEvaluateActivity open(Order order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductEvaluateActivity.class).putExtra("Order", order);
        return Robolectric.buildActivity(ProductEvaluateActivity.class, intent).setup().get();
    }

    /**
     * The i-th child of p_layout is taken as the section for the i-th product of the order; the
     * cast assumes p_layout is a LinearLayout.
     */
    private static View block(ProductEvaluateActivity activity, int i) {
        return ((LinearLayout) activity.findViewById(R.id.p_layout)).getChildAt(i);
    }

    private static LinearLayout thumbnails(View block) {
        return block.findViewById(R.id.tx_layout);
    }

    /** Adds a photo from the camera or the gallery, answering as those apps and the crop app do. */
    private static void addPhoto(ProductEvaluateActivity activity, View block, int source) {
        // The popup must be showing before a source button can be found in its content view.
        click(block.findViewById(R.id.add_pictures_iv));
        assertTrue(activity.popupWindow.isShowing());
        activity.popupWindow.getContentView().findViewById(source).performClick();
        // Answers are given in start order: first the capture or pick request, then the crop
        // request the activity starts once that answer succeeds.
        ShadowActivity.IntentForResult chosen = shadowOf(activity).getNextStartedActivityForResult();
        // A gallery pick answers with this content Uri, so the crop must be asked for it; for the
        // camera the expected crop data becomes the Uri of the activity's own tempFile.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        if (source == R.id.tack_bt) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, chosen.intent.getAction());
            picture = Uri.fromFile(activity.tempFile);
            // A capture answer carries no data intent, since the photo goes to tempFile.
            shadowOf(activity).receiveResult(chosen.intent, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, chosen.intent.getAction());
            shadowOf(activity).receiveResult(chosen.intent, Activity.RESULT_OK, new Intent().setData(picture));
        }
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture, crop.intent.getData());
        // The crop answer hands back the bitmap in the "data" extra, here a blank 150 by 150
        // image.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /** The comments made on the product with the order under test. */
    private static List<JsonObject> comments(String productId) {
        // Takes the first orders row as the order under test, then keeps only that order's
        // comments whose product_id matches.
        String orderId = MarketServer.str(server.table("orders").get(0).getAsJsonObject(), "order_id");
        return server.findAll("comments", "order_id", orderId).stream()
                .filter(c -> MarketServer.str(c, "product_id").equals(productId)).collect(Collectors.toList());
    }

    @Test
    public void reviewsEachProductWithItsPhotos() throws IOException {
        // The order covers products 2001 and 2002, as the comment checks below show; its status
        // 400 is one the screen accepts, unlike the 300 of the last test.
        Order order = CashierActivityTest.order("2001*1*规格:大份；;2002*2*", "400");
        ProductEvaluateActivity activity = open(order);
        View first = block(activity, 0);
        addPhoto(activity, first, R.id.tack_bt);
        addPhoto(activity, first, R.id.album_bt);
        assertEquals(2, thumbnails(first).getChildCount());
        ((EditText) first.findViewById(R.id.evaluate_content_et)).setText("很新鲜");
        // Only the first product gets text; the second is sent with none and no photos, and must
        // still get its own comment.
        click(activity, R.id.send_evaluation_btn);
        waitForToast("评价成功！");
        assertTrue(activity.isFinishing());

        // A successful review moves the stored order status from 400 to 500.
        assertEquals("500", MarketServer.str(server.table("orders").get(0).getAsJsonObject(), "status"));
        JsonObject reviewed = comments("2001").get(0);
        assertEquals("很新鲜", MarketServer.str(reviewed, "content"));
        assertEquals("小明", MarketServer.str(reviewed, "member_name"));
        assertEquals(2, reviewed.getAsJsonArray("ciList").size());
        String photo = MarketServer.str(reviewed.getAsJsonArray("ciList").get(0).getAsJsonObject(), "image_url");
        // The stored image_url is built on MarketServer.BASE, so that base is swapped for the
        // running server's URL before fetching; reading one byte proves the upload was stored.
        try (InputStream in = new URL(photo.replace(MarketServer.BASE, server.baseUrl())).openStream()) {
            assertTrue(in.read() >= 0);
        }
        // The product sent without text is stored with the screen's default text and an empty
        // ciList.
        JsonObject silent = comments("2002").get(0);
        assertEquals("该用户啥都没写~", MarketServer.str(silent, "content"));
        assertEquals(0, silent.getAsJsonArray("ciList").size());
        // The comment_count of both products is checked after one submission, including the
        // product sent with no text or photos.
        assertEquals("17", MarketServer.str(server.find("products", "product_id", "2001"), "comment_count"));
        assertEquals("1", MarketServer.str(server.find("products", "product_id", "2002"), "comment_count"));
    }

    @Test
    public void atMostThreePhotosAProductAndARemovedOneIsNotSent() throws IOException {
        ProductEvaluateActivity activity = open(CashierActivityTest.order("2002*1*", "400"));
        View only = block(activity, 0);
        // Three photos reach the limit, so the fourth tap on the add icon only shows a toast and
        // leaves the popup closed.
        for (int i = 0; i < 3; i++) addPhoto(activity, only, R.id.album_bt);
        click(only.findViewById(R.id.add_pictures_iv));
        waitForToast("最多上传3张图像！");
        assertFalse(activity.popupWindow.isShowing());
        // Deleting the first thumbnail must also drop its upload, so the stored comment holds two
        // images, not three.
        click(thumbnails(only).getChildAt(0).findViewById(R.id.item_del_iv));
        assertEquals(2, thumbnails(only).getChildCount());
        click(activity, R.id.send_evaluation_btn);
        waitForToast("评价成功！");
        assertEquals(2, comments("2002").get(0).getAsJsonArray("ciList").size());
    }

    @Test
    public void onlyAReceivedOrderIsReviewed() throws IOException {
        // Status 300 is refused with a toast before any comment is written, and the screen stays
        // open.
        ProductEvaluateActivity activity = open(CashierActivityTest.order("2002*1*", "300"));
        click(activity, R.id.send_evaluation_btn);
        waitForToast("该订单不是待评价状态");
        assertFalse(activity.isFinishing());
        assertTrue(comments("2002").isEmpty());
    }
}

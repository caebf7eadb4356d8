/*
 * Follows the registration screen's agreement link into AgreementActivity and checks that its
 * WebView loaded the server's registration-protocol URL. It then fetches that same URL directly to
 * confirm it answers 200 with an HTML page containing the agreement title, and checks that the
 * back icon finishes the screen.
 */
package com.meldarel.market.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.meldarel.market.R;
import com.meldarel.market.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgreementActivityTest extends ServerTest {

    @Test
    public void showsTheAgreementTheServerAnswers() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        click(register, R.id.agreement);
        // Under Robolectric the click only records the intent it would start, so the agreement
        // screen is built from that recorded intent and gets exactly what the register screen
        // passed.
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/api/h5Api/registerProtocol", url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter makes Scanner return the whole response body as a single token,
            // so contains searches the full page.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户注册协议"));
        }
        click(a, R.id.back_icon);
        assertTrue(a.isFinishing());
    }
}

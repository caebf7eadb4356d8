/*
 * Submits feedback as member 1001 and checks the row stored in the server's "feedbacks" table. It
 * then checks that a blank suggestion is refused, and that the suggestion box holds at most 100
 * characters while a counter shows how many remain.
 */
package com.meldarel.market.activity;

import com.google.gson.JsonObject;
import com.meldarel.market.R;
import com.meldarel.market.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FeedbackActivityTest extends ServerTest {

    @Test
    public void sendsTheSuggestion() {
        login("1001");
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        type(activity, R.id.suggest_et, " 希望多些蔬菜 ");
        // " 希望多些蔬菜 " is six characters plus two spaces, so 100 − 8 = 92 remain: the counter counts
        // the raw text while the stored suggestion is trimmed.
        assertEquals("92", text(activity, R.id.text_string_numbers));
        type(activity, R.id.contactway_et, "13800000001");
        click(activity, R.id.commit_btn);
        waitForToast("提交成功");
        waitFor(activity::isFinishing);
        JsonObject row = server.table("feedbacks").get(0).getAsJsonObject();
        assertEquals("1001", row.get("member_id").getAsString());
        assertEquals("希望多些蔬菜", row.get("suggest").getAsString());
        assertEquals("13800000001", row.get("contacts").getAsString());
    }

    @Test
    public void anEmptySuggestionIsNotSentAndTheTextStopsAtOneHundred() {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        assertEquals("100", text(activity, R.id.text_string_numbers));
        type(activity, R.id.suggest_et, "   ");
        click(activity, R.id.commit_btn);
        // Spaces alone count as empty, and the toast is read at once, so the check is made before
        // anything is sent.
        assertEquals("请输入意见或建议", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, server.table("feedbacks").size());
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < 100; i++) full.append('菜');
        type(activity, R.id.suggest_et, full.toString());
        android.widget.EditText suggest = activity.findViewById(R.id.suggest_et);
        suggest.setSelection(100);
        // A 101st character typed at the end is dropped, leaving the text as it was and the
        // counter at 0.
        suggest.getText().insert(100, "多");
        assertEquals(full.toString(), suggest.getText().toString());
        assertEquals("0", text(activity, R.id.text_string_numbers));
        // A paste three over the limit loses those three and keeps the cursor where they began.
        suggest.setSelection(50);
        suggest.getText().insert(50, "多多多");
        assertEquals(full.toString(), suggest.getText().toString());
        assertEquals(50, suggest.getSelectionStart());
    }
}

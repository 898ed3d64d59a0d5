/*
 * Covers phone binding against the local test server. BindActivity requests a code,
 * ValidateActivity submits it, a session is stored in the shared config and EditNicknameActivity
 * sets the nickname; a second bind restores the stored nickname. Other tests cover the resend
 * countdown, refusal of an empty code or nickname, and BindFetch's url following the device's
 * ANDROID_ID. NewsServer.lastCode reads the code the server issued for a phone, so no SMS is
 * needed, and each test uses its own phone so these codes do not mix.
 */
package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;
import com.pelrolio.newsreader.config.NewsReaderConfig;
import com.pelrolio.newsreader.fetch.BindFetch;
import com.pelrolio.newsreader.server.NewsServer;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone is bound with the code the server sends, then the nickname is chosen. */
@RunWith(AppTestRunner.class)
public class ValidateActivityTest {

    /**
     * This is the same singleton the activities write, so the session and nickname they store are
     * read here.
     */
    private final NewsReaderConfig config = NewsReaderConfig.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void server() {
        Screens.startServer();
    }

    @Test
    public void bindWithTheSmsCodeThenChooseANickname() throws Exception {
        String phone = "13900000241";
        ValidateActivity validate = codeScreen(phone);
        // The hint must name the phone the code was sent to.
        assertEquals("验证码已发送至" + phone, ((TextView) validate.findViewById(R.id.hint)).getText().toString());
        submit(validate, NewsServer.lastCode(phone));
        // Finishing the activity is the sign that the bind succeeded.
        assertTrue(Screens.waitFor(validate::isFinishing));
        assertNotNull(config.session);

        Intent next = shadowOf(validate).getNextStartedActivity();
        EditNicknameActivity nickname = Robolectric.buildActivity(EditNicknameActivity.class, next).setup().get();
        ((EditText) nickname.findViewById(R.id.nickname)).setText("小明");
        nickname.findViewById(R.id.confirm).performClick();
        assertTrue(Screens.waitFor(nickname::isFinishing));
        assertEquals(nickname.getString(R.string.notification_nickname_change_success), ShadowToast.getTextOfLatestToast());
        assertEquals("小明", config.nickname);

        // bound again, the server's stored nickname comes back and no nickname screen opens
        config.nickname = null;
        ValidateActivity again = codeScreen(phone);
        submit(again, NewsServer.lastCode(phone));
        assertTrue(Screens.waitFor(again::isFinishing));
        assertEquals("小明", config.nickname);
        // Because the server already holds a nickname, no nickname screen may start.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void resendWaitsOutTheCountdownAndOnlyTheNewCodeBinds() throws Exception {
        String phone = "13900000242";
        ValidateActivity validate = codeScreen(phone);
        String first = NewsServer.lastCode(phone);
        Button resend = (Button) validate.findViewById(R.id.resend);
        assertFalse(resend.isEnabled());
        // The countdown starts at 59 with resend disabled; at 58 s it is still disabled, and at 60
        // s it is enabled and labelled button_validate.
        assertEquals(validate.getString(R.string.button_resend_counting, 59), resend.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertFalse(resend.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(resend.isEnabled());
        assertEquals(validate.getString(R.string.button_validate), resend.getText().toString());

        resend.performClick();
        // Resend is disabled again once the new code has been requested.
        assertTrue(Screens.waitFor(() -> !resend.isEnabled()));
        assertNotEquals(first, NewsServer.lastCode(phone));

        // Only the newest code is valid, so the first one is refused with the server's error toast
        // and no session is stored.
        submit(validate, first); // the code sent before is no longer good
        assertTrue(Screens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(validate.isFinishing());
        assertNull(config.session);
    }

    @Test
    public void emptyCodeAndEmptyNicknameAreRefused() throws Exception {
        ValidateActivity validate = Robolectric.buildActivity(ValidateActivity.class,
                ValidateActivity.getJumpIntent(RuntimeEnvironment.getApplication(), "13900000243")).setup().get();
        // The toast is checked without waiting, so an empty code is refused on the click itself,
        // before any request.
        submit(validate, "");
        assertEquals(validate.getString(R.string.notification_invalid_validate_code), ShadowToast.getTextOfLatestToast());
        assertFalse(validate.isFinishing());

        EditNicknameActivity nickname = Robolectric.buildActivity(EditNicknameActivity.class,
                EditNicknameActivity.getJumpIntent(validate)).setup().get();
        nickname.findViewById(R.id.confirm).performClick();
        assertEquals(nickname.getString(R.string.notification_invalid_nickname), ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());
    }

    /** Two devices, both reporting the Wi-Fi MAC placeholder, bind with two udids (from their ANDROID_IDs). */
    @Test
    public void eachDeviceSendsItsOwnUdid() {
        Context app = RuntimeEnvironment.getApplication();
        // The same fetch instance is read twice, so a changed url shows that ANDROID_ID is read on
        // each getUrl call rather than fixed when the object is constructed.
        BindFetch fetch = new BindFetch(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a9c3b7d2486");
        String first = fetch.getUrl();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a04c6e2b9d1f7358");
        assertNotEquals(first, fetch.getUrl());
    }

    /** BindActivity sends the code to the phone and opens ValidateActivity with it. */
    private static ValidateActivity codeScreen(String phone) throws InterruptedException {
        BindActivity bind = Robolectric.buildActivity(BindActivity.class,
                BindActivity.getJumpIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) bind.findViewById(R.id.phone)).setText(phone);
        ArrayList<View> buttons = new ArrayList<View>();
        bind.getWindow().getDecorView().findViewsWithText(buttons, bind.getString(R.string.button_bind_phone),
                View.FIND_VIEWS_WITH_TEXT);
        // The bind button is found by its label text, and the first match is clicked.
        buttons.get(0).performClick();
        // The code request is asynchronous, so the test waits until BindActivity starts
        // ValidateActivity.
        assertTrue(Screens.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(ValidateActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
    }

    /**
     * submit() only types and clicks; callers wait for the outcome themselves.
     */
    private static void submit(ValidateActivity validate, String code) {
        ((EditText) validate.findViewById(R.id.validateCode)).setText(code);
        validate.findViewById(R.id.submit).performClick();
    }
}

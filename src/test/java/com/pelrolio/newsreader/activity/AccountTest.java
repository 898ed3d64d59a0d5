/*
 * Drives the account screens end to end against the news server. A tab's login text opens
 * LoginActivity, and every later screen is built by start() from the intent its predecessor
 * started. The main flow registers a new phone, logs in, changes the password, logs out and resets
 * the password, logging in each time with the newest one. The other tests check that each server
 * refusal leaves its screen open, and that a stray touch closes nothing. Verification codes are
 * read from NewsServer.lastCode, not from the screen.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.MainTabHost;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;
import com.pelrolio.newsreader.server.NewsServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a tab's login button: register, login, the user screen, change and reset the password, logout. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        Screens.startServer();
    }

    @Test
    public void registerLoginChangeResetAndLogout() throws Exception {
        // The registration further down expects both this phone and the name "tabb22" to be free
        // on the server.
        String phone = "13900000022";
        MainTabHost tabs = Robolectric.buildActivity(MainTabHost.class).setup().get();
        assertTrue(Screens.waitFor(() -> find(tabs.getWindow().getDecorView(), "登录") != null));
        View tabLogin = find(tabs.getWindow().getDecorView(), "登录");
        // The login text lives inside the tab's own activity, not MainTabHost, so the started
        // intents are read from that activity after each click.
        Activity tab = (Activity) tabLogin.getContext();
        tabLogin.performClick();
        LoginActivity login = start(LoginActivity.class, tab);
        login.register(null);
        RegisterActivity register = start(RegisterActivity.class, login);
        set(register, R.id.phone, phone);
        register.findViewById(R.id.send).performClick();
        // The code is sent by a background request, so the test waits until the server has
        // recorded a code for this phone.
        assertTrue(Screens.waitFor(() -> NewsServer.lastCode(phone) != null));
        set(register, R.id.identify, "000000".equals(NewsServer.lastCode(phone)) ? "111111" : "000000");
        set(register, R.id.userName, "tabb22");
        set(register, R.id.pwd, "first");
        set(register, R.id.pwd1, "first");
        register.register(null);
        assertTrue(Screens.waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast())));
        // A refused code leaves the screen open, so the right code can be entered on the same
        // screen.
        assertFalse(register.isFinishing());
        set(register, R.id.identify, NewsServer.lastCode(phone));
        register.register(null);
        assertTrue(Screens.waitFor(register::isFinishing));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // A successful registration starts LoginActivity, so the login screen is built from
        // RegisterActivity's started intent.
        loginAs(start(LoginActivity.class, register), "tabb22", "first");
        // Once logged in, the same tab text must lead to UserActivity instead, and start() checks
        // the class of the started intent.
        tabLogin.performClick();
        UserActivity user = start(UserActivity.class, tab);
        assertEquals("tabb22", ((TextView) user.findViewById(R.id.userName)).getText().toString());
        assertEquals(phone, ((TextView) user.findViewById(R.id.phone)).getText().toString());
        user.newpwd(null);
        NewPwdActivity change = start(NewPwdActivity.class, user);
        set(change, R.id.origin, "first");
        set(change, R.id.newpwd, "second");
        set(change, R.id.identypwd, "second");
        change.newpwd(null);
        assertTrue(Screens.waitFor(change::isFinishing));
        // A successful change finishes the user screen underneath as well. The next login screen
        // comes from the intent the change screen started.
        assertTrue(user.isFinishing());

        loginAs(start(LoginActivity.class, change), "tabb22", "second");
        tabLogin.performClick();
        start(UserActivity.class, tab).logout(null);
        tabLogin.performClick();
        LoginActivity loggedOut = start(LoginActivity.class, tab);
        loggedOut.getNwd(null);
        GetNwdActivity reset = start(GetNwdActivity.class, loggedOut);
        // The old code is kept so the wait below can tell when a new code for the reset has
        // arrived. It is not null here, because registration already sent a code.
        String oldCode = NewsServer.lastCode(phone);
        set(reset, R.id.phone, phone);
        reset.findViewById(R.id.send).performClick();
        assertTrue(Screens.waitFor(() -> !NewsServer.lastCode(phone).equals(oldCode)));
        set(reset, R.id.identify, NewsServer.lastCode(phone));
        set(reset, R.id.pwd, "third");
        set(reset, R.id.pwd1, "third");
        reset.change(null);
        assertTrue(Screens.waitFor(reset::isFinishing));
        // The reset password is checked by logging in with the phone number in place of the user
        // name.
        loginAs(start(LoginActivity.class, reset), phone, "third");
    }

    /** A wrong password, a code for a registered phone, a wrong reset code and a wrong old password each
     * show the server's refusal and keep their screen. */
    @Test
    public void refusalsKeepTheirScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.userName, "reader");
        set(login, R.id.pwd, "wrong");
        login.login(null);
        assertTrue(Screens.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        // After a refused login the password field has been emptied.
        assertEquals("", ((TextView) login.findViewById(R.id.pwd)).getText().toString());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        set(register, R.id.phone, "13800000001");
        register.findViewById(R.id.send).performClick();
        assertTrue(Screens.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
        // 1.5 s of looper time later, the send button still reads, or again reads, "发送验证码".
        Screens.idleFor(1500);
        assertEquals("发送验证码", ((TextView) register.findViewById(R.id.send)).getText().toString());

        GetNwdActivity reset = Robolectric.buildActivity(GetNwdActivity.class).setup().get();
        set(reset, R.id.phone, "13800000001");
        reset.findViewById(R.id.send).performClick();
        assertTrue(Screens.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        set(reset, R.id.identify, "000000".equals(NewsServer.lastCode("13800000001")) ? "111111" : "000000");
        set(reset, R.id.pwd, "other");
        set(reset, R.id.pwd1, "other");
        reset.change(null);
        assertTrue(Screens.waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(reset.isFinishing());

        // The refused LoginActivity is still open, so loginAs reuses it with the account "reader"
        // and "123456".
        loginAs(login, "reader", "123456");
        // UserActivity is built only for what its setup does. NewPwdActivity is then built on its
        // own, with no intent.
        Robolectric.buildActivity(UserActivity.class).setup();
        NewPwdActivity change = Robolectric.buildActivity(NewPwdActivity.class).setup().get();
        set(change, R.id.origin, "wrong");
        set(change, R.id.newpwd, "other");
        set(change, R.id.identypwd, "other");
        change.newpwd(null);
        assertTrue(Screens.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(change.isFinishing());
        assertEquals("", ((TextView) change.findViewById(R.id.newpwd)).getText().toString());
    }

    /** A touch where no view takes it, while no field has focus, leaves each screen running. */
    @Test
    public void touchWithoutFocus() {
        for (Class<? extends Activity> type : Arrays.asList(RegisterActivity.class, GetNwdActivity.class, NewPwdActivity.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            assertNull(screen.getCurrentFocus());
            // The down event goes to x 1 on the decor view's last pixel row. With no focused view,
            // the screen must neither finish nor throw.
            int bottom = screen.getWindow().getDecorView().getHeight() - 1;
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bottom, 0));
            assertFalse(screen.isFinishing());
        }
    }

    private static void loginAs(LoginActivity login, String name, String pwd) throws InterruptedException {
        set(login, R.id.userName, name);
        set(login, R.id.pwd, pwd);
        login.login(null);
        // LoginActivity finishes itself on success. The toast is read after that wait, so it
        // belongs to this login.
        assertTrue(Screens.waitFor(login::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /** The screen the given one started last, started as Robolectric starts a screen. */
    private static <T extends Activity> T start(Class<T> type, Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call for the
        // same start sees the next intent or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView whose text equals text exactly,
        // whether visible or not, or null when there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}

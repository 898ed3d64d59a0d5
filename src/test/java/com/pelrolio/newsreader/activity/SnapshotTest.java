/*
 * Drives two upload paths against the test server that setUp starts. The first logs in and opens
 * MainTabHost's fifth tab. It takes a picture through the camera intent that the upload popup
 * starts, writing an 80 x 20 JPEG where the camera would. The result goes on to
 * UploadImageActivity, and after a successful upload the photo list must show the new picture
 * first. The second removes the session cookie to see TkpicActivity send the user to login, then
 * stores expired cookies and picks a picture through the Gallery provider, which answers every
 * query with the file path held in path.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.MainTabHost;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;
import com.pelrolio.newsreader.utl.ACache;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture taken or picked is uploaded with the login cookies, and the server keeps it. */
@RunWith(AppTestRunner.class)
public class SnapshotTest {

    @Before
    public void setUp() {
        // Every test talks to this server, so it is started before each one.
        Screens.startServer();
    }

    @Test
    public void takenPictureIsUploadedAndListedFirst() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.userName)).setText("reader");
        ((TextView) login.findViewById(R.id.pwd)).setText("123456");
        login.login(null);
        // Login runs asynchronously, and the activity finishing marks its end.
        assertTrue(Screens.waitFor(login::isFinishing));
        MainTabHost tabs = Robolectric.buildActivity(MainTabHost.class).setup().get();
        View root = tabs.getWindow().getDecorView();
        // The tabs are added asynchronously, and the fifth one, index 4, holds the photo columns.
        assertTrue(Screens.waitFor(() -> tabs.getTabHost().getTabWidget().getTabCount() == 5));
        tabs.getTabHost().setCurrentTab(4);
        // find searches the whole decor view, so this waits until that tab's column list has
        // loaded.
        assertTrue(Screens.waitFor(() -> find(root, "风景") != null));
        View upload = find(root, "上传");
        // The button's context is the fifth tab's activity; the test reads that activity's started
        // intents and feeds it results through its shadow.
        Activity fifth = (Activity) upload.getContext();
        upload.performClick();
        // The upload button opens a popup window, and its take-photo item is clicked inside the
        // popup's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photoTake).performClick();
        Intent camera = shadowOf(fifth).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs: the test writes the picture itself to the EXTRA_OUTPUT path the activity
        // asked for, then reports RESULT_OK with no data intent.
        picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(fifth).receiveResult(camera, Activity.RESULT_OK, null);

        // The result makes the fifth tab start UploadImageActivity, and that intent is replayed
        // into a real activity.
        UploadImageActivity send = Robolectric.buildActivity(UploadImageActivity.class,
                shadowOf(fifth).getNextStartedActivity()).setup().get();
        // An 80 / 20 ratio of 4 shows that the written picture is shown, not a placeholder.
        assertWide(((ImageView) send.findViewById(R.id.image)).getDrawable());
        ((TextView) send.findViewById(R.id.title)).setText("tabb 拍的照片");
        send.upload(null);
        assertTrue(Screens.waitFor(send::isFinishing));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // A click on the first column's image starts PhotoSecondActivity for that column.
        fifth.findViewById(R.id.imgview).performClick();
        Activity photos = Robolectric.buildActivity(PhotoSecondActivity.class,
                shadowOf(fifth).getNextStartedActivity()).setup().get();
        assertTrue(Screens.waitFor(() -> "tabb 拍的照片".equals(((TextView) photos.findViewById(R.id.tag)).getText().toString())));
        ImageView first = photos.findViewById(R.id.imgview);
        // The new upload comes first: its tag is the title typed above, and its picture is more
        // than three times wider than high, as the 80 x 20 one is.
        assertTrue(Screens.waitFor(() -> first.getDrawable() != null && first.getDrawable().getIntrinsicWidth() > 3 * first.getDrawable().getIntrinsicHeight()));
    }

    /** TkpicActivity without the login cookies opens the login; with an expired session the picked picture
     * reaches the upload screen, and the server's refusal keeps that screen. */
    @Test
    public void pickWithoutValidLoginIsRefused() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // Without JSESSIONID, TkpicActivity finishes at once and starts LoginActivity.
        cache.remove("JSESSIONID");
        Activity tkpic = Robolectric.buildActivity(TkpicActivity.class).setup().get();
        assertTrue(tkpic.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(tkpic).getNextStartedActivity().getComponent().getClassName());

        cache.put("JSESSIONID", "expired");
        cache.put("SPRING_SECURITY_REMEMBER_ME_COOKIE", "expired");
        // The path is set before the provider is registered, because Gallery reads it from the
        // static field on every query.
        Gallery.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg").getPath();
        picture(Gallery.path);
        Robolectric.setupContentProvider(Gallery.class, "media");
        tkpic = Robolectric.buildActivity(TkpicActivity.class).setup().get();
        tkpic.findViewById(R.id.photoImag).performClick();
        Intent pick = shadowOf(tkpic).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Gallery ignores the uri, so any id in it yields path.
        shadowOf(tkpic).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent next = shadowOf(tkpic).getNextStartedActivity();
        // The activity resolves the content uri to a file path through Gallery's cursor and passes
        // that path on as the "path" extra.
        assertEquals(Gallery.path, next.getStringExtra("path"));
        UploadImageActivity send = Robolectric.buildActivity(UploadImageActivity.class, next).setup().get();
        assertWide(((ImageView) send.findViewById(R.id.image)).getDrawable());
        ((TextView) send.findViewById(R.id.title)).setText("过期");
        send.upload(null);
        // The server refuses the expired cookies; the toast reports it, and the upload screen
        // stays open.
        assertTrue(Screens.waitFor(() -> "未登录".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(send.isFinishing());
    }

    /** The gallery's answer to the picked picture's address: its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single row puts path in the first column of whatever projection the caller asked
            // for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture far wider than high, unlike the placeholder. */
    private static void picture(String path) throws Exception {
        // The camera's output directory may not exist yet, so the parent directories are created
        // before writing.
        new File(path).getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(80, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
    }

    private static void assertWide(Drawable drawable) {
        assertNotNull(drawable);
        // Integer division: 80 / 20 is exactly 4, and any ratio from 4:1 up to just under 5:1
        // would also pass.
        assertEquals(4, drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
    }

    private static View find(View view, String text) {
        // Depth-first search; returns the first TextView whose whole text equals text, or null
        // when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}

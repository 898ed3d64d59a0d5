/*
 * Serves one solid-colour PNG from a local HTTP server, opens ImageActivity on its url, checks the
 * size and colour of the bitmap it shows, and checks that the download button's toast names the
 * file. With no network it then checks that saving reports failure. The server must be started
 * before the activity is built and is stopped in the finally block, so its port is released even
 * when an assertion fails.
 */
package com.pelrolio.newsreader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;
import com.pelrolio.newsreader.tabactivity.TabsTest;
import com.pelrolio.newsreader.utl.DragImageView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ImageActivity shows the picture at its url, scaled to fit the window, and saves it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    @Test
    public void showsThePictureAtItsUrlScaledToFit() throws Exception {
        // The picture is 2:1 and wider than the window, so the window's width sets the scale: 1600
        // wide at 320 gives 160 high, which is window_width / 2.
        Bitmap picture = Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which the url below reads back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // The encoded PNG's length is known up front, so the reply is sent with a fixed
            // Content-Length rather than chunked.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                    .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png");
            ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
            DragImageView view = activity.findViewById(R.id.img);
            // The picture loads asynchronously, so the drawable is polled until it is a
            // BitmapDrawable.
            assertTrue(Screens.waitFor(() -> view.getDrawable() instanceof BitmapDrawable));
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // 1600 x 800 into the 320 x 470 window: a fifth of its size
            assertEquals(ImageActivity.window_width, shown.getWidth());
            assertEquals(ImageActivity.window_width / 2, shown.getHeight());
            // The alpha byte is masked off, so only the RGB set by eraseColor is compared.
            assertEquals(0x3366cc, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xffffff);
            activity.findViewById(R.id.download).performClick();
            assertTrue(Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("/picture.png")));
        } finally {
            server.stop(0);
        }
        // offline the picture never loads: saving it says it failed
        TabsTest.offline();
        // The host is never reached, because offline() cleared the active network before this
        // activity starts.
        Intent offline = new Intent().putExtra("url", "http://news.example/pic/red.png");
        Robolectric.buildActivity(ImageActivity.class, offline).setup().get().findViewById(R.id.download).performClick();
        assertTrue(Screens.waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast())));
    }
}

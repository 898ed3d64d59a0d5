/*
 * Shows one image, loaded from the URL in the intent's "url" extra, in a draggable view and lets
 * the user save it as a JPEG. onCreate records the screen size and, if the network is up, starts
 * GetImag, which loads the bitmap off the UI thread and then posts message 200; the handler shows
 * the bitmap, places it centred and passes the usable screen size to the view on layout. The
 * download button opens a progress dialog and runs saveFileRunnable on a new thread, which posts
 * message 300 so the handler can report the outcome and close the dialog. bmp, fileName and the
 * static screen size are shared between these threads and callbacks.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.util.BitmapUtil;
import com.pelrolio.newsreader.utl.DragImageView;
import com.pelrolio.newsreader.utl.NetJudge;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageActivity extends Activity {

    /**
     * Static, so it is reachable without an instance of this activity; each onCreate reassigns it.
     */
    public static DragImageView dragImageView;
    /**
     * Set in onCreate before the image is requested; used to scale the download, to build the
     * start rectangle and to give the view its screen size.
     */
    public static  int window_width,  window_height;// 屏幕宽度、高度
    private String urlString;// 图片url
    private Bitmap bmp;
    private ImageView downloadButton;
    /**
     * Ends with "/", so a file name can be appended directly.
     */
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/cdsb_download/";
    /**
     * Used as-is when the URL holds no "/"; the save thread overwrites it and the message-300
     * toast reads it back.
     */
    private String fileName = "tes2t.jpg";
    /**
     * Set by the click listener before the save thread starts, so it exists when message 300
     * dismisses it.
     */
    private ProgressDialog myDialog = null;
    private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            boolean saved = false;
            try {
                // 文件名取url最后一个"/"之后的部分
                String str = "(.*)/";
                Pattern r = Pattern.compile(str);
                Matcher m = r.matcher(urlString);
                if (m.find()) {
                    fileName = m.group();
                    fileName = urlString.replace(fileName, "");
                }
                Log.e("++fileName+++", fileName);
                // An IOException here skips the next line, so saved stays false and the toast
                // reports failure.
                saveFile(bmp, fileName);
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("=====", ALBUM_PATH);
            // This is sent even when saving threw, so the dialog opened by the click listener is
            // always dismissed on the UI thread; arg1 tells whether the file was saved.
            handler.obtainMessage(300, saved ? 1 : 0, 0).sendToTarget();
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so both messages are handled
     * there and may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    Log.e("---", "handler");
                    dragImageView.setImageBitmap(bmp);
                    int w = dragImageView.bitmap_W;
                    int h = dragImageView.bitmap_H;
                    Log.e("+++++wh++++", "w:" + w + "h:" + h);
                    // 设置初始图片显示大小
                    if (window_width > w) {
                        if (window_height > h) {
                            dragImageView.setStartParams(
                                    (window_width - w) / 2,
                                    (window_height - h) / 2,
                                    (window_width + w) / 2,
                                    (window_height + h) / 2);
                        } else {
                            dragImageView.setStartParams((window_width - w) / 2, 0,
                                    (window_width + w) / 2, window_height);
                        }
                    } else {
                        if (window_height > h) {
                            dragImageView.setStartParams(0,
                                    (window_height - h) / 2, window_width,
                                    (window_height + h) / 2);
                        } else {
                            dragImageView.setStartParams(0, 0, window_width,
                                    window_height);
                        }
                    }
                    dragImageView.setmActivity(ImageActivity.this);
                    viewTreeObserver = dragImageView.getViewTreeObserver();
                    // A new listener is added each time message 200 is handled.
                    viewTreeObserver
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The body runs only while state_height is 0, so once a
                                    // nonzero status bar height is read, later layouts do nothing.
                                    if (state_height == 0) {
                                        // 获取状况栏高度
                                        Rect frame = new Rect();
                                        getWindow().getDecorView()
                                                .getWindowVisibleDisplayFrame(
                                                        frame);
                                        // The top of the visible frame is the status bar height;
                                        // subtracting it gives the view the area below it, e.g.
                                        // 1920 - 72 = 1848.
                                        state_height = frame.top;
                                        Log.e("window_height",
                                                window_height + "---"
                                                        + window_width);
                                        dragImageView
                                                .setScreen_H(window_height
                                                        - state_height);
                                        dragImageView
                                                .setScreen_W(window_width);
                                    }
                                }
                            });

                    break;
                case 300:
                    // arg1 is 1 only when saveFile returned without throwing.
                    Toast.makeText(ImageActivity.this, msg.arg1 == 1 ? "图片保存在" + ALBUM_PATH + fileName : "图片保存失败", Toast.LENGTH_SHORT).show();
                    myDialog.dismiss();
            }
        }
    };
    private ViewTreeObserver viewTreeObserver;
    /**
     * Stays 0 until the first layout after the image is shown.
     */
    private int state_height;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_layout);
        urlString = getIntent().getStringExtra("url");
        downloadButton = (ImageView) findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog = ProgressDialog.show(ImageActivity.this, "保存图片",
                        "图片正在保存中，请稍等...", true);
                // Back can hide the dialog, but the save thread keeps running.
                myDialog.setCancelable(true);
                new Thread(saveFileRunnable).start();
            }
        });
        WindowManager manager = getWindowManager();
        window_width = manager.getDefaultDisplay().getWidth();
        window_height = manager.getDefaultDisplay().getHeight();
        Log.e("urlString", urlString);
        dragImageView = (DragImageView) findViewById(R.id.img);
        // Without a network the view stays empty and only the custom toast appears.
        if (NetJudge.isNetworkAvailable(this)) {
            new GetImag().execute();
        } else {
            showToast();
        }
    }

    /**
     * Shows the toast_net layout as a short custom toast.
     */
    public void showToast() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);//获取系统服务，初始化LayoutInflater对象
        View layout = inflater.inflate(R.layout.toast_net, null);//由layout文件创建一个View对象
        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * mkdir creates only the last directory level. FileOutputStream truncates an existing file of
     * the same name, so saving the same URL twice overwrites it. The JPEG quality is 80.
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();

    }

    class GetImag extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Scaled to the screen size. The Integer result is ignored.
            bmp = BitmapUtil.returnBitMap(ImageActivity.this, urlString, window_width, window_height);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the UI thread after the load, and the layout work is left to
            // the handler.
            handler.sendEmptyMessage(200);
        }
    }
}

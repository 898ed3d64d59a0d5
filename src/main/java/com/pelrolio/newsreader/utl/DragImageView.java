package com.pelrolio.newsreader.utl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose picture is dragged with one finger and zoomed with two. It starts in the
 * rectangle given to setStartParams; shrunk below that size or dragged off the screen, it goes
 * back there when the finger lifts.
 */
public class DragImageView extends ImageView {
    public int bitmap_W, bitmap_H;
    private int screen_W, screen_H;
    private Activity mActivity;
    private Matrix matrix = new Matrix(), savedMatrix = new Matrix(), startMatrix = new Matrix();
    private PointF start = new PointF(), mid = new PointF();
    private float oldDist;
    private int mode; // 0 none, 1 drag, 2 zoom

    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            bitmap_W = bm.getWidth();
            bitmap_H = bm.getHeight();
        }
    }

    public void setmActivity(Activity activity) {
        mActivity = activity;
    }

    public void setScreen_W(int screen_W) {
        this.screen_W = screen_W;
    }

    public void setScreen_H(int screen_H) {
        this.screen_H = screen_H;
    }

    public void setStartParams(int left, int top, int right, int bottom) {
        startMatrix.setRectToRect(new RectF(0, 0, bitmap_W, bitmap_H),
                new RectF(left, top, right, bottom), Matrix.ScaleToFit.FILL);
        matrix.set(startMatrix);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    private RectF mapped(Matrix m) {
        RectF r = new RectF(0, 0, bitmap_W, bitmap_H);
        m.mapRect(r);
        return r;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            mode = 1;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            if (oldDist > 10f) {
                savedMatrix.set(matrix);
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                mode = 2;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == 0) {
                break;
            }
            matrix.set(savedMatrix);
            if (mode == 1) {
                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
            } else {
                float scale = spacing(event) / oldDist;
                matrix.postScale(scale, scale, mid.x, mid.y);
            }
            setImageMatrix(matrix);
            break;
        case MotionEvent.ACTION_UP:
            RectF r = mapped(matrix);
            if (r.width() < mapped(startMatrix).width()
                    || (screen_W > 0 && !RectF.intersects(r, new RectF(0, 0, screen_W, screen_H)))) {
                matrix.set(startMatrix);
                setImageMatrix(matrix);
            }
            mode = 0;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // the zoom ends; a new touch starts the next drag
            mode = 0;
            break;
        }
        return true;
    }
}

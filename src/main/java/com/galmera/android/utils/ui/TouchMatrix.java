/*
 * A 3 by 3 touch grid for pattern input. initial creates nine points, and a layout listener sizes
 * them to the view. During a gesture each point the finger moves over is selected. On release the
 * ids of the selected points, in touch order, are joined into one string and passed to the
 * listener. The path is then kept in oldPointList, so showPasswordErrorMark can redraw it with
 * error marks until the next touch down.
 */
package com.galmera.android.utils.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galmera.android.utils.ResourceHelper;

import java.util.ArrayList;

@SuppressLint("ResourceType")
public class TouchMatrix extends View {


    final int MATRIX_ROW = 3;
    final int MATRIX_COLUMN = 3;

    Bitmap imageTouchPoint;
    Bitmap imageTouchPointSelected;
    Bitmap imageTouchPointErrorMark;
    /**
     * When true, onDraw shows the last finished path instead of the current one. It is cleared on
     * the next touch down.
     */
    boolean showPasswordErrorMark = false;

    TouchPoint[] touchPoints;
    /**
     * Points of the last finished gesture, kept after pointList is cleared.
     */
    ArrayList<TouchPoint> oldPointList = new ArrayList<TouchPoint>();
    /**
     * Points of the current gesture in entry order. Each point appears at most once, because only
     * unselected points are added.
     */
    ArrayList<TouchPoint> pointList = new ArrayList<TouchPoint>();
    Paint paintLine;
    TouchMatrixEventListener touchMatrixEventListener;

    public TouchMatrixEventListener getTouchMatrixEventListener() {
        return touchMatrixEventListener;
    }

    public void setTouchMatrixEventListener(
            TouchMatrixEventListener touchMatrixEventListener) {
        this.touchMatrixEventListener = touchMatrixEventListener;
    }

    public interface TouchMatrixEventListener {
        public final int ACTION_TOUCH_FINISH = 0;
        public final int ACTION_USER_CANCEL = 1;

        /**
         * For a path through the top row and then the centre, passwod is "0124".
         */
        public void onTouchFinished(int actionId, String passwod);

        public void onTouchMatrixWillShown();

        public void onLinkClick(String url);
    }

    public TouchMatrix(Context context) {
        super(context);
        initial();
    }

    public TouchMatrix(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    public TouchMatrix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initial();
    }

    public void showPasswordErrorMark() {
        showPasswordErrorMark = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.isInEditMode()) {
            return;
        }
        // The line paint is created on the first draw and reused after that.
        if (paintLine == null) {
            paintLine = new Paint();
            paintLine.setColor(0xffc9e2f1);
            paintLine.setStrokeWidth(20);
        }

        // Lines are drawn before the bitmaps so the point images cover the line ends.
        if (showPasswordErrorMark) {
            // A path of n points gives n - 1 segments, and a single point gives none.
            for (int i = 0; i < oldPointList.size() - 1; i++) {
                Point p1 = oldPointList.get(i).getCenterPos();
                Point p2 = oldPointList.get(i + 1).getCenterPos();
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paintLine);
            }

            for (TouchPoint p : this.touchPoints) {
                Bitmap b = oldPointList.contains(p) ? imageTouchPointErrorMark
                        : imageTouchPoint;
                // The destination rect has the bitmap's own size, centred in the cell, so the
                // image is drawn unscaled.
                canvas.drawBitmap(b, null,
                        p.getDrawRect(b.getWidth(), b.getHeight()), null);
            }
        } else {
            for (int i = 0; i < pointList.size() - 1; i++) {
                Point p1 = pointList.get(i).getCenterPos();
                Point p2 = pointList.get(i + 1).getCenterPos();
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paintLine);
            }

            for (TouchPoint p : this.touchPoints) {
                Bitmap b = p.isSelected() ? imageTouchPointSelected
                        : imageTouchPoint;
                canvas.drawBitmap(b, null,
                        p.getDrawRect(b.getWidth(), b.getHeight()), null);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A move that selects no new point returns false, but a down always returns true, which
        // keeps the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onTouchDown(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (onTouchMove(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onTouchUp(event)) {
                    return true;
                }
                break;
        }
        return false;
    }

    void initial() {
        // onDraw uses all three bitmaps without a null check, so each drawable must resolve.
        imageTouchPoint = BitmapFactory.decodeResource(getResources(), ResourceHelper.getId(getContext(),"R.drawable.youyun_point"));
        imageTouchPointSelected = BitmapFactory.decodeResource(getResources(), ResourceHelper.getId(getContext(),"R.drawable.youyun_point_selected"));
        imageTouchPointErrorMark = BitmapFactory.decodeResource(getResources(), ResourceHelper.getId(getContext(),"R.drawable.youyun_point_error_mark"));

        touchPoints = new TouchPoint[MATRIX_ROW * MATRIX_COLUMN];
        for (int i = 0; i < touchPoints.length; i++) {
            // Ids are the index as a string, laid out row by row: 0, 1, 2 on the top row and 6, 7,
            // 8 on the bottom.
            touchPoints[i] = new TouchPoint("" + i);
        }

        // Points have no position until the first layout. This listener stays registered and
        // repositions them on every layout pass, such as after a size change.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        layoutPoints();
                    }
                });
    }

    void layoutPoints() {
        int w = getWidth();
        int h = getHeight();
        // Skipped before the view has a size, which would otherwise give zero-sized cells.
        if (w == 0 || h == 0) {
            return;
        }
        // For example, a 300 by 450 view gives cells 100 wide and 150 high, and the point at index
        // 4 sits at (100, 150).
        int pointW = w / MATRIX_COLUMN;
        int pointH = h / MATRIX_ROW;
        int x = 0;
        int y = 0;
        for (TouchPoint p : touchPoints) {
            p.setX(x);
            p.setY(y);
            p.setWidth(pointW);
            p.setHeight(pointH);
            x += pointW;
            // Wrapping happens after MATRIX_COLUMN cells, so any remainder of w is left unused:
            // with w=301 cells are 100 wide and the row wraps when x reaches 300.
            if (x >= pointW * MATRIX_COLUMN) {
                x = 0;
                y += pointH;
            }
        }
    }

    class TouchPoint {
        String id;
        int x;
        int y;
        int width;
        int height;
        boolean isSelected;
        /**
         * getTouchRect adds margin and touchMargin together, so the hit area is inset by 20 px on
         * each side of the cell.
         */
        int margin = 0x0a;
        int touchMargin = 0x0a;

        public TouchPoint(String id) {
            super();
            this.id = id;
        }

        public TouchPoint(String id, int margin, int touchMargin) {
            super();
            this.id = id;
            this.margin = margin;
            this.touchMargin = touchMargin;
        }

        public String getId() {
            return id;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public int getTouchMargin() {
            return touchMargin;
        }

        public void setTouchMargin(int touchMargin) {
            this.touchMargin = touchMargin;
        }

        /**
         * A cell at (100, 150) sized 100 by 150 gives a hit rect from (120, 170) to (180, 280), so
         * touches in the gaps between rects select nothing.
         */
        public Rect getTouchRect() {
            int margin = this.touchMargin + this.margin;
            return new Rect(x + margin, y + margin, x + width - margin, y
                    + height - margin);
        }

        /**
         * Centres an image of the given size on the cell. The image can reach past the cell if it
         * is larger than the cell.
         */
        public Rect getDrawRect(int imageWdith, int imageHeight) {
            Point center = getCenterPos();
            int drawX = center.x - imageWdith / 2;
            int drawY = center.y - imageHeight / 2;
            return new Rect(drawX, drawY, drawX + imageWdith, drawY
                    + imageHeight);
        }

        public boolean contains(int x, int y) {
            Rect r = getTouchRect();
            return r.contains(x, y);
        }

        public Point getCenterPos() {
            return new Point(x + width / 2, y + height / 2);
        }
    }

    /**
     * Returns the first point whose inset hit rect holds the touch, or null. Neighbouring rects
     * are separated by the insets, so at most one point can match.
     */
    TouchPoint hitTest(int x, int y) {
        for (TouchPoint p : touchPoints) {
            if (p.contains(x, y)) {
                return p;
            }
        }
        return null;
    }

    /**
     * A touch down selects no point by itself. It only clears the error display, so the first
     * point is picked up by the first move over it.
     */
    boolean onTouchDown(MotionEvent event) {
        if (showPasswordErrorMark) {
            showPasswordErrorMark = false;
            invalidate();
        }
        return true;
    }

    boolean onTouchMove(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        TouchPoint p = hitTest(x, y);
        // Already selected points are skipped, so crossing a point twice records it only once.
        if (p != null && !p.isSelected()) {
            p.setSelected(true);
            pointList.add(p);
            invalidate();
            return true;
        }
        return false;
    }

    boolean onTouchUp(MotionEvent event) {
        // Selection flags are cleared first. The id string is built from pointList, which is still
        // intact at this point.
        for (TouchPoint p : touchPoints) {
            p.setSelected(false);
        }

        if (touchMatrixEventListener != null) {
            StringBuilder sb = new StringBuilder();
            for (TouchPoint p : pointList) {
                sb.append(p.getId());
            }
            // If no point was entered, the listener receives an empty string.
            touchMatrixEventListener.onTouchFinished(TouchMatrixEventListener.ACTION_TOUCH_FINISH, sb.toString());
        }
        // The finished path is copied before pointList is cleared, so a later
        // showPasswordErrorMark can still draw it.
        oldPointList.clear();
        oldPointList.addAll(pointList);
        pointList.clear();
        invalidate();
        return true;
    }

}

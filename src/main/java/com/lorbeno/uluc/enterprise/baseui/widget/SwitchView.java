/*
 * Draws a pill-shaped toggle with a round knob, 50 by 30 dp by default, and turns taps into
 * requests rather than state changes. onTouchEvent sends a release to performClick. performClick
 * asks the listener to switch on or off depending on the current state. Only toggleSwitch, which
 * setOpened also calls, writes opened and redraws, so the listener must call it for the change to
 * show.
 */
package com.lorbeno.uluc.enterprise.baseui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawn on/off toggle. A tap does not flip the state by itself: it asks the listener
 * (toggleToOn / toggleToOff), and the listener applies the state through toggleSwitch. Without a
 * listener the tap flips the switch directly.
 */
public class SwitchView extends View {

    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * Track fill and border colours used while on; setColor replaces both.
     */
    private int colorPrimary = 0xFF53D769;
    private int colorPrimaryDark = 0xFF38AB4F;
    private int colorOff = 0xFFE3E3E3;
    /**
     * Written only by toggleSwitch, and only when the value differs, so repeating the same state
     * does not redraw.
     */
    private boolean opened;

    private OnStateChangedListener onStateChangedListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.onStateChangedListener = listener;
    }

    public OnStateChangedListener getOnStateChangedListener() {
        return onStateChangedListener;
    }

    /**
     * Track colour when on, and the darker colour of the track border when on.
     */
    public void setColor(int newColorPrimary, int newColorPrimaryDark) {
        this.colorPrimary = newColorPrimary;
        this.colorPrimaryDark = newColorPrimaryDark;
        invalidate();
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        toggleSwitch(opened);
    }

    /**
     * Sets the state without calling the listener.
     */
    public void toggleSwitch(boolean open) {
        if (this.opened != open) {
            this.opened = open;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize returns the default under wrap_content, the parent's size under an exact
        // spec, and the smaller of the two under at-most. At density 3 the default width is 150 px
        // plus padding.
        int w = resolveSize((int) (DEFAULT_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (DEFAULT_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // A match_parent width keeps the switch at its own size on the right of the given space.
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // The track never exceeds the default height, and its width keeps the 50:30 ratio. A 90 px
        // content height at density 3 gives height 90 and width min(available, 150).
        float height = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), DEFAULT_HEIGHT_DP * density);
        float width = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), height * DEFAULT_WIDTH_DP / DEFAULT_HEIGHT_DP);
        // Nothing is drawn when the padding leaves no room.
        if (width <= 0 || height <= 0) {
            return;
        }
        float right = getWidth() - getPaddingRight();
        // The track is anchored to the right padding edge, so any extra width stays empty on the
        // left.
        float left = right - width;
        // Centres the track vertically within the padded area.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2f;
        float radius = height / 2f;
        // One dp, but never thinner than one pixel.
        float stroke = Math.max(1f, density);

        // Track
        rect.set(left, top, right, top + height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? colorPrimary : colorOff);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(opened ? colorPrimaryDark : 0xFFCCCCCC);
        // Insetting by half the stroke keeps the border inside the filled shape instead of
        // straddling its edge.
        rect.inset(stroke / 2f, stroke / 2f);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Knob
        float knobRadius = radius - 2 * stroke;
        // The knob centre sits one track radius in from the active end. Its radius is two strokes
        // smaller, which leaves a ring of track colour around it.
        float cx = opened ? right - radius : left + radius;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x33000000);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Only the release counts as a click. Every event is consumed while enabled so the release
        // reaches this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Calling super keeps any OnClickListener and the accessibility click event working
        // alongside the state request.
        super.performClick();
        if (onStateChangedListener != null) {
            if (opened) {
                // The listener decides the outcome; if it never calls toggleSwitch, the switch
                // stays as drawn.
                onStateChangedListener.toggleToOff(this);
            } else {
                onStateChangedListener.toggleToOn(this);
            }
        } else {
            toggleSwitch(!opened);
        }
        return true;
    }
}

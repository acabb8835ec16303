/*
 * A horizontal audio seek bar that draws a track split by a circular thumb and converts between a
 * playback time and the thumb's x position. Callers set the length with setMaxTimeInMS and the
 * position with setCurrentTimeInMS, which moves the thumb. Touches move the thumb and convert x
 * back to a time through timeAt, then report it to a SeekBarListener. The thumb's centre stays
 * between thumbRadius and viewWidth - thumbRadius. viewWidth is known only after onSizeChanged.
 */
package com.tellavio.utility.instadownloader.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tellavio.utility.instadownloader.R;
import com.tellavio.utility.instadownloader.Styleables;

/**
 * Custom seek bar for audio
 */

public class AudioSeekBar extends View {
    private float thumbX, thumbY;
    private int thumbRadius;
    private Paint trackPaint, seekPaint;
    private int viewWidth;
    private long currentTime, maxTime;
    private float trackHeight, trackY;
    private SeekBarListener seekBarUpdateListener;

    public AudioSeekBar(Context context) {
        super(context);
        init(null);
    }

    public AudioSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AudioSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void updateThumbPosition() {
        if(viewWidth == 0) return;
        // Example: viewWidth 300, thumbRadius 14, 30000 of 60000 ms gives 272 * 0.5 + 14 = 150.
        thumbX = ((float)viewWidth - thumbRadius * 2) * ((float)currentTime / (float)maxTime) + thumbRadius;
    }

    // The time under x along the track, which runs between the thumb's two end positions
    private long timeAt(float x) {
        // Inverse of updateThumbPosition. With the same numbers, x 150 gives (136 / 272) * 60000 =
        // 30000.
        return (long) (((float) (x - thumbRadius) / (float) (viewWidth - (thumbRadius * 2))) * maxTime);
    }

    private void init(AttributeSet attrs) {
        // Sizes are given in dp and scaled to pixels. The radius is truncated to whole pixels.
        thumbRadius = (int) (7f * getResources().getDisplayMetrics().density);
        trackHeight = 2.5f * getResources().getDisplayMetrics().density;
        int seekColor = Color.BLUE, trackColor = Color.RED;
        // If an attribute is absent or reading the attributes throws, the colours stay blue and
        // red.
        try {
            TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.AudioSeekBar);
            seekColor = a.getColor(R.styleable.AudioSeekBar_seekBarTrackProgressColor, Color.BLUE);
            trackColor = a.getColor(R.styleable.AudioSeekBar_seekBarTrackColor, Color.RED);
            a.recycle();
        } catch (Exception e) {e.printStackTrace();}
        seekPaint = new Paint();
        seekPaint.setColor(seekColor);
        seekPaint.setAntiAlias(true);
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);
        // thumbY equals the radius, so the thumb is centred in the height that onMeasure sets.
        // trackY centres the track on it.
        thumbX = thumbRadius;
        thumbY = thumbRadius;
        trackY = thumbY - trackHeight/2.0f;
    }

    public long getCurrentTimeInMS() {
        return currentTime;
    }

    public long getMaxTimeInMS() {
        return maxTime;
    }

    public SeekBarListener getSeekBarUpdateListener() {
        return seekBarUpdateListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The progress part is drawn only after the thumb leaves its leftmost spot. Both parts
        // stop one radius short of the thumb, leaving a gap around it.
        if(thumbX > thumbRadius) {
            canvas.drawRect(thumbRadius / 2, trackY, thumbX - thumbRadius, trackY + trackHeight, seekPaint);
        }
        if(thumbX < viewWidth - thumbRadius) {
            canvas.drawRect(thumbX + thumbRadius, trackY, viewWidth - thumbRadius - (thumbRadius/2), trackY + trackHeight, trackPaint);
        }
        canvas.drawCircle(thumbX, thumbY, thumbRadius, seekPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(getMeasuredWidth() > 0) {
            // Height is forced to the thumb's diameter whatever heightMeasureSpec asked, but only
            // once a positive width is measured.
            setMeasuredDimension(getMeasuredWidth(), thumbRadius * 2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Nothing else sets viewWidth, so position mapping and touch handling depend on a layout
        // pass having run.
        viewWidth = w;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                // A touch outside the thumb's range is ignored, not clamped. currentTime changes
                // only when a listener is set.
                if (x > thumbRadius && x < viewWidth - thumbRadius) {
                    thumbX = x;
                    invalidate();
                    if (seekBarUpdateListener != null) {
                        seekBarUpdateListener.onStartTracking();
                        currentTime = timeAt(x);
                        seekBarUpdateListener.onProgressChanged(currentTime, maxTime);
                    }
                }
                break;
            }
            // onStopTracking fires even if the down touch fell outside the range and never started
            // tracking.
            case MotionEvent.ACTION_UP: {
                if(seekBarUpdateListener != null)
                    seekBarUpdateListener.onStopTracking();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                if (x > thumbRadius && x < viewWidth - thumbRadius) {
                    thumbX = x;
                    invalidate();
                    if(seekBarUpdateListener != null) {
                        currentTime = timeAt(x);
                        seekBarUpdateListener.onProgressChanged(currentTime, maxTime);
                    }
                }
            }
        }
        // Every event is consumed, so this view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    public void setCurrentTimeInMS(long currentTime) {
        this.currentTime = currentTime;
        updateThumbPosition();
        invalidate();
    }

    public void setMaxTimeInMS(long maxTimeInMS) {
        // The thumb is not repositioned here. Set this before setCurrentTimeInMS.
        this.maxTime = maxTimeInMS;
    }

    public void setSeekBarUpdateListener(SeekBarListener seekBarUpdateListener) {
        this.seekBarUpdateListener = seekBarUpdateListener;
    }

    public void setSeekColor(int color) {
        seekPaint.setColor(color);
        invalidate();
    }

    /**
     * During a drag, onStartTracking comes first, then onProgressChanged for each accepted
     * position, then onStopTracking.
     */
    public interface SeekBarListener {
        void onProgressChanged(long currentTime, long maxTime);
        void onStartTracking();
        void onStopTracking();
    }
}

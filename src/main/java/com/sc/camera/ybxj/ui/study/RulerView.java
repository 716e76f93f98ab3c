package com.sc.camera.ybxj.ui.study;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.sc.camera.ybxj.R;

public class RulerView extends SurfaceView implements SurfaceHolder.Callback {

    public boolean isDraggingX = false;
    public boolean isDraggingY = false;
    public float lastTouchX;
    public float lastTouchY;
    public float touchDistanceX;
    public float touchDistanceY;
    public float maxScrollX;
    public float maxScrollY;
    public int screenWidth;
    public int screenHeight;
    public float strokeWidth;
    public float textSize;
    public float radius;
    public int scaleIndexX;
    public int scaleIndexY;
    public float scrollX;
    public float scrollY;
    public float tickSpacingX;
    public float tickSpacingY;
    public float tickLength;
    public float tickScale;
    public float indicatorRadius;
    public Paint tickPaint;
    public Paint linePaint;
    public Paint textPaint;
    public SurfaceHolder holder;
    public Context context;

    /**
     * All constructors share the same setup, so the view behaves the same whether created in code
     * or inflated from layout.
     */
    public RulerView(Context context) {
        super(context);
        this.context = context;
        initMetrics(context);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initMetrics(context);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initMetrics(context);
    }

    /**
     * Initializes metrics related to the ruler's appearance and behavior based on the provided context.
     *
     * @param context The context used to obtain display metrics.
     */
    private void initMetrics(Context context) {
        // Retrieve display metrics from the context
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Initialize various metrics based on the device's display metrics and predefined values
        indicatorRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
        // One millimetre converted to pixels with the display's reported density, so tick spacing
        // is physical only if that density is accurate.
        tickSpacingX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, displayMetrics);
        tickSpacingY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, displayMetrics);
        tickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);

        // Half the text size doubles as the margin before tick 0 and the lower drag bound.
        radius = textSize / 2;
        // Layout uses the full display size rather than the view's own size, so the ruler fits
        // only when the view fills the display.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Obtain the SurfaceHolder and add a callback
        holder = getHolder();
        holder.addCallback(this);

        // Initialize paint objects for tick marks, lines, and text
        tickPaint = new Paint();
        tickPaint.setColor(getResources().getColor(R.color.colorAccent));

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.colorAccent));
        linePaint.setStrokeWidth(2);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.colorAccent));

        // Set initial scroll positions and indices
        scrollX = radius;
        scrollY = radius;
        scaleIndexX = 0;
        scaleIndexY = 0;
    }

    /**
     * Callback method for the SurfaceHolder, called when the surface is created.
     * It starts a new thread to draw the ruler in the background.
     *
     * @param holder The SurfaceHolder associated with the new surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Start a new thread to draw the ruler in the background
        new Thread() {
            // Drawing the first frame off the UI thread. Later frames are drawn from touch
            // handling on the UI thread.
            @Override
            public void run() {
                RulerView.drawInBackground(RulerView.this);
            }
        }.start();
    }

    /**
     * Callback method for the SurfaceHolder, called when the surface changes.
     * This method does nothing.
     *
     * @param holder The SurfaceHolder associated with the changed surface.
     * @param format The new pixel format of the surface.
     * @param width  The new width of the surface.
     * @param height The new height of the surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Callback method for the SurfaceHolder, called when the surface is destroyed.
     * This method does nothing.
     *
     * @param holder The SurfaceHolder associated with the destroyed surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Handles touch events for the RulerView.
     *
     * @param event The MotionEvent representing the touch event.
     * @return always true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so multi-touch pointer actions keep their pointer index and
        // fall to the default branch.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Start drag operations for both X and Y axes
                startDragX(event.getX(), event.getY());
                startDragY(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Move the ruler for both X and Y axes based on the touch coordinates
                moveX(event.getX(), event.getY());
                moveY(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // End drag operations for both X and Y axes
                endDragX(event.getX(), event.getY());
                endDragY(event.getX(), event.getY());
                break;
            default:
                // Do nothing for other actions
                break;
        }

        // Return true to indicate that the event was handled
        return true;
    }

    /**
     * Starts dragging the ruler along the X-axis based on the touch event.
     *
     * @param x The x-coordinate of the touch event.
     * @param y The y-coordinate of the touch event.
     */
    private void startDragX(float x, float y) {
        // Calculate the distance between the touch point and the current scroll position
        touchDistanceX = Math.abs(x - scrollX);

        // Check if the touch point is within a certain range to initiate dragging
        if (touchDistanceX <= radius * 2) {
            // Update the last touched X-coordinate
            lastTouchX = x;

            // Set the dragging flag to true
            isDraggingX = true;
        }
    }

    /**
     * Moves the ruler along the X-axis based on the touch event.
     *
     * @param x The x-coordinate of the touch event.
     * @param y The y-coordinate of the touch event.
     */
    private void moveX(float x, float y) {
        // Check if dragging is in progress along the X-axis
        if (isDraggingX) {
            // Calculate the distance moved since the last touch event
            float distance = x - lastTouchX;

            // Update the scroll position along the X-axis
            scrollX += distance;

            // Ensure the scroll position remains within valid bounds
            if (scrollX < radius) {
                scrollX = radius;
            } else if (scrollX > maxScrollX) {
                scrollX = maxScrollX;
            }

            // Calculate the scale index along the X-axis
            scaleIndexX = Math.round((scrollX - radius) / tickSpacingX);

            // Update the last touched X-coordinate
            lastTouchX = x;

            // Redraw the ruler to reflect the changes
            drawRuler();
        }
    }

    /**
     * Ends the dragging operation along the X-axis.
     *
     * @param x The x-coordinate of the end touch event.
     * @param y The y-coordinate of the end touch event.
     */
    private void endDragX(float x, float y) {
        // Set the dragging flag to false
        isDraggingX = false;

        // Reset the last touched X-coordinate
        lastTouchX = -1;

        // Redraw the ruler to finalize the changes
        drawRuler();
    }

    /**
     * Starts the dragging operation along the Y-axis.
     *
     * @param x The x-coordinate of the touch event.
     * @param y The y-coordinate of the touch event.
     */
    private void startDragY(float x, float y) {
        // Calculate the distance between the touch point and the current scroll position along the Y-axis
        touchDistanceY = Math.abs(y - scrollY);

        // Check if the touch point is within a certain range to initiate dragging along the Y-axis
        if (touchDistanceY <= radius * 2) {
            // Update the last touched Y-coordinate
            lastTouchY = y;

            // Set the dragging flag to true for the Y-axis
            isDraggingY = true;
        }
    }

    /**
     * Moves the ruler along the Y-axis.
     *
     * @param x The x-coordinate of the touch event.
     * @param y The y-coordinate of the touch event.
     */
    private void moveY(float x, float y) {
        // Check if dragging is in progress along the Y-axis
        if (isDraggingY) {
            // Calculate the distance moved since the last touch event
            float distance = y - lastTouchY;

            // Update the scroll position along the Y-axis
            scrollY += distance;

            // Ensure the scroll position remains within valid bounds along the Y-axis
            if (scrollY < radius) {
                scrollY = radius;
            } else if (scrollY > maxScrollY) {
                scrollY = maxScrollY;
            }

            // Calculate the scale index along the Y-axis
            scaleIndexY = Math.round((scrollY - radius) / tickSpacingY);

            // Update the last touched Y-coordinate
            lastTouchY = y;

            // Redraw the ruler to reflect the changes
            drawRuler();
        }
    }

    /**
     * Ends the dragging operation along the Y-axis.
     *
     * @param x The x-coordinate of the end touch event.
     * @param y The y-coordinate of the end touch event.
     */
    private void endDragY(float x, float y) {
        // Set the dragging flag to false for the Y-axis
        isDraggingY = false;

        // Reset the last touched Y-coordinate
        lastTouchY = -1;

        // Redraw the ruler to finalize the changes
        drawRuler();
    }

    /**
     * Draws the ruler on the canvas.
     */
    private void drawRuler() {
        Canvas canvas = null;
        try {
            // Obtain the canvas for drawing
            canvas = holder.lockCanvas();

            // Clear the canvas with a white background
            canvas.drawColor(Color.WHITE);

            // Draw ticks along the X-axis
            float xPosition = radius;
            int totalTicksX = 0;
            // Ticks stop one radius short of the right edge. Ticks are 1 mm apart, so tick n sits
            // n mm from tick 0.
            while (screenWidth - radius - xPosition > 0) {
                // tickScale is a shared field, so it is reset on every tick before any longer mark
                // is chosen.
                tickScale = 0.5f;
                // Every fifth tick is longer: odd multiples (5, 15, 25) are half-centimetre marks
                // and even multiples (0, 10, 20) are whole centimetres. All others keep half
                // length.
                if (totalTicksX % 5 == 0) {
                    if ((totalTicksX & 1) != 0) {
                        // Half-centimetre tick
                        tickScale = 0.75f;
                    } else {
                        // Full-centimetre tick with its label
                        tickScale = 1;
                        // Integer division turns the tick count into whole centimetres, so tick 20
                        // is labelled "2".
                        String text = String.valueOf(totalTicksX / 10);
                        Rect bounds = new Rect();
                        float textWidth = textPaint.measureText(text);

                        if (text.equals("0")) {
                            // Special handling for "0" text
                            textPaint.getTextBounds(text, 0, text.length(), bounds);
                            canvas.drawText(text, xPosition + 15, tickLength + textSize / 2 + bounds.height() - 80, textPaint);
                        } else {
                            textPaint.getTextBounds(text, 0, text.length(), bounds);
                            // The label is centred on its tick, with its baseline just below the
                            // full-length tick.
                            canvas.drawText(text, xPosition - textWidth / 2, tickLength + textSize / 2 + bounds.height(), textPaint);
                        }
                    }
                }
                RectF rect = new RectF();
                rect.left = xPosition - 1;
                rect.top = 0;
                rect.right = xPosition + 1;
                rect.bottom = tickLength * tickScale;
                // The first five ticks are not drawn
                if (totalTicksX >= 5) {
                    canvas.drawRect(rect, tickPaint);
                }
                xPosition += tickSpacingX;
                totalTicksX++;
            }

            // The last drawn tick becomes the drag limit, so moveX clamps against whatever the
            // most recent draw computed, not the current screen.
            maxScrollX = xPosition - tickSpacingX;

            // Draw ticks along the Y-axis
            float yPosition = radius;
            int totalTicksY = 0;
            // The vertical ruler stops 160 px earlier than the horizontal one does at its edge.
            while (screenHeight - radius - yPosition - 160 > 0) {
                tickScale = 0.5f;
                if (totalTicksY % 5 == 0) {
                    if ((totalTicksY & 1) != 0) {
                        // Half-centimetre tick
                        tickScale = 0.75f;
                    } else {
                        // Full-centimetre tick with its label
                        tickScale = 1;
                        String text = String.valueOf(totalTicksY / 10);
                        if (!text.equals("0")) {
                            Rect bounds = new Rect();
                            float textWidth = textPaint.measureText(text);
                            textPaint.getTextBounds(text, 0, text.length(), bounds);
                            // Vertical labels sit to the right of the ticks, and "0" is not
                            // labelled on this axis.
                            canvas.drawText(text, tickLength + textSize / 2, yPosition + textWidth / 2, textPaint);
                        }
                    }
                }
                // Each tick is a 2 px band around yPosition, extending rightward in proportion to
                // tickScale.
                RectF rect = new RectF();
                rect.left = 0;
                rect.top = yPosition + 1;
                rect.right = 0 + tickLength * tickScale;
                rect.bottom = yPosition - 1;
                // The first five ticks are not drawn
                if (totalTicksY >= 5) {
                    canvas.drawRect(rect, tickPaint);
                }
                yPosition += tickSpacingY;
                totalTicksY++;
            }

            // Same rule as maxScrollX: the vertical drag limit is the last tick drawn.
            maxScrollY = yPosition - tickSpacingY;

            // Draw indicators and cross lines
            drawIndicators(canvas);
        } catch (Exception e) {
            // Drawing failures are ignored
        } finally {
            if (canvas != null) {
                // Release the canvas after drawing
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Draws indicators and cross lines on the canvas.
     *
     * @param canvas The Canvas on which the indicators and lines will be drawn.
     */
    private void drawIndicators(Canvas canvas) {
        // Text for X and Y axis indicators
        String textX = String.valueOf(scaleIndexX / 10) + "." + String.valueOf(scaleIndexX % 10) + "cm";
        String textY = String.valueOf(scaleIndexY / 10) + "." + String.valueOf(scaleIndexY % 10) + "cm";

        Paint indicatorLinePaint = new Paint();
        indicatorLinePaint.setAntiAlias(true);
        indicatorLinePaint.setColor(getResources().getColor(R.color.colorAccent));
        // The vertical guide line ends above the bottom indicator circle.
        canvas.drawLine(scrollX, 0, scrollX, screenHeight - indicatorRadius * 2 - 170, linePaint);
        canvas.drawLine(0, scrollY, screenWidth - indicatorRadius * 2 - 30, scrollY, linePaint);

        // Paint for the background of the indicators
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.colorAccent));
        backgroundPaint.setAntiAlias(true); // Smooth edges
        backgroundPaint.setStyle(Paint.Style.FILL);

        // Text paint for the indicator labels
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);

        // Widths of both labels and bounds of the X label, used to center both labels
        float widthX = textPaint.measureText(textX);
        float widthY = textPaint.measureText(textY);
        Rect bounds = new Rect();
        textPaint.getTextBounds(textX, 0, textX.length(), bounds);

        // Draw the circular X-axis indicator near the bottom of the screen
        canvas.drawCircle(scrollX, screenHeight - indicatorRadius - 170, indicatorRadius, backgroundPaint);
        canvas.drawText(textX, scrollX - widthX / 2, screenHeight - indicatorRadius - 170 + bounds.height() / 2, textPaint);

        // Draw the circular Y-axis indicator on the right side of the screen
        canvas.drawCircle(screenWidth - indicatorRadius - 30, scrollY, indicatorRadius, backgroundPaint);
        // Draw Y-axis indicators
        canvas.drawText(textY, screenWidth - indicatorRadius - 30 - widthY / 2, scrollY + bounds.height() / 2, textPaint);
    }

    /**
     * Moves both indicators to the given position and redraws the ruler.
     */
    public void setScrollPosition(float x, float y) {
        // Unlike moveX and moveY, this does not clamp, so the index follows any value passed in,
        // including values below radius.
        scrollX = x;
        scrollY = y;

        // Calculate the position within the canvas
        scaleIndexX = Math.round((scrollX - radius) / tickSpacingX);
        scaleIndexY = Math.round((scrollY - radius) / tickSpacingY);

        drawRuler();
    }

    /**
     * Draws the ruler of the given view.
     */
    public static void drawInBackground(RulerView rulerView) {
        rulerView.drawRuler();
    }
}

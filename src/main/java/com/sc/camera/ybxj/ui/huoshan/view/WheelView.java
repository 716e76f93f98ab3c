package com.sc.camera.ybxj.ui.huoshan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sc.camera.ybxj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker over a short list of texts. One row shows above and one below the selected
 * row, which is the middle one; a fling or drag settles on the nearest row and reports it.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Rows shown above and below the selected one.
     */
    private static final int OFFSET = 1;

    private static final int ROW_HEIGHT_DP = 40;

    private static final long SETTLE_CHECK_MS = 50;

    private final LinearLayout rows;
    private final List<String> items = new ArrayList<>();
    private final int rowHeight;
    private int selectedIndex = 0;
    private int lastScrollY = -1;
    private OnWheelViewListener listener;

    /**
     * Runs until the scroll position stops changing, then snaps to the nearest row and reports it.
     */
    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, SETTLE_CHECK_MS);
                return;
            }
            int index = Math.round(y / (float) rowHeight);
            if (y != index * rowHeight) {
                smoothScrollTo(0, index * rowHeight);
                lastScrollY = -1;
                postDelayed(this, SETTLE_CHECK_MS);
                return;
            }
            select(index);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP,
                getResources().getDisplayMetrics());
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    /**
     * Replaces the rows; the first item becomes the selection, without a report.
     */
    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        rows.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            rows.addView(createRow(""));
        }
        for (String item : items) {
            rows.addView(createRow(item));
        }
        for (int i = 0; i < OFFSET; i++) {
            rows.addView(createRow(""));
        }
        selectedIndex = 0;
        scrollTo(0, 0);
        highlight(0);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    /**
     * Moves to the row at position and reports it; a position outside the list is ignored.
     */
    public void setSelection(final int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        selectedIndex = position;
        highlight(position);
        notifySelected();
        // Posted, because the rows have no height until the first layout.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * rowHeight);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(rowHeight * (OFFSET * 2 + 1),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        highlight(Math.round(t / (float) rowHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastScrollY = -1;
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, SETTLE_CHECK_MS);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(settleCheck);
        super.onDetachedFromWindow();
    }

    private void select(int index) {
        if (items.isEmpty()) {
            return;
        }
        index = Math.max(0, Math.min(index, items.size() - 1));
        highlight(index);
        if (index != selectedIndex) {
            selectedIndex = index;
            notifySelected();
        }
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight));
        row.setGravity(Gravity.CENTER);
        row.setSingleLine(true);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText(text);
        return row;
    }

    /**
     * The row at index (an item index) gets the dark colour, every other row the light one.
     */
    private void highlight(int index) {
        int dark = ContextCompat.getColor(getContext(), R.color.color333333);
        int light = ContextCompat.getColor(getContext(), R.color.color_BFBFBF);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i - OFFSET == index ? dark : light);
        }
    }
}

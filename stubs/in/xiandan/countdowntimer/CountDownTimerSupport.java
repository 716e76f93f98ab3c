// Stand-in for CountDownTimerSupport (in.xiandan.countdowntimer.CountDownTimerSupport): a real countdown on the main thread (Handler).
package in.xiandan.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * start() ticks at once with the whole time left, then every interval, and calls onFinish when the time is up.
 * start() while running starts over; stop() while running ends it with onCancel.
 */
public class CountDownTimerSupport {
    private final long millisInFuture;
    private final long interval;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private OnCountDownTimerListener listener;
    private long endTime;
    private boolean running;

    public CountDownTimerSupport(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        main.removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + millisInFuture;
        running = true;
        main.post(tick);
    }

    public void stop() {
        main.removeCallbacks(tick);
        if (running) {
            running = false;
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    private void tick() {
        long left = endTime - SystemClock.elapsedRealtime();
        if (left <= 0) {
            running = false;
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        if (listener != null) {
            listener.onTick(left);
        }
        main.postDelayed(tick, Math.min(interval, left));
    }
}

// Stand-in for CountDownTimerSupport's listener (in.xiandan.countdowntimer.OnCountDownTimerListener): tick, finish and cancel of a countdown.
package in.xiandan.countdowntimer;

public interface OnCountDownTimerListener {
    void onTick(long millisUntilFinished);

    void onFinish();

    void onCancel();
}

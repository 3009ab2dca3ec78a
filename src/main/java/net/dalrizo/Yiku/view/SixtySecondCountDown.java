/*
 * Counts down from the given total in 1000 ms steps. Each tick and the final completion are
 * forwarded to a SixtySecontCountDownImpl. The listener is called without a null check, so
 * setSixtySecontCountDown must precede start().
 */
package net.dalrizo.Yiku.view;

import android.os.CountDownTimer;

public class SixtySecondCountDown extends CountDownTimer {
    private SixtySecontCountDownImpl sixtySecontCountDown;

    public void setSixtySecontCountDown(SixtySecontCountDownImpl sixtySecontCountDown){
        this.sixtySecontCountDown = sixtySecontCountDown;
    }

    /**
     * countDown is in milliseconds; for example, 60000 gives about sixty ticks.
     */
    public SixtySecondCountDown(long countDown){
        super(countDown, 1000);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        sixtySecontCountDown.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        sixtySecontCountDown.onFinish();
    }
}

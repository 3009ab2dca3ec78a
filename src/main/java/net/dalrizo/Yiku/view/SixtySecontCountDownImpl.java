/*
 * The listener contract for SixtySecondCountDown's per-second ticks and its completion.
 */
package net.dalrizo.Yiku.view;

public interface SixtySecontCountDownImpl {

    void onTick(long millisUntilFinished);

    void onFinish();


}

/*
 * Background loop that sleeps five seconds and then posts a CounterTickTask to the activity's UI
 * thread, repeating until interrupted. The one-element counter array is shared with
 * SplashScreenActivity and with each tick task.
 */
package com.raldavex.yoclem.addnow;

import android.widget.TextView;

class LiveCounterThread extends Thread {
    final SplashScreenActivity activity;
    final int[] counter;
    final TextView liveCounter;

    LiveCounterThread(SplashScreenActivity splashScreenActivity, int[] counter, TextView liveCounter) {
        this.activity = splashScreenActivity;
        this.counter = counter;
        this.liveCounter = liveCounter;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                Thread.sleep(5000);
                // The view is only touched inside the posted task, since widgets must be changed
                // on the main thread.
                activity.runOnUiThread(new CounterTickTask(this));
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The catch cleared the flag; set it again so the loop ends.
                interrupt();
            }
        }
    }
}

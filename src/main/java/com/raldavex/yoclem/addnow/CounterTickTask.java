/*
 * Runs on the UI thread for each LiveCounterThread tick, moves the shared count up or down by a
 * random 0 to 99, then shows the new value.
 */
package com.raldavex.yoclem.addnow;

import java.util.Random;

class CounterTickTask implements Runnable {
    final LiveCounterThread thread;

    CounterTickTask(LiveCounterThread liveCounterThread) {
        this.thread = liveCounterThread;
    }

    @Override
    public void run() {
        int positiveOrNegative = new Random().nextBoolean() ? 1 : -1;
        int randomMax = new Random().nextInt(100);
        thread.counter[0] = thread.counter[0] + (randomMax * positiveOrNegative);
        thread.liveCounter.setText(String.valueOf(thread.counter[0]));
    }
}

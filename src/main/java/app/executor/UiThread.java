/*
 * Supplies the RxJava scheduler on Android's main thread, so use-case results reach views there.
 */
package app.executor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

/**
 * Delivers results on Android's main thread.
 */
public class UiThread implements PostExecutionThread {

    @Override
    public Scheduler getScheduler() {
        return AndroidSchedulers.mainThread();
    }
}

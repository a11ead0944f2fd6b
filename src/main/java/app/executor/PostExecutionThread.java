package app.executor;

import io.reactivex.rxjava3.core.Scheduler;

/**
 * The thread results are delivered on (use cases observe on getScheduler()).
 */
public interface PostExecutionThread {
    Scheduler getScheduler();
}

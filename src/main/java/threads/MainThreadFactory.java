package threads;

import app.executor.UiThread;

import dagger.internal.Factory;

/**
 * Dagger factory of the main-thread {@link UiThread} (AppComponent.mainThreadProvider); each get()
 * builds a new one.
 */
public final class MainThreadFactory implements Factory<UiThread> {

    @Override
    public UiThread get() {
        return new UiThread();
    }

    public static final class InstanceHolder {
        public static final MainThreadFactory INSTANCE = new MainThreadFactory();
    }
}

package clips;

import dagger.internal.Factory;

/**
 * Dagger factory of the build flavor {@link ClipProvider} (AppComponent.clipProvider).
 */
public final class ClipProviderFactory implements Factory<ClipProvider> {

    @Override
    public ClipProvider get() {
        return new ClipProvider();
    }

    public static final class InstanceHolder {
        public static final ClipProviderFactory INSTANCE = new ClipProviderFactory();
    }
}

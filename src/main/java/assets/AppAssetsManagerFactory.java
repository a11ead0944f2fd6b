package assets;

import com.code.app.view.main.utils.AppAssetsManager;

import dagger.internal.Factory;

/**
 * Dagger factory of {@link AppAssetsManager} (AppComponent.assetsProvider); the manager is a single
 * object.
 */
public final class AppAssetsManagerFactory implements Factory<AppAssetsManager> {

    @Override
    public AppAssetsManager get() {
        return AppAssetsManager.INSTANCE;
    }

    public static final class InstanceHolder {
        public static final AppAssetsManagerFactory INSTANCE = new AppAssetsManagerFactory();
    }
}

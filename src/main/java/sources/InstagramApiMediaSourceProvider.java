package sources;

import app.clips.InstagramApiMediaSource;

import com.code.data.datastore.PinterestService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory of the Pinterest media source {@link InstagramApiMediaSource} (AppComponent); each
 * get() builds a new one on the Pinterest service.
 */
public final class InstagramApiMediaSourceProvider implements Factory<InstagramApiMediaSource> {
    public final Provider<? extends PinterestService> pinterestService;

    public InstagramApiMediaSourceProvider(Provider<? extends PinterestService> pinterestService) {
        this.pinterestService = pinterestService;
    }

    @Override
    public InstagramApiMediaSource get() {
        return new InstagramApiMediaSource(pinterestService.get());
    }
}

package mappers;

import app.mapper.InstagramMediaMapper;

import dagger.internal.Factory;

/**
 * Dagger factory of {@link InstagramMediaMapper} (AppComponent.instagramMediaMapperProvider); the
 * mapper is a single object.
 */
public final class InstagramMediaMapperFactory implements Factory<InstagramMediaMapper> {

    @Override
    public InstagramMediaMapper get() {
        return InstagramMediaMapper.INSTANCE;
    }

    public static final class InstanceHolder {
        public static final InstagramMediaMapperFactory INSTANCE = new InstagramMediaMapperFactory();
    }
}

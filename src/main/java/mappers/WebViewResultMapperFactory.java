package mappers;

import app.mapper.WebViewResultMapper;

import dagger.internal.Factory;

/**
 * Dagger factory of {@link WebViewResultMapper} (AppComponent.webViewResultMapperProvider); the
 * mapper is a single object.
 */
public final class WebViewResultMapperFactory implements Factory<WebViewResultMapper> {

    @Override
    public WebViewResultMapper get() {
        return WebViewResultMapper.INSTANCE;
    }

    public static final class InstanceHolder {
        public static final WebViewResultMapperFactory INSTANCE = new WebViewResultMapperFactory();
    }
}

package mappers;

import android.content.SharedPreferences;

import app.clips.WebViewMediaSource;

import com.code.data.datastore.ScrapperFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory of two bindings of AppComponent: kind 0 the Pinterest pin mapper
 * {@link PreferenceMapper} from the shared preferences, any other kind the generic web view media
 * source {@link WebViewMediaSource} from the scrapper factory. Each get() builds a new one.
 */
public final class MapperFactory implements Factory<Object> {
    public final Provider<?> dependency;

    public final int kind;

    public MapperFactory(Provider<?> dependency, int kind) {
        this.dependency = dependency;
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0:
                return new PreferenceMapper((SharedPreferences) dependency.get());

            default:
                return new WebViewMediaSource((ScrapperFactory) dependency.get());
        }
    }
}

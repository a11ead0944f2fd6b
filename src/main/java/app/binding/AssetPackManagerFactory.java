/*
 * Builds a new n0_2 each time zza_3 is called, from the five objects stored at construction. Each
 * stored object is cast to bc.u_2. The config, storage and extractor objects are resolved at once
 * by calling their zza_3, while the two executor objects are passed through bc.t_2.a and handed
 * over in that wrapped form.
 */
package app.binding;

import com.google.android.play.core.assetpacks.n0_2;
import com.google.android.play.core.assetpacks.s1_2;
import com.google.android.play.core.assetpacks.u0_2;

public final class AssetPackManagerFactory implements bc.u_2 {
    public final Object config;
    public final Object primaryExecutor;
    public final Object secondaryExecutor;
    public final Object storage;
    public final Object extractor;

    public AssetPackManagerFactory(Object config, Object primaryExecutor, Object secondaryExecutor, Object storage,
            Object extractor) {
        this.config = config;
        this.primaryExecutor = primaryExecutor;
        this.secondaryExecutor = secondaryExecutor;
        this.storage = storage;
        this.extractor = extractor;
    }

    @Override
    public final Object zza_3() {
        // The casts run at call time, so a field of the wrong type throws ClassCastException here
        // rather than in the constructor.
        Object configValue = ((bc.u_2) this.config).zza_3();
        bc.r_2 primary = bc.t_2.a((bc.u_2) this.primaryExecutor);
        bc.r_2 secondary = bc.t_2.a((bc.u_2) this.secondaryExecutor);
        Object storageValue = ((bc.u_2) this.storage).zza_3();
        Object extractorValue = ((bc.u_2) this.extractor).zza_3();
        // Argument order matters: config, both wrapped executors, storage, then extractor.
        return new n0_2((com.google.android.play.core.assetpacks.y_2) configValue, primary, secondary,
                (u0_2) storageValue, (s1_2) extractorValue);
    }
}

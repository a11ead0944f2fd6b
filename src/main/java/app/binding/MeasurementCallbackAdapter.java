/*
 * Pairs a target with a String key. a(value) casts the target to zzg, calls its e with the key and
 * the value, and returns that same target.
 */
package app.binding;

import com.google.android.gms.internal.measurement.zzap;
import com.google.android.gms.internal.measurement.zzg;

public final class MeasurementCallbackAdapter implements com.google.android.gms.internal.measurement.g_2 {
    public Object target;
    public Object key;

    public MeasurementCallbackAdapter(Object target, Object key) {
        this.target = target;
        this.key = key;
    }

    @Override
    public final zzg a(zzap value) {
        ((zzg) this.target).e((String) this.key, value);
        return (zzg) this.target;
    }

    /**
     * After clear, a call to a throws NullPointerException because the target is null.
     */
    public final void clear() {
        this.target = null;
        this.key = null;
    }

    /**
     * Leaves both fields null, so they must be assigned before a is called.
     */
    public MeasurementCallbackAdapter() {}
}

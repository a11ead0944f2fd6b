/*
 * Captures the arguments for one of two deferred Chartboost calls. `run` passes them on to the
 * static helper that `kind` selects. Each public constructor fixes `kind`: 1 for the `v1_2$a` form
 * and 0 for the `Ad` form.
 */
package app.ads.chartboost

import android.content.Context
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.impl.`v1_2$a`
import kotlin.jvm.internal.u_2

// Runs one of two deferred Chartboost calls, chosen by [kind].
class ChartboostTask : Runnable {

    private val kind:Int; private val target:Any; private val owner:Any; private val location:String; private val extra:Any
    private constructor(knd: Int, tgt: Any, ownr: Any, loc: String, ext: Any){
        kind = knd; target = tgt; owner = ownr; location = loc; extra = ext
    }
    /**
     * The arguments are reordered: the Context becomes `owner`, the `Model.a_2` value becomes
     * `extra`, and the String becomes `location`.
     */
    constructor(e: `v1_2$a`, f: Context, g: com.chartboost.sdk.internal.Model.a_2, d: String)
            : this(1,e, f, d,g)
    constructor(e: Ad, f: com.chartboost.sdk.impl.a_2, d: String, g: u_2)
            : this(0,e, f, d,g)

    override fun run() {
        // Any `kind` other than 0 takes the second branch.
        when(kind){0->com.chartboost.sdk.impl.a_2.a(target as Ad,owner as com.chartboost.sdk.impl.a_2,location,extra as u_2);else->`v1_2$a`.a(target as `v1_2$a`,owner as Context,
            extra as com.chartboost.sdk.internal.Model.a_2,location)}
    }
}

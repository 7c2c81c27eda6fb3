/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting service's SDK, which no registry
 * serves: Builder(...).kits(...).debuggable(...).build() and Fabric.with(...) as MainApplication
 * calls them. It starts nothing and reports nowhere.
 */
package io.fabric.sdk.android

import android.content.Context

class Fabric private constructor() {
    class Builder(context: Context) {
        fun kits(vararg kits: Any) = this
        fun debuggable(debuggable: Boolean) = this
        fun build() = Fabric()
    }

    companion object {
        fun with(fabric: Fabric) = fabric
    }
}

/*
 * Sets up app-wide services once at process start, before any screen runs: vector resource
 * support, Hawk storage, the sale controller, a device UUID, and then crash reporting through
 * Fabric with the Crashlytics kit.
 */
package sollero.com.br.partnermobile

import sollero.com.br.partnermobile.utilities.DeviceUtils
import sollero.com.br.partnermobile.utilities.SaleController

import android.app.Application
import android.support.v7.app.AppCompatDelegate

import com.crashlytics.android.Crashlytics
import com.orhanobut.hawk.Hawk

import io.fabric.sdk.android.Fabric

class MainApplication: Application() {

    override fun onCreate() {
        super.onCreate()
        // Lets vector drawables be used from resources on older platform versions. It is set
        // before any view is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Hawk is built here, before the controller and device calls below.
        Hawk.init(this).build()
        SaleController.instance.init(this)
        DeviceUtils.instance.generateDeviceUuid(this)
        // The Fabric instance is built with debuggable(true) before Fabric.with registers it.
        val fabric = Fabric.Builder(this)
                .kits(Crashlytics())
                .debuggable(true)
                .build()
        Fabric.with(fabric)
    }

}

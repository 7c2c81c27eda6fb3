/*
 * Keeps one shared instance that derives a device id by hashing manufacturer, model and ANDROID_ID
 * and stores it in Hawk under "deviceUuid"; deviceUuid() reads it back and is null until a
 * generateDeviceUuid call has finished.
 */
package sollero.com.br.partnermobile.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import co.metalab.asyncawait.async

import com.jaredrummler.android.device.DeviceName
import com.orhanobut.hawk.Hawk

class DeviceUtils {

    companion object {
        val instance by lazy { Holder.instance }
    }

    fun deviceUuid(): String? {
        return Hawk.get("deviceUuid")
    }

    @SuppressLint("HardwareIds")
    fun generateDeviceUuid(context: Context) {

        async {
            val android_id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

            // The hashing runs in the background through await, and the store below happens only
            // after it returns.
            val pass = await { HashFactory.instance.encodePassword(DeviceName.getDeviceInfo(context).manufacturer + DeviceName.getDeviceInfo(context).model + android_id) }

            // Keeps only the first 12 characters: for a 40-character hash, dropLast removes 28.
            Hawk.put("deviceUuid", pass.dropLast(pass.length-12).toUpperCase())
        }
    }

    private object Holder {
        val instance = DeviceUtils()
    }
}

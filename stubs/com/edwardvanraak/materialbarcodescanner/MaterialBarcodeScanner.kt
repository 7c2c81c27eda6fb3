/*
 * Stand-in for MaterialBarcodeScanner (com.edwardvanraak.materialbarcodescanner), which no registry
 * serves and which needs a camera. The builder takes the settings BarcodeClickListener gives and
 * keeps none but the result listener. What stands in for the camera is MaterialBarcodeScanner.camera,
 * the text a run or a test puts in front of it: startScan() hands the listener a Barcode with that
 * text as rawValue, and hands on nothing while it is null.
 */
package com.edwardvanraak.materialbarcodescanner

import android.app.Activity

class Barcode(val rawValue: String)

class MaterialBarcodeScanner internal constructor(private val listener: ((Barcode) -> Unit)?) {
    companion object {
        var camera: String? = null
    }

    fun startScan() {
        camera?.let { listener?.invoke(Barcode(it)) }
    }
}

class MaterialBarcodeScannerBuilder {
    private var listener: ((Barcode) -> Unit)? = null

    fun withActivity(activity: Activity) = this
    fun withCenterTracker(tracker: Int, detectedTracker: Int) = this
    fun withEnableAutoFocus(enabled: Boolean) = this
    fun withBleepEnabled(enabled: Boolean) = this
    fun withBackfacingCamera() = this
    fun withResultListener(listener: (Barcode) -> Unit) = apply { this.listener = listener }
    fun build() = MaterialBarcodeScanner(listener)
}

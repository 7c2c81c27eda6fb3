/*
 * Starts a camera barcode scan from the product dialog once Dexter reports the camera permission
 * as granted. On a scan result the current dialog is dismissed and a new product dialog is opened
 * and shown for the scanned raw value. A denied permission does nothing.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import android.Manifest
import android.support.v7.app.AppCompatDialog
import android.view.View
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class BarcodeClickListener(private val productDialog: ProductDialog, private val dialog: AppCompatDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        Dexter.withActivity(productDialog.fragment.activity)
            .withPermission(Manifest.permission.CAMERA)
            .withListener(object: PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    // Closes the dialog before scanning starts; the scan result opens a fresh
                    // dialog rather than reusing this one.
                    dialog.cancel()

                    MaterialBarcodeScannerBuilder()
                        .withActivity(productDialog.fragment.activity!!)
                        .withCenterTracker(
                            R.drawable.ic_focus,
                            R.drawable.ic_focus_green
                        )
                        .withEnableAutoFocus(true)
                        .withBleepEnabled(true)
                        .withBackfacingCamera()
                        .withResultListener { barcode ->
                            dialog.dismiss()
                            productDialog.fragment.showProductDialog(productDialog.ctx, barcode.rawValue).show()
                        }
                        .build()
                        .startScan()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {}

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                    // Continues the request without showing any explanation first.
                    token?.continuePermissionRequest()
                }
            }).check()
    }
}

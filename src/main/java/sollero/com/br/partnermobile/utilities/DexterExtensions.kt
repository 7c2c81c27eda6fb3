/*
 * Wraps a Dexter single-permission check in one boolean callback, where granted gives true and
 * denied gives false; check() starts the request.
 */
package sollero.com.br.partnermobile.utilities

import com.karumi.dexter.DexterBuilder
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

fun DexterBuilder.Permission.askPermission(permission: String, result : (isGranted : Boolean) -> Unit){
    this.withPermission(permission).withListener(object : PermissionListener {
        override fun onPermissionGranted(response: PermissionGrantedResponse) {
            result(true)
        }

        override fun onPermissionDenied(response: PermissionDeniedResponse) {
            result(false)
        }

        // No rationale is shown; continuing the token lets the system prompt appear again, and its
        // answer arrives through the two callbacks above.
        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
            token.continuePermissionRequest()
        }

    }).check()
}

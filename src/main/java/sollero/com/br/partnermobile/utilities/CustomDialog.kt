/*
 * Inflates a layout into a full-width dialog, passes its content view and the dialog to a setup
 * callback, and locks the activity's orientation from show until cancel or dismiss, which also
 * call clearMemory; with a null activity the locking is skipped.
 */
package sollero.com.br.partnermobile.utilities

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.view.Window
import android.view.WindowManager

class CustomDialog(private val activity: FragmentActivity?,
                   private val layoutId: Int,
                   val result: (View, AppCompatDialog) -> Unit,
                   private val hasTitle: Boolean = false) : AppCompatDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {

        // The no-title feature has to be requested before super.onCreate and setContentView,
        // because Android refuses window features once content has been added.
        if(!hasTitle)
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        super.onCreate(savedInstanceState)

        setContentView(layoutId)
        val window = window
        val view = window!!.decorView.findViewById<View>(android.R.id.content)

        // Runs after setContentView so the callback can find the layout's views, and before the
        // size change below.
        result(view, this)

        val params = WindowManager.LayoutParams()
        // Copying the current attributes first means only the width and height change.
        params.copyFrom(window.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    override fun show() {
        super.show()
        activity?.lockOrientation()
    }

    override fun cancel() {
        super.cancel()
        clearMemory()
        activity?.unlockOrientation()
    }

    override fun dismiss() {
        super.dismiss()
        clearMemory()
        activity?.unlockOrientation()
    }
}

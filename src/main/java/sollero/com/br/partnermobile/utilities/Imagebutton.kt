/*
 * Extension functions switch an ImageButton's enabled state and tint it with a multiplied color
 * filter, using the accent color when enabled and grey when disabled.
 */
package sollero.com.br.partnermobile.utilities

import sollero.com.br.partnermobile.R
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.widget.ImageButton

fun ImageButton.enable() {
    isEnabled = true
    setColorFilter(
        ContextCompat.getColor(context, R.color.colorAccent),
        PorterDuff.Mode.MULTIPLY
    )
}

fun ImageButton.disable() {
    isEnabled = false
    setColorFilter(
        ContextCompat.getColor(context, R.color.grey_400),
        PorterDuff.Mode.MULTIPLY
    )
}

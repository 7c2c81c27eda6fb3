package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.utilities.SaleController

import android.text.Editable
import android.text.TextWatcher

/**
 * Saves the typed observation on the current sale at each change.
 */
class ObsTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        SaleController.instance.setObservation(s.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

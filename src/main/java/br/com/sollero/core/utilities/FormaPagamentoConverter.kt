/*
 * Maps a Forma to and from a single string for LoganSquare JSON fields.
 */
package br.com.sollero.core.utilities

import br.com.sollero.core.model.Forma
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter

class FormaPagamentoConverter : StringBasedTypeConverter<Forma>() {

    override fun convertToString(forma: Forma): String {
        return forma.toString()
    }

    override fun getFromString(text: String?): Forma {
        val forma = Forma()
        // The text becomes NForma, and a null text throws at the non-null assertion.
        forma.NForma = text!!
        return forma
    }
}

/*
 * Builds the body of the branch search dialog. invoke fills the RecyclerView with a FilialAdapter
 * over filialDAO's branches, when the dialog opens and on each search-button tap. Tapping a row
 * hands that Branch to result and dismisses the dialog.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.adapters.FilialAdapter

import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText

import br.com.sollero.core.extensions.initialize
import br.com.sollero.core.model.Branch

/**
 * The branch picker: lists the user's branches whose name holds the typed text and hands the tapped one to result.
 */
class SelectFilialSearch(private val fragment: DetailsFragment, private val result: (Branch) -> Unit) : (View, AppCompatDialog) -> Unit {
    override fun invoke(view: View, dialog: AppCompatDialog) {
        val list = view.findViewById<RecyclerView>(R.id.rview_search)
        list.initialize()
        // A null fragment.filiais lets every branch through. Otherwise only branches whose cEmpr
        // is in it pass, and then only those whose nEmpr contains the text, ignoring case.
        val show = {
            val filter = view.findViewById<EditText>(R.id.search_input).text.toString()
            val allowed = fragment.filiais
            list.adapter = FilialAdapter(fragment.filialDAO?.filiais.orEmpty().filter {
                (allowed == null || it.cEmpr in allowed) && it.nEmpr.contains(filter, true)
            }) {
                result(it)
                dialog.dismiss()
            }
        }
        view.findViewById<View>(R.id.btn_search).setOnClickListener { show() }
        show()
    }
}

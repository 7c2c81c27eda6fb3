/*
 * Keeps one in-progress sale as a single shared instance and writes it to the local database after
 * most edits. Callers must call init with a Context first, because until then every edit changes
 * memory only. Choosing a client, changing items or changing discount and surcharge rebuilds the
 * installments from the client's comma-separated day offsets. isValid checks the sale in a fixed
 * order and returns the first failing message, or null. finishSale saves with status "aguardando
 * envio", while every other save sets "pedido pendente".
 */
package sollero.com.br.partnermobile.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteConstraintException

import br.com.sollero.core.model.Client
import br.com.sollero.core.model.VendaItem

import com.velnevia.infrastructure.entities.Forma
import com.velnevia.infrastructure.entities.Venda
import com.velnevia.infrastructure.entities.VendaParcela
import com.velnevia.infrastructure.util.AppDatabase

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

class SaleController private constructor()
{

    /**
     * save does nothing while this is null.
     */
    private var context: Context? = null
    private var sale = Venda()

    fun init(context: Context){
        this.context = context
    }

    companion object {
        /**
         * The constructor is private, so this lazy delegate to the holder object is the only way
         * to get an instance.
         */
        val instance: SaleController by lazy { Controller.controller }
    }

    private object Controller {
        @SuppressLint("StaticFieldLeak")
        val controller = SaleController()
    }

    var forma = Forma()
    /**
     * Comma-separated day offsets, for example "30,60,90". An empty string means no automatic
     * installments.
     */
    private var Parc: String = ""

    /**
     * Only stores the value. Installments are neither rebuilt nor saved here.
     */
    fun setParc(Parc: String){
        this.Parc = Parc
    }

    fun setSale(sale: Venda){
        this.sale = sale
    }

    fun getSale(): Venda{
        return sale
    }

    fun clear() {
        sale = Venda()
    }

    /**
     * Unlike clear, this assigns a fresh Doc and also resets Parc.
     */
    fun newSale(){
        sale = Venda()
        sale.Doc = generateUuid()
        Parc = ""
    }

    fun setParcelas(parcelas: List<VendaParcela>){
        sale.Parcelas = parcelas.toMutableList()
        save()
    }

    fun removeParcela(vendaParcela: VendaParcela){
        sale.Parcelas.remove(vendaParcela)
        save()
    }

    /**
     * Unlike setParcelas and removeParcela, this does not save.
     */
    fun addParcelas(vararg vendaParcela: VendaParcela){
        sale.Parcelas.addAll(vendaParcela)
    }

    fun finishSale(CVend: Int, CUsuario: Int){
        sale.CVend = CVend
        sale.CUsuario = CUsuario
        save("aguardando envio")
    }

    fun selectClient(client: Client){
        sale.CCliFor = client.CCliFor
        sale.NCliFor = client.NCliFor
        sale.End = client.Logradouro + ", " + client.Numero + " - " + client.Complemento
        sale.Bair = client.Bair
        sale.Cid = client.Cid
        sale.UF = client.UF
        sale.CEP = client.CEP
        sale.Fone1 = client.Fone1
        sale.Email = client.Email
        sale.Celu = client.Celu
        sale.CPF = client.CpfCnpj
        sale.RG = client.RG
        // Parc must be set before generateClientParc, which reads it.
        this.Parc = client.Parc
        generateClientParc()
        save()
    }

    // Splits the total into the client's installment days; the last one takes the remainder
    private fun generateClientParc(){
        val parcelas = getClientParc()

        if(parcelas.count() > 0){
            // marcador starts at the total and drops by parcela after each installment, so the
            // last one gets the remainder. For a total of 100 with three offsets, if parcela comes
            // out as 33.33, the last installment is 100 - 66.66 = 33.34.
            val parcela = BigDecimal(getTotal() / parcelas.count()).formatDouble()
            var marcador = getTotal()
            sale.Parcelas.clear()

            for (index in 1..parcelas.count()){
                val calendar = Calendar.getInstance()
                // Each due date is today plus that offset in days, taken at the moment of the
                // call.
                calendar.add(Calendar.DAY_OF_MONTH, parcelas[index - 1])

                if (index == parcelas.count()) {
                    sale.Parcelas.add(VendaParcela(0, calendar.time, marcador, "CARTEIRA"))
                } else {
                    sale.Parcelas.add(VendaParcela(0, calendar.time, parcela, "CARTEIRA"))
                }

                marcador -= parcela
            }
        }
        else{
            sale.Parcelas.clear()
        }
    }

    val totalParcelado: Double
        get() = sale.Parcelas.sumByDouble { it.Valor }

    fun selectFilial(CFil: Int){
        sale.CFil = CFil
        save()
    }

    fun selectCoi(CCoi: Int){
        sale.CCoi = CCoi
        save()
    }

    fun setObservation(observation: String){
        sale.Obs = observation
        save()
    }

    fun setItem(item: VendaItem, callback: (index: Int) -> Unit){
        // Items merge by cProd. The callback gets the existing position, or -1 when the item was
        // appended.
        val index =  sale.Produtos.indexOfFirst { itemVenda -> itemVenda.cProd == item.cProd }

        if(index >= 0){
            sale.Produtos[index].quant += item.quant
            sale.Produtos[index].vTot += item.vTot
        }
        else{
            sale.Produtos.add(item)
        }

        generateClientParc()
        save()
        callback(index)
    }

    fun addItem(item: VendaItem, callback: (index: Int) -> Unit) {
        sale.Produtos.add(item)
        generateClientParc()
        save()
        // indexOf returns the first element equal to item.
        callback( sale.Produtos.indexOf(item))
    }

    fun getRemainingValue() :Double {
        // The difference is rounded to cents HALF_UP. Adding 0 turns a -0.0 result into 0.0.
        val res =  getTotal() - totalParcelado
        val value = BigDecimal(res).setScale(2, RoundingMode.HALF_UP)
        return value.toDouble() + 0
    }

    fun setNCliFor(NCliFor: String){
        sale.NCliFor = NCliFor
        save()
    }

    fun setDescAcresc(desc: Double, acresc: Double){
        sale.Desc = desc
        sale.Acresc = acresc

        generateClientParc()
        save()
    }

    fun removeItem(item: VendaItem){
        sale.Produtos.remove(item)
        // With no products left, the installments are cleared rather than rebuilt from a zero
        // total.
        if(sale.Produtos.isEmpty()){
            limparParcelas()
        }
        else{
            generateClientParc()
        }
        save()
    }

    fun getSubTotal(): Double {
        val value = sale.Produtos.sumByDouble { it.vTot }
        // The unrounded sum is written to SubTot as a side effect, so every getTotal call
        // refreshes it.
        sale.SubTot = value
        return BigDecimal(value).formatDouble()
    }

    fun setVDoc(VDoc: Double){
        sale.VDoc = VDoc
        save()
    }

    fun getTotal(): Double{
        return getSubTotal() + sale.Acresc - sale.Desc
    }

    fun limparParcelas(){
        sale.Parcelas.clear()
        save()
    }

    private fun getClientParc(): MutableList<Int>{

        val parcelas = mutableListOf<Int>()

        if(this.Parc.count() > 0){
            this.Parc.split(",").forEach {
                // toInt throws NumberFormatException for any piece that is not a plain integer,
                // such as " 60" with a leading space.
                parcelas.add(it.toInt())
            }
        }

        return parcelas
    }

    /**
     * Tries an insert first and, if the row already exists (constraint violation), updates it
     * instead. Nothing is stored until init has supplied a context.
     */
    private fun save(status: String? = null) {
        this.context?.let { it ->
            val database = AppDatabase.getInstance(it).vendaDAO()
            // The status is applied before the write, so even an update overwrites the stored
            // status.
            sale.Status = status ?: "pedido pendente"
            try {
                // An insert that hits a constraint falls back to update. Any other exception is
                // printed and swallowed.
                database.insert(sale)
            } catch (e: SQLiteConstraintException) {
                database.update(sale)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun isVendaAPrazo(formas: MutableList<Forma>): Boolean {
        // first() throws on an empty list. isValid only reaches this call after the installment
        // list has been checked as non-empty.
        val codFormaPagamento = sale.Parcelas.first().Forma

        // If no Forma matches the installment's Forma, the result is null and the check is false.
        return formas.firstOrNull { formaPagamento ->
            formaPagamento.NForma == codFormaPagamento
        }?.TVD == "AP"
    }

    fun isValid(formas: MutableList<Forma>): String? {
        var message: String? = null

        val remainingValue = this.getRemainingValue()

        // This branch comes first. When the sale is not editable and Doc lacks "MB", the stored
        // Mensagem is returned, even if it is null.
        if(!sale.Editar && !sale.Doc.contains("MB")) {
            message = sale.Mensagem
        }
        else if(sale.CCoi == 0) {
            message = "Selecione um COI para finalizar a venda"
        }
        else if(sale.CFil == 0){
            message = "Selecione uma filial para finalizar a venda"
        }
        else if(sale.CCliFor == 0){
            message = "Selecione um cliente para finalizar a venda"
        }
        else if(sale.Produtos.isEmpty()){
            message = "Você precisa adicionar itens na venda para finalizá-la"
        }
        else if(sale.Parcelas.isEmpty()){
            message = "Você precisa fazer o parcelamento para finalizar a venda"
        }
        else if(sale.VDoc == 0.0){
            message = "Valor do documento zerado, verifique os dados da venda"
        }
        else if(remainingValue < 0 || remainingValue > 0){
            message = "Valor total do parcelamento está diferente do valor da venda"
        }
        else if(sale.Lock && isVendaAPrazo(formas)){
            message = "Cliente bloqueado não pode realizar venda a prazo"
        }

        return message
    }
}

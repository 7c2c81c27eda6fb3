package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.bluelinelabs.logansquare.LoganSquare
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.util.ArrayList

/**
 * Field names must match the JSON keys exactly, including case.
 */
class `Sale$$JsonObjectMapper` : JsonMapper<Sale>() {
    override fun parse(jp: JsonParser): Sale? {
        val instance = Sale()
        // On a fresh parser no token is current yet, so it moves to the first one.
        if (jp.currentToken == null) {
            jp.nextToken()
        }
        // Anything but an object, such as JSON null, is skipped and yields null instead of a Sale.
        if (jp.currentToken != JsonToken.START_OBJECT) {
            jp.skipChildren()
            return null
        }
        // Each pass reads the key, moves to its value and lets parseField read it. skipChildren
        // then passes over any nested value left unread, so the loop resumes at the next key.
        // Unknown keys are skipped whole.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            val fieldName = jp.currentName
            jp.nextToken()
            parseField(instance, fieldName, jp)
            jp.skipChildren()
        }
        return instance
    }

    override fun parseField(instance: Sale?, fieldName: String?, jp: JsonParser) {
        if ("Acresc" == fieldName) {
            // Jackson's valueAsDouble yields 0.0 for values it cannot convert.
            instance!!.Acresc = jp.valueAsDouble
        } else if ("Bair" == fieldName) {
            instance!!.Bair = jp.getValueAsString(null)
        } else if ("CCliFor" == fieldName) {
            instance!!.CCliFor = jp.valueAsInt
        } else if ("CCoi" == fieldName) {
            instance!!.CCoi = jp.valueAsInt
        } else if ("CEP" == fieldName) {
            instance!!.CEP = jp.getValueAsString(null)
        } else if ("CFil" == fieldName) {
            instance!!.CFil = jp.valueAsInt
        } else if ("CPF" == fieldName) {
            instance!!.CPF = jp.getValueAsString(null)
        } else if ("CUsuario" == fieldName) {
            instance!!.CUsuario = jp.valueAsInt
        } else if ("CVend" == fieldName) {
            instance!!.CVend = jp.valueAsInt
        } else if ("Celu" == fieldName) {
            instance!!.Celu = jp.getValueAsString(null)
        } else if ("Cid" == fieldName) {
            instance!!.Cid = jp.getValueAsString(null)
        } else if ("DEmis" == fieldName) {
            instance!!.DEmis = jp.getValueAsString(null)
        } else if ("Desc" == fieldName) {
            instance!!.Desc = jp.valueAsDouble
        } else if ("Doc" == fieldName) {
            instance!!.Doc = jp.getValueAsString(null)
        } else if ("Editar" == fieldName) {
            instance!!.Editar = jp.valueAsBoolean
        } else if ("Email" == fieldName) {
            instance!!.Email = jp.getValueAsString(null)
        } else if ("End" == fieldName) {
            instance!!.End = jp.getValueAsString(null)
        } else if ("EnviarEmail" == fieldName) {
            instance!!.EnviarEmail = jp.valueAsBoolean
        } else if ("Fone1" == fieldName) {
            instance!!.Fone1 = jp.getValueAsString(null)
        } else if ("IDMobile" == fieldName) {
            instance!!.IDMobile = jp.getValueAsString(null)
        } else if ("Lock" == fieldName) {
            instance!!.Lock = jp.valueAsBoolean
        } else if ("Mensagem" == fieldName) {
            instance!!.Mensagem = jp.getValueAsString(null)
        } else if ("NCliFor" == fieldName) {
            instance!!.NCliFor = jp.getValueAsString(null)
        } else if ("Obs" == fieldName) {
            instance!!.Obs = jp.getValueAsString(null)
        } else if ("Parcelas" == fieldName) {
            // The loop advances to each element's opening token before the item mapper parses it.
            if (jp.currentToken == JsonToken.START_ARRAY) {
                val collection_instance: MutableList<SaleInstallment> = ArrayList()
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    val mapped = BR_COM_SOLLERO_CORE_MODEL_SALEINSTALLMENT__JSONOBJECTMAPPER.parse(jp)
                    collection_instance.add(mapped)
                }
                instance!!.Parcelas = collection_instance
            } else {
                instance!!.Parcelas = null!!
            }
        } else if ("Produtos" == fieldName) {
            if (jp.currentToken == JsonToken.START_ARRAY) {
                val collection_instance: MutableList<SaleItem> = ArrayList()
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    val mapped = BR_COM_SOLLERO_CORE_MODEL_SALEITEM__JSONOBJECTMAPPER.parse(jp)
                    collection_instance.add(mapped)
                }
                instance!!.Produtos = collection_instance
            } else {
                instance!!.Produtos = null!!
            }
        } else if ("RG" == fieldName) {
            instance!!.RG = jp.getValueAsString(null)
        } else if ("SubTot" == fieldName) {
            instance!!.SubTot = jp.valueAsDouble
        } else if ("UF" == fieldName) {
            instance!!.UF = jp.getValueAsString(null)
        } else if ("VDoc" == fieldName) {
            instance!!.VDoc = jp.valueAsDouble
        }
    }

    /**
     * With writeStartAndEnd false, only the fields are written, so a caller can embed them in an
     * object it already opened. Keys are written in alphabetical order.
     */
    override fun serialize(
            `object`: Sale?,
            jgen: JsonGenerator,
            writeStartAndEnd: Boolean
    ) {
        if (writeStartAndEnd) {
            jgen.writeStartObject()
        }
        // Numbers and booleans are always written; strings and lists only when non-null.
        jgen.writeNumberField("Acresc", `object`!!.Acresc)
        if (`object`.Bair != null) {
            jgen.writeStringField("Bair", `object`.Bair)
        }
        jgen.writeNumberField("CCliFor", `object`.CCliFor)
        jgen.writeNumberField("CCoi", `object`.CCoi)
        if (`object`.CEP != null) {
            jgen.writeStringField("CEP", `object`.CEP)
        }
        jgen.writeNumberField("CFil", `object`.CFil)
        if (`object`.CPF != null) {
            jgen.writeStringField("CPF", `object`.CPF)
        }
        jgen.writeNumberField("CUsuario", `object`.CUsuario)
        jgen.writeNumberField("CVend", `object`.CVend)
        if (`object`.Celu != null) {
            jgen.writeStringField("Celu", `object`.Celu)
        }
        if (`object`.Cid != null) {
            jgen.writeStringField("Cid", `object`.Cid)
        }
        if (`object`.DEmis != null) {
            jgen.writeStringField("DEmis", `object`.DEmis)
        }
        jgen.writeNumberField("Desc", `object`.Desc)
        if (`object`.Doc != null) {
            jgen.writeStringField("Doc", `object`.Doc)
        }
        jgen.writeBooleanField("Editar", `object`.Editar)
        if (`object`.Email != null) {
            jgen.writeStringField("Email", `object`.Email)
        }
        if (`object`.End != null) {
            jgen.writeStringField("End", `object`.End)
        }
        jgen.writeBooleanField("EnviarEmail", `object`.EnviarEmail)
        if (`object`.Fone1 != null) {
            jgen.writeStringField("Fone1", `object`.Fone1)
        }
        if (`object`.IDMobile != null) {
            jgen.writeStringField("IDMobile", `object`.IDMobile)
        }
        jgen.writeBooleanField("Lock", `object`.Lock)
        if (`object`.Mensagem != null) {
            jgen.writeStringField("Mensagem", `object`.Mensagem)
        }
        if (`object`.NCliFor != null) {
            jgen.writeStringField("NCliFor", `object`.NCliFor)
        }
        if (`object`.Obs != null) {
            jgen.writeStringField("Obs", `object`.Obs)
        }
        val collection_Parcelas: List<SaleInstallment>? = `object`.Parcelas
        if (collection_Parcelas != null) {
            jgen.writeFieldName("Parcelas")
            jgen.writeStartArray()
            // Null entries are skipped, so the written array can be shorter than the list.
            for (Parcelas_item in collection_Parcelas) {
                if (Parcelas_item != null) {
                    BR_COM_SOLLERO_CORE_MODEL_SALEINSTALLMENT__JSONOBJECTMAPPER.serialize(Parcelas_item, jgen, true)
                }
            }
            jgen.writeEndArray()
        }
        val collection_Produtos: List<SaleItem>? = `object`.Produtos
        if (collection_Produtos != null) {
            jgen.writeFieldName("Produtos")
            jgen.writeStartArray()
            for (Produtos_item in collection_Produtos) {
                if (Produtos_item != null) {
                    BR_COM_SOLLERO_CORE_MODEL_SALEITEM__JSONOBJECTMAPPER.serialize(Produtos_item, jgen, true)
                }
            }
            jgen.writeEndArray()
        }
        if (`object`.RG != null) {
            jgen.writeStringField("RG", `object`.RG)
        }
        // Written as stored; it is only refreshed when getSubTotal runs, so call a total method
        // first for a current value.
        jgen.writeNumberField("SubTot", `object`.SubTot)
        if (`object`.UF != null) {
            jgen.writeStringField("UF", `object`.UF)
        }
        // Written as stored; nothing in Sale computes VDoc.
        jgen.writeNumberField("VDoc", `object`.VDoc)
        if (writeStartAndEnd) {
            jgen.writeEndObject()
        }
    }

    /**
     * Nested mappers are looked up once, when the companion initializes.
     */
    companion object {
        private val BR_COM_SOLLERO_CORE_MODEL_SALEITEM__JSONOBJECTMAPPER: JsonMapper<SaleItem> = LoganSquare.mapperFor<SaleItem>(SaleItem::class.java)
        private val BR_COM_SOLLERO_CORE_MODEL_SALEINSTALLMENT__JSONOBJECTMAPPER: JsonMapper<SaleInstallment> = LoganSquare.mapperFor(SaleInstallment::class.java)
    }
}

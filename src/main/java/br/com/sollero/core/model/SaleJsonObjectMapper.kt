/*
 * Converts Sale to and from JSON with Jackson streaming calls, using capitalized key names such as
 * "CCliFor" and "VDoc". parse checks for an object, then feeds each key and its value to
 * parseField, which sets the matching property. The nested Produtos and Parcelas arrays are
 * delegated element by element to the mappers of SaleItem and SaleInstallment, which LoganSquare
 * looks up once in the companion object. serialize writes the annotated fields in alphabetical key
 * order, including both lists.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.bluelinelabs.logansquare.LoganSquare
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.util.ArrayList

class `Sale$$JsonObjectMapper` : JsonMapper<Sale>() {
    override fun parse(jp: JsonParser): Sale? {
        val instance = Sale()
        // Advances a parser that has not started yet, so parsing works both at the top level and
        // when called on a nested value.
        if (jp.currentToken == null) {
            jp.nextToken()
        }
        // Input that is not an object is skipped and gives null, so the caller never receives a
        // half-built Sale.
        if (jp.currentToken != JsonToken.START_OBJECT) {
            jp.skipChildren()
            return null
        }
        // Each pass reads a key, moves to its value and lets parseField consume it. skipChildren
        // then steps over any nested structure that parseField did not read.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            val fieldName = jp.currentName
            jp.nextToken()
            parseField(instance, fieldName, jp)
            jp.skipChildren()
        }
        return instance
    }

    /**
     * Keys are compared exactly, so "Cpf" would not match "CPF". Unmatched keys are ignored, and
     * missing keys keep the defaults set in Sale.
     */
    override fun parseField(instance: Sale?, fieldName: String?, jp: JsonParser) {
        if ("Acresc" == fieldName) {
            instance!!.acresc = jp.valueAsDouble
        } else if ("Bair" == fieldName) {
            // Passing "" as the default turns a JSON null or missing text into an empty string, so
            // these String properties never receive null.
            instance!!.bair = jp.getValueAsString("")
        } else if ("CCliFor" == fieldName) {
            instance!!.cCliFor = jp.valueAsInt
        } else if ("CCoi" == fieldName) {
            instance!!.cCoi = jp.valueAsInt
        } else if ("CEP" == fieldName) {
            instance!!.cep = jp.getValueAsString("")
        } else if ("CFil" == fieldName) {
            instance!!.cFil = jp.valueAsInt
        } else if ("CPF" == fieldName) {
            instance!!.cpf = jp.getValueAsString("")
        } else if ("CUsuario" == fieldName) {
            instance!!.cUsuario = jp.valueAsInt
        } else if ("CVend" == fieldName) {
            instance!!.cVend = jp.valueAsInt
        } else if ("Celu" == fieldName) {
            instance!!.celu = jp.getValueAsString("")
        } else if ("Cid" == fieldName) {
            instance!!.cid = jp.getValueAsString("")
        } else if ("DEmis" == fieldName) {
            instance!!.dEmis = jp.getValueAsString("")
        } else if ("Desc" == fieldName) {
            instance!!.desc = jp.valueAsDouble
        } else if ("Doc" == fieldName) {
            // Doc alone defaults to null, because doc is nullable and isValid treats a null doc as
            // editable.
            instance!!.doc = jp.getValueAsString(null)
        } else if ("Editar" == fieldName) {
            instance!!.editar = jp.valueAsBoolean
        } else if ("Email" == fieldName) {
            instance!!.email = jp.getValueAsString("")
        } else if ("End" == fieldName) {
            instance!!.end = jp.getValueAsString("")
        } else if ("EnviarEmail" == fieldName) {
            instance!!.enviarEmail = jp.valueAsBoolean
        } else if ("Fone1" == fieldName) {
            instance!!.fone1 = jp.getValueAsString("")
        } else if ("IDMobile" == fieldName) {
            instance!!.idMobile = jp.getValueAsString("")
        } else if ("Lock" == fieldName) {
            instance!!.lock = jp.valueAsBoolean
        } else if ("Mensagem" == fieldName) {
            instance!!.mensagem = jp.getValueAsString("")
        } else if ("NCliFor" == fieldName) {
            instance!!.nCliFor = jp.getValueAsString("")
        } else if ("Obs" == fieldName) {
            instance!!.obs = jp.getValueAsString("")
        } else if ("Parcelas" == fieldName) {
            // The parser sits on the array's opening token here. Each nextToken in the loop moves
            // to the next element, which the installment mapper then reads as a whole object.
            if (jp.currentToken == JsonToken.START_ARRAY) {
                val collection_instance: MutableList<SaleInstallment> = ArrayList()
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    val mapped = BR_COM_SOLLERO_CORE_MODEL_SALEINSTALLMENT__JSONOBJECTMAPPER.parse(jp)
                    collection_instance.add(mapped)
                }
                instance!!.parcelas = collection_instance
            } else {
                // A JSON null or other non-array value replaces the list with an empty one instead
                // of keeping the earlier contents.
                instance!!.parcelas = ArrayList()
            }
        } else if ("Produtos" == fieldName) {
            if (jp.currentToken == JsonToken.START_ARRAY) {
                val collection_instance: MutableList<SaleItem> = ArrayList()
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    val mapped = BR_COM_SOLLERO_CORE_MODEL_SALEITEM__JSONOBJECTMAPPER.parse(jp)
                    collection_instance.add(mapped)
                }
                instance!!.produtos = collection_instance
            } else {
                // Same rule for items: any non-array value leaves produtos empty.
                instance!!.produtos = ArrayList()
            }
        } else if ("RG" == fieldName) {
            instance!!.rg = jp.getValueAsString("")
        } else if ("SubTot" == fieldName) {
            instance!!.subTot = jp.valueAsDouble
        } else if ("UF" == fieldName) {
            instance!!.uf = jp.getValueAsString("")
        } else if ("VDoc" == fieldName) {
            instance!!.vDoc = jp.valueAsDouble
        }
    }

    /**
     * With writeStartAndEnd false, only the fields are emitted, so the caller must already have
     * opened an object. A null sale throws at the first field access.
     */
    override fun serialize(
            `object`: Sale?,
            jgen: JsonGenerator,
            writeStartAndEnd: Boolean
    ) {
        if (writeStartAndEnd) {
            jgen.writeStartObject()
        }
        // Numbers and booleans are always written, even when they are zero or false, so the
        // receiver gets every numeric key.
        jgen.writeNumberField("Acresc", `object`!!.acresc)
        if (`object`.bair != null) {
            jgen.writeStringField("Bair", `object`.bair)
        }
        jgen.writeNumberField("CCliFor", `object`.cCliFor)
        jgen.writeNumberField("CCoi", `object`.cCoi)
        if (`object`.cep != null) {
            jgen.writeStringField("CEP", `object`.cep)
        }
        jgen.writeNumberField("CFil", `object`.cFil)
        if (`object`.cpf != null) {
            jgen.writeStringField("CPF", `object`.cpf)
        }
        jgen.writeNumberField("CUsuario", `object`.cUsuario)
        jgen.writeNumberField("CVend", `object`.cVend)
        if (`object`.celu != null) {
            jgen.writeStringField("Celu", `object`.celu)
        }
        if (`object`.cid != null) {
            jgen.writeStringField("Cid", `object`.cid)
        }
        if (`object`.dEmis != null) {
            jgen.writeStringField("DEmis", `object`.dEmis)
        }
        jgen.writeNumberField("Desc", `object`.desc)
        // Doc is left out entirely when null rather than written as a JSON null, which parseField
        // reads back as null again.
        if (`object`.doc != null) {
            jgen.writeStringField("Doc", `object`.doc)
        }
        jgen.writeBooleanField("Editar", `object`.editar)
        if (`object`.email != null) {
            jgen.writeStringField("Email", `object`.email)
        }
        if (`object`.end != null) {
            jgen.writeStringField("End", `object`.end)
        }
        jgen.writeBooleanField("EnviarEmail", `object`.enviarEmail)
        if (`object`.fone1 != null) {
            jgen.writeStringField("Fone1", `object`.fone1)
        }
        if (`object`.idMobile != null) {
            jgen.writeStringField("IDMobile", `object`.idMobile)
        }
        jgen.writeBooleanField("Lock", `object`.lock)
        if (`object`.mensagem != null) {
            jgen.writeStringField("Mensagem", `object`.mensagem)
        }
        if (`object`.nCliFor != null) {
            jgen.writeStringField("NCliFor", `object`.nCliFor)
        }
        if (`object`.obs != null) {
            jgen.writeStringField("Obs", `object`.obs)
        }
        // Both lists are always written, even when empty, as an array of full objects built by the
        // element mappers with their own braces.
        val collection_Parcelas: List<SaleInstallment>? = `object`.parcelas
        if (collection_Parcelas != null) {
            jgen.writeFieldName("Parcelas")
            jgen.writeStartArray()
            for (Parcelas_item in collection_Parcelas) {
                if (Parcelas_item != null) {
                    BR_COM_SOLLERO_CORE_MODEL_SALEINSTALLMENT__JSONOBJECTMAPPER.serialize(Parcelas_item, jgen, true)
                }
            }
            jgen.writeEndArray()
        }
        val collection_Produtos: List<SaleItem>? = `object`.produtos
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
        if (`object`.rg != null) {
            jgen.writeStringField("RG", `object`.rg)
        }
        // subTot is written as currently stored, so it reflects the last getSubTotal call rather
        // than the item list at this moment.
        jgen.writeNumberField("SubTot", `object`.subTot)
        if (`object`.uf != null) {
            jgen.writeStringField("UF", `object`.uf)
        }
        jgen.writeNumberField("VDoc", `object`.vDoc)
        if (writeStartAndEnd) {
            jgen.writeEndObject()
        }
    }

    /**
     * The element mappers are resolved once per class load and shared by every parse and serialize
     * call on this mapper.
     */
    companion object {
        private val BR_COM_SOLLERO_CORE_MODEL_SALEITEM__JSONOBJECTMAPPER: JsonMapper<SaleItem> = LoganSquare.mapperFor<SaleItem>(SaleItem::class.java)
        private val BR_COM_SOLLERO_CORE_MODEL_SALEINSTALLMENT__JSONOBJECTMAPPER: JsonMapper<SaleInstallment> = LoganSquare.mapperFor(SaleInstallment::class.java)
    }
}

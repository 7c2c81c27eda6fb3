/*
 * Converts SaleDashboard to and from JSON using Jackson streaming calls, mapping the keys "Mes"
 * and "Valor" to mes and valor. parse walks a single object and hands each key to parseField.
 * serialize writes both fields, optionally inside its own object braces.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

class `SaleDashboard$$JsonObjectMapper` : JsonMapper<SaleDashboard>() {
    override fun parse(jp: JsonParser): SaleDashboard? {
        val instance = SaleDashboard()
        // A fresh parser has no current token yet, so it is advanced once before checking for the
        // opening brace.
        if (jp.currentToken == null) {
            jp.nextToken()
        }
        // Any input that is not an object is skipped whole and yields null rather than a partly
        // filled instance.
        if (jp.currentToken != JsonToken.START_OBJECT) {
            jp.skipChildren()
            return null
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            val fieldName = jp.currentName
            jp.nextToken()
            parseField(instance, fieldName, jp)
            // Skipping after each value moves past nested objects or arrays under keys parseField
            // ignores. This keeps the loop at field level.
            jp.skipChildren()
        }
        return instance
    }

    override fun parseField(instance: SaleDashboard?, fieldName: String?, jp: JsonParser) {
        // Key matching is exact and case-sensitive. Unknown keys are ignored, and absent keys
        // leave the defaults "" and 0.0.
        if ("Mes" == fieldName) {
            instance!!.mes = jp.getValueAsString("")
        } else if ("Valor" == fieldName) {
            instance!!.valor = jp.valueAsDouble
        }
    }

    /**
     * When writeStartAndEnd is false, only the fields are written, so the caller must already have
     * opened an object.
     */
    override fun serialize(`object`: SaleDashboard?, jgen: JsonGenerator,
                           writeStartAndEnd: Boolean) {
        if (writeStartAndEnd) {
            jgen.writeStartObject()
        }
        if (((`object`!!.mes) != null)) {
            jgen.writeStringField("Mes", `object`.mes)
        }
        jgen.writeNumberField("Valor", `object`.valor)
        if (writeStartAndEnd) {
            jgen.writeEndObject()
        }
    }
}

/*
 * Converts JSON objects to KeySys instances and back with Jackson's streaming parser and
 * generator, in the mapper shape LoganSquare expects. parse positions the parser and walks the
 * object's fields, passing each value to parseField. parseField sets the matching property, and
 * serialize writes the four properties in alphabetical order.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException

class `KeySys$$JsonObjectMapper` : JsonMapper<KeySys>() {
    @Throws(IOException::class)
    override fun parse(jsonParser: JsonParser): KeySys? {
        val instance = KeySys()
        if (jsonParser.getCurrentToken() === null) {
            jsonParser.nextToken()
        }
        // A JSON null, scalar or array found here is skipped whole, and the method returns null
        // instead of an empty KeySys.
        if (jsonParser.getCurrentToken() !== JsonToken.START_OBJECT) {
            jsonParser.skipChildren()
            return null
        }
        while (jsonParser.nextToken() !== JsonToken.END_OBJECT) {
            val fieldName = jsonParser.getCurrentName()
            jsonParser.nextToken()
            parseField(instance, fieldName, jsonParser)
            // If a field's value was an object or array, this moves past its closing token so that
            // the next nextToken lands on a field name. Scalar values are left as they are.
            jsonParser.skipChildren()
        }
        return instance
    }

    @Throws(IOException::class)
    override fun parseField(instance: KeySys?, fieldName: String?, jsonParser: JsonParser) {
        // Names are matched exactly, case included, and unknown names are ignored, so those
        // properties keep their defaults. Non-numeric values read as 0 for the ints, and JSON null
        // reads as the "" passed here.
        if ("Chave".equals(fieldName)) {
            instance!!.Chave = jsonParser.getValueAsInt()
        } else if ("Dados".equals(fieldName)) {
            instance!!.Dados = jsonParser.getValueAsString("")
        } else if ("Id".equals(fieldName)) {
            instance!!.Id = jsonParser.getValueAsInt()
        } else if ("Nome".equals(fieldName)) {
            instance!!.Nome = jsonParser.getValueAsString("")
        }
    }

    @Throws(IOException::class)
    override fun serialize(instance: KeySys?, jsonGenerator: JsonGenerator, writeStartAndEndObject: Boolean) {
        if (writeStartAndEndObject) {
            jsonGenerator.writeStartObject()
        }

        jsonGenerator.writeNumberField("Chave", instance!!.Chave)
        if (instance!!.Dados != null) {
            jsonGenerator.writeStringField("Dados", instance!!.Dados)
        }
        jsonGenerator.writeNumberField("Id", instance!!.Id)
        if (instance!!.Nome != null) {
            jsonGenerator.writeStringField("Nome", instance!!.Nome)
        }

        if (writeStartAndEndObject) {
            jsonGenerator.writeEndObject()
        }
    }
}

/*
 * Maps Coi to a JSON object with keys CCoi, Fisico and NCoi, each being its property name with the
 * first letter raised. parse reads key by key through parseField, and serialize writes those keys
 * back, so its output parses to equal values.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

// LoganSquare finds this mapper by its class name
public class `Coi$$JsonObjectMapper` : JsonMapper<Coi>() {

    override fun parse(jsonParser: JsonParser): Coi? {
        val instance = Coi()
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken()
        }
        // Input that is not an object gives null, and an array is skipped whole first.
        if (jsonParser.getCurrentToken() !== JsonToken.START_OBJECT) {
            jsonParser.skipChildren()
            return null
        }
        while (jsonParser.nextToken() !== JsonToken.END_OBJECT) {
            val fieldName = jsonParser.getCurrentName()
            jsonParser.nextToken()
            parseField(instance, fieldName, jsonParser)
            // Without this skip, a nested value's inner keys would be read as Coi keys.
            jsonParser.skipChildren()
        }
        return instance
    }

    override fun parseField(instance: Coi, fieldName: String?, jsonParser: JsonParser) {
        if ("CCoi".equals(fieldName)) {
            instance.cCoi = jsonParser.getValueAsInt()
        } else if ("Fisico".equals(fieldName)) {
            // Fisico of true or of a non-zero number sets true. A null or a missing key leaves
            // false.
            instance.fisico = jsonParser.getValueAsBoolean()
        } else if ("NCoi".equals(fieldName)) {
            instance.nCoi = jsonParser.getValueAsString("")
        }
    }

    override fun serialize(coi: Coi, jsonGenerator: JsonGenerator, writeStartAndEnd: Boolean) {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject()
        }
        jsonGenerator.writeNumberField("CCoi", coi.cCoi)
        jsonGenerator.writeBooleanField("Fisico", coi.fisico)
        if (coi.nCoi != null) {
            jsonGenerator.writeStringField("NCoi", coi.nCoi)
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject()
        }
    }
}

/*
 * Reads and writes Forma as a JSON object whose keys equal its property names: Dias, Id, NForma
 * and TVD. parse walks the object's keys, handing each value to parseField, and serialize writes
 * the same four keys, so its output parses back unchanged.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

// LoganSquare finds this mapper by its class name
public class `Forma$$JsonObjectMapper` : JsonMapper<Forma>() {

    override fun parse(jsonParser: JsonParser): Forma? {
        val instance = Forma()
        // Steps onto the first token when none is current yet, so a fresh parser works as well as
        // one already placed on the object.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken()
        }
        if (jsonParser.getCurrentToken() !== JsonToken.START_OBJECT) {
            jsonParser.skipChildren()
            return null
        }
        while (jsonParser.nextToken() !== JsonToken.END_OBJECT) {
            val fieldName = jsonParser.getCurrentName()
            jsonParser.nextToken()
            parseField(instance, fieldName, jsonParser)
            // Consumes any nested object or array under a key and leaves the parser on that
            // value's closing token, so the next nextToken gives a key or the closing brace.
            jsonParser.skipChildren()
        }
        return instance
    }

    override fun parseField(instance: Forma, fieldName: String?, jsonParser: JsonParser) {
        // A Dias of "30" sent as a string still reads as 30; null or non-numeric text gives 0.
        if ("Dias".equals(fieldName)) {
            instance.Dias = jsonParser.getValueAsInt()
        } else if ("Id".equals(fieldName)) {
            instance.Id = jsonParser.getValueAsInt()
        } else if ("NForma".equals(fieldName)) {
            instance.NForma = jsonParser.getValueAsString("")
        } else if ("TVD".equals(fieldName)) {
            instance.TVD = jsonParser.getValueAsString("")
        }
    }

    /**
     * With writeStartAndEnd false, only the four fields are written, for a caller that has already
     * opened the enclosing object.
     */
    override fun serialize(forma: Forma, jsonGenerator: JsonGenerator, writeStartAndEnd: Boolean) {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject()
        }
        jsonGenerator.writeNumberField("Dias", forma.Dias)
        jsonGenerator.writeNumberField("Id", forma.Id)
        if (forma.NForma != null) {
            jsonGenerator.writeStringField("NForma", forma.NForma)
        }
        if (forma.TVD != null) {
            jsonGenerator.writeStringField("TVD", forma.TVD)
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject()
        }
    }
}

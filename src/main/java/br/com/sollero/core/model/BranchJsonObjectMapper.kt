/*
 * Reads and writes Branch as a JSON object whose keys are CEmpr, Id and NEmpr. parse steps the
 * parser onto an object, then for each key moves to its value and lets parseField store it.
 * serialize writes the same keys, so its output parses back to equal values.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

// LoganSquare finds this mapper by its class name
public class `Branch$$JsonObjectMapper` : JsonMapper<Branch>() {

    override fun parse(jsonParser: JsonParser): Branch? {
        val instance = Branch()
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken()
        }
        // Anything but an object, such as an array, is skipped whole and gives null.
        if (jsonParser.getCurrentToken() !== JsonToken.START_OBJECT) {
            jsonParser.skipChildren()
            return null
        }
        while (jsonParser.nextToken() !== JsonToken.END_OBJECT) {
            val fieldName = jsonParser.getCurrentName()
            jsonParser.nextToken()
            parseField(instance, fieldName, jsonParser)
            // Skips a nested object or array value so its inner tokens are not read as keys.
            jsonParser.skipChildren()
        }
        return instance
    }

    override fun parseField(instance: Branch, fieldName: String?, jsonParser: JsonParser) {
        // Keys match case-sensitively. Unknown keys are ignored and absent ones keep the defaults.
        // A null CEmpr reads as 0.
        if ("CEmpr".equals(fieldName)) {
            instance.cEmpr = jsonParser.getValueAsInt()
        } else if ("Id".equals(fieldName)) {
            instance.id = jsonParser.getValueAsInt()
        } else if ("NEmpr".equals(fieldName)) {
            instance.nEmpr = jsonParser.getValueAsString("")
        }
    }

    override fun serialize(branch: Branch, jsonGenerator: JsonGenerator, writeStartAndEnd: Boolean) {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject()
        }
        jsonGenerator.writeNumberField("CEmpr", branch.cEmpr)
        jsonGenerator.writeNumberField("Id", branch.id)
        if (branch.nEmpr != null) {
            jsonGenerator.writeStringField("NEmpr", branch.nEmpr)
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject()
        }
    }
}

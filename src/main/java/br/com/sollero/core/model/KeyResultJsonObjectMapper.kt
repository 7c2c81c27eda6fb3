/*
 * Maps KeyResult to and from JSON with the same streaming pattern as the KeyPermis mapper. parse
 * walks one object's keys and hands each value to parseField, which fills the matching property,
 * while serialize always writes Error and writes the two strings after null checks.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException

// LoganSquare finds this mapper by the class name "KeyResult$$JsonObjectMapper"
class `KeyResult$$JsonObjectMapper` : JsonMapper<KeyResult>() {

    @Throws(IOException::class)
    override fun parse(jsonParser: JsonParser): KeyResult? {
        val _instance = KeyResult()
        if (jsonParser.currentToken == null) {
            jsonParser.nextToken()
        }
        if (jsonParser.currentToken != JsonToken.START_OBJECT) {
            jsonParser.skipChildren()
            return null
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            val fieldName = jsonParser.currentName
            jsonParser.nextToken()
            parseField(_instance, fieldName, jsonParser)
            jsonParser.skipChildren()
        }
        return _instance
    }

    @Throws(IOException::class)
    override fun parseField(_instance: KeyResult, fieldName: String?, jsonParser: JsonParser) {
        // Keys other than Error, Msg and Value are ignored, and parse skips any nested value under
        // them. Error goes through the same lenient boolean conversion as in the KeyPermis mapper.
        if ("Error" == fieldName) {
            _instance.Error = jsonParser.valueAsBoolean
        } else if ("Msg" == fieldName) {
            // getValueAsString(null) returns the text of a string token, and the default null for
            // JSON null, an object or an array. Numbers and booleans come back as their text, so 5
            // gives "5".
            _instance.Msg = jsonParser.getValueAsString(null)
        } else if ("Value" == fieldName) {
            _instance.Value = jsonParser.getValueAsString(null)
        }
    }

    @Throws(IOException::class)
    override fun serialize(instance: KeyResult, jsonGenerator: JsonGenerator, writeStartAndEnd: Boolean) {

        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject()
        }

        jsonGenerator.writeBooleanField("Error", instance.Error)
        if (instance.Msg != null) {
            jsonGenerator.writeStringField("Msg", instance.Msg)
        }
        // A null Value leaves the key out entirely rather than writing JSON null. Parsing that
        // output therefore also leaves Value null.
        if (instance.Value != null) {
            jsonGenerator.writeStringField("Value", instance.Value)
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject()
        }
    }
}

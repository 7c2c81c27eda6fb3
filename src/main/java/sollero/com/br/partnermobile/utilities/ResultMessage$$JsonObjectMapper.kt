/*
 * Reads and writes ResultMessage as JSON through Jackson's streaming parser and generator, behind
 * LoganSquare's mapper interface. parse checks that the parser is at an object start, then walks
 * each field name, moves to its value, and lets parseField fill in known fields. It skips whatever
 * nested content is left. Value goes through the generic Any mapper in both directions, and
 * serialize writes only non-null fields.
 */
package sollero.com.br.partnermobile.utilities

import com.bluelinelabs.logansquare.JsonMapper
import com.bluelinelabs.logansquare.LoganSquare
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException

class `ResultMessage$$JsonObjectMapper` : JsonMapper<ResultMessage>() {
    companion object {
        private val objectMapper: JsonMapper<Any?> = LoganSquare.mapperFor(Any::class.java)
    }

    @Throws(IOException::class)
    override fun parse(jsonParser : JsonParser): ResultMessage? {
        var instance: ResultMessage? = ResultMessage()
        // A freshly created parser has no current token until it is advanced once.
        if (jsonParser.currentToken == null) {
            jsonParser.nextToken()
        }
        // Input that is not an object, such as an array or a scalar, is skipped and parsed as
        // null.
        if (jsonParser.currentToken != JsonToken.START_OBJECT) {
            jsonParser.skipChildren()
            return null
        }
        while (jsonParser.nextToken() !== JsonToken.END_OBJECT) {
            val fieldName = jsonParser.currentName
            jsonParser.nextToken()
            parseField(instance!!, fieldName, jsonParser)
            // For an unknown field whose value is an object or array, this steps past its
            // contents; for scalars it does nothing.
            jsonParser.skipChildren()
        }
        return instance
    }

    @Throws(IOException::class)
    override fun parseField(instance: ResultMessage, fieldName: String?, jsonParser: JsonParser) {
        when {
            "Error" == fieldName -> {
                // JSON null becomes null; other tokens are coerced, so a number 0 reads as false
                // and any other number as true.
                instance.Error = if (jsonParser.currentToken != JsonToken.VALUE_NULL)
                    jsonParser.valueAsBoolean
                else
                    null
            }
            "Msg" == fieldName -> instance.Msg = jsonParser.getValueAsString(null)
            "Value" == fieldName -> {
                // Value can be any JSON shape, so it is handed to the mapper for Any.
                instance.Value =
                    `ResultMessage$$JsonObjectMapper`.objectMapper.parse(jsonParser)
            }
        }
    }

    @Throws(IOException::class)
    override fun serialize(instance : ResultMessage, jsonGenerator : JsonGenerator, writeStartAndEnd : Boolean) {
        // A false flag lets a caller write these fields into an object it has already opened.
        if (writeStartAndEnd)
            jsonGenerator.writeStartObject()

        // Null fields are left out, so on reading back they keep ResultMessage's defaults rather
        // than null.
        if (instance.Error != null) {
            jsonGenerator.writeBooleanField("Error", instance.Error!!)
        }
        if (instance.Msg != null) {
            jsonGenerator.writeStringField("Msg", instance.Msg!!)
        }
        if (instance.Value != null) {
            jsonGenerator.writeFieldName("Value")
            `ResultMessage$$JsonObjectMapper`.objectMapper.serialize(instance.Value, jsonGenerator, true)
        }
        if (writeStartAndEnd)
            jsonGenerator.writeEndObject()
    }
}

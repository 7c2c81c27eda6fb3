/*
 * Converts KeyPermis to and from JSON by hand with Jackson's streaming parser and generator, in
 * the mapper form that LoganSquare calls. parse walks the tokens of one object and passes each
 * key, with the parser on its value, to parseField, which copies that value into the property of
 * the same name. serialize writes all fifty-five properties in a fixed order, optionally inside
 * its own braces. No state is kept between calls: each parse fills a new KeyPermis, and for an
 * object input it leaves the parser on that object's closing brace.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException

// LoganSquare finds this mapper by the class name "KeyPermis$$JsonObjectMapper"
class `KeyPermis$$JsonObjectMapper` : JsonMapper<KeyPermis>() {

    @Throws(IOException::class)
    override fun parse(jsonParser: JsonParser): KeyPermis? {
        val _instance = KeyPermis()
        // A freshly created parser has no current token yet, so it is advanced once. A parser
        // already sitting on an object start, as happens when an enclosing mapper hands over a
        // nested value, is left where it is.
        if (jsonParser.currentToken == null) {
            jsonParser.nextToken()
        }
        // Any input that is not an object, such as JSON null, a number or an array, is consumed
        // whole by skipChildren (a no-op for scalars) and yields null instead of a KeyPermis.
        if (jsonParser.currentToken != JsonToken.START_OBJECT) {
            jsonParser.skipChildren()
            return null
        }
        // Each pass begins on a key token: currentName reads the key, the inner nextToken moves
        // onto its value, and the loop's own nextToken then moves to the next key or to the
        // closing brace that ends the loop.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            val fieldName = jsonParser.currentName
            jsonParser.nextToken()
            parseField(_instance, fieldName, jsonParser)
            // parseField reads only scalar values, so if the value was an object or array this
            // jumps to its end. Without it, the next nextToken would land inside the nested value
            // and read its contents as keys. Unknown keys are passed over the same way.
            jsonParser.skipChildren()
        }
        // If a key appears twice, the later value wins, because each assignment simply overwrites
        // the property.
        return _instance
    }

    @Throws(IOException::class)
    override fun parseField(_instance: KeyPermis, fieldName: String?, jsonParser: JsonParser) {
        if ("CFil" == fieldName) {
            // valueAsInt converts rather than throws. A fractional number is truncated (3.9 gives
            // 3), a numeric string such as "12" gives 12, and JSON null or non-numeric text gives
            // 0.
            _instance.CFil = jsonParser.valueAsInt
        } else if ("CModulo" == fieldName) {
            _instance.CModulo = jsonParser.valueAsInt
        } else if ("CUsuario" == fieldName) {
            _instance.CUsuario = jsonParser.valueAsInt
        } else if ("ChkEdit" == fieldName) {
            // valueAsBoolean also returns a default instead of failing. JSON true, the string
            // "true" or a nonzero integer give true, and anything else, including null and 0,
            // gives false.
            _instance.ChkEdit = jsonParser.valueAsBoolean
        } else if ("Id" == fieldName) {
            _instance.Id = jsonParser.valueAsInt
        } else if ("Permis01" == fieldName) {
            // Each PermisNN branch below applies the same boolean conversion to its own key and
            // property.
            _instance.Permis01 = jsonParser.valueAsBoolean
        } else if ("Permis02" == fieldName) {
            _instance.Permis02 = jsonParser.valueAsBoolean
        } else if ("Permis03" == fieldName) {
            _instance.Permis03 = jsonParser.valueAsBoolean
        } else if ("Permis04" == fieldName) {
            _instance.Permis04 = jsonParser.valueAsBoolean
        } else if ("Permis05" == fieldName) {
            _instance.Permis05 = jsonParser.valueAsBoolean
        } else if ("Permis06" == fieldName) {
            _instance.Permis06 = jsonParser.valueAsBoolean
        } else if ("Permis07" == fieldName) {
            _instance.Permis07 = jsonParser.valueAsBoolean
        } else if ("Permis08" == fieldName) {
            _instance.Permis08 = jsonParser.valueAsBoolean
        } else if ("Permis09" == fieldName) {
            _instance.Permis09 = jsonParser.valueAsBoolean
        } else if ("Permis10" == fieldName) {
            _instance.Permis10 = jsonParser.valueAsBoolean
        } else if ("Permis11" == fieldName) {
            _instance.Permis11 = jsonParser.valueAsBoolean
        } else if ("Permis12" == fieldName) {
            _instance.Permis12 = jsonParser.valueAsBoolean
        } else if ("Permis13" == fieldName) {
            _instance.Permis13 = jsonParser.valueAsBoolean
        } else if ("Permis14" == fieldName) {
            _instance.Permis14 = jsonParser.valueAsBoolean
        } else if ("Permis15" == fieldName) {
            _instance.Permis15 = jsonParser.valueAsBoolean
        } else if ("Permis16" == fieldName) {
            _instance.Permis16 = jsonParser.valueAsBoolean
        } else if ("Permis17" == fieldName) {
            _instance.Permis17 = jsonParser.valueAsBoolean
        } else if ("Permis18" == fieldName) {
            _instance.Permis18 = jsonParser.valueAsBoolean
        } else if ("Permis19" == fieldName) {
            _instance.Permis19 = jsonParser.valueAsBoolean
        } else if ("Permis20" == fieldName) {
            _instance.Permis20 = jsonParser.valueAsBoolean
        } else if ("Permis21" == fieldName) {
            _instance.Permis21 = jsonParser.valueAsBoolean
        } else if ("Permis22" == fieldName) {
            _instance.Permis22 = jsonParser.valueAsBoolean
        } else if ("Permis23" == fieldName) {
            _instance.Permis23 = jsonParser.valueAsBoolean
        } else if ("Permis24" == fieldName) {
            _instance.Permis24 = jsonParser.valueAsBoolean
        } else if ("Permis25" == fieldName) {
            _instance.Permis25 = jsonParser.valueAsBoolean
        } else if ("Permis26" == fieldName) {
            _instance.Permis26 = jsonParser.valueAsBoolean
        } else if ("Permis27" == fieldName) {
            _instance.Permis27 = jsonParser.valueAsBoolean
        } else if ("Permis28" == fieldName) {
            _instance.Permis28 = jsonParser.valueAsBoolean
        } else if ("Permis29" == fieldName) {
            _instance.Permis29 = jsonParser.valueAsBoolean
        } else if ("Permis30" == fieldName) {
            _instance.Permis30 = jsonParser.valueAsBoolean
        } else if ("Permis31" == fieldName) {
            _instance.Permis31 = jsonParser.valueAsBoolean
        } else if ("Permis32" == fieldName) {
            _instance.Permis32 = jsonParser.valueAsBoolean
        } else if ("Permis33" == fieldName) {
            _instance.Permis33 = jsonParser.valueAsBoolean
        } else if ("Permis34" == fieldName) {
            _instance.Permis34 = jsonParser.valueAsBoolean
        } else if ("Permis35" == fieldName) {
            _instance.Permis35 = jsonParser.valueAsBoolean
        } else if ("Permis36" == fieldName) {
            _instance.Permis36 = jsonParser.valueAsBoolean
        } else if ("Permis37" == fieldName) {
            _instance.Permis37 = jsonParser.valueAsBoolean
        } else if ("Permis38" == fieldName) {
            _instance.Permis38 = jsonParser.valueAsBoolean
        } else if ("Permis39" == fieldName) {
            _instance.Permis39 = jsonParser.valueAsBoolean
        } else if ("Permis40" == fieldName) {
            _instance.Permis40 = jsonParser.valueAsBoolean
        } else if ("Permis41" == fieldName) {
            _instance.Permis41 = jsonParser.valueAsBoolean
        } else if ("Permis42" == fieldName) {
            _instance.Permis42 = jsonParser.valueAsBoolean
        } else if ("Permis43" == fieldName) {
            _instance.Permis43 = jsonParser.valueAsBoolean
        } else if ("Permis44" == fieldName) {
            _instance.Permis44 = jsonParser.valueAsBoolean
        } else if ("Permis45" == fieldName) {
            _instance.Permis45 = jsonParser.valueAsBoolean
        } else if ("Permis46" == fieldName) {
            _instance.Permis46 = jsonParser.valueAsBoolean
        } else if ("Permis47" == fieldName) {
            _instance.Permis47 = jsonParser.valueAsBoolean
        } else if ("Permis48" == fieldName) {
            _instance.Permis48 = jsonParser.valueAsBoolean
        } else if ("Permis49" == fieldName) {
            _instance.Permis49 = jsonParser.valueAsBoolean
        } else if ("Permis50" == fieldName) {
            // A property added to KeyPermis without a branch here is never set by parsing, even
            // when its key is present in the input.
            _instance.Permis50 = jsonParser.valueAsBoolean
        }
    }

    @Throws(IOException::class)
    override fun serialize(instance: KeyPermis, jsonGenerator: JsonGenerator, writeStartAndEnd: Boolean) {

        // When writeStartAndEnd is false, only key-value pairs are written. The caller must then
        // have an object already open and must close it, which lets these fields sit inside an
        // enclosing object.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject()
        }

        // Every property is written on every call, defaults included, so a fresh KeyPermis
        // produces all fifty-five keys with 0 or false. The keys come out in this order, CFil
        // first and Permis50 last, and the number or boolean writer is chosen to match each
        // property's type.
        jsonGenerator.writeNumberField("CFil", instance.CFil)
        jsonGenerator.writeNumberField("CModulo", instance.CModulo)
        jsonGenerator.writeNumberField("CUsuario", instance.CUsuario)
        jsonGenerator.writeBooleanField("ChkEdit", instance.ChkEdit)
        jsonGenerator.writeNumberField("Id", instance.Id)
        // These key strings match the ones parseField compares against, so serializing and then
        // parsing reproduces every property value.
        jsonGenerator.writeBooleanField("Permis01", instance.Permis01)
        jsonGenerator.writeBooleanField("Permis02", instance.Permis02)
        jsonGenerator.writeBooleanField("Permis03", instance.Permis03)
        jsonGenerator.writeBooleanField("Permis04", instance.Permis04)
        jsonGenerator.writeBooleanField("Permis05", instance.Permis05)
        jsonGenerator.writeBooleanField("Permis06", instance.Permis06)
        jsonGenerator.writeBooleanField("Permis07", instance.Permis07)
        jsonGenerator.writeBooleanField("Permis08", instance.Permis08)
        jsonGenerator.writeBooleanField("Permis09", instance.Permis09)
        jsonGenerator.writeBooleanField("Permis10", instance.Permis10)
        jsonGenerator.writeBooleanField("Permis11", instance.Permis11)
        jsonGenerator.writeBooleanField("Permis12", instance.Permis12)
        jsonGenerator.writeBooleanField("Permis13", instance.Permis13)
        jsonGenerator.writeBooleanField("Permis14", instance.Permis14)
        jsonGenerator.writeBooleanField("Permis15", instance.Permis15)
        jsonGenerator.writeBooleanField("Permis16", instance.Permis16)
        jsonGenerator.writeBooleanField("Permis17", instance.Permis17)
        jsonGenerator.writeBooleanField("Permis18", instance.Permis18)
        jsonGenerator.writeBooleanField("Permis19", instance.Permis19)
        jsonGenerator.writeBooleanField("Permis20", instance.Permis20)
        jsonGenerator.writeBooleanField("Permis21", instance.Permis21)
        jsonGenerator.writeBooleanField("Permis22", instance.Permis22)
        jsonGenerator.writeBooleanField("Permis23", instance.Permis23)
        jsonGenerator.writeBooleanField("Permis24", instance.Permis24)
        jsonGenerator.writeBooleanField("Permis25", instance.Permis25)
        jsonGenerator.writeBooleanField("Permis26", instance.Permis26)
        jsonGenerator.writeBooleanField("Permis27", instance.Permis27)
        jsonGenerator.writeBooleanField("Permis28", instance.Permis28)
        jsonGenerator.writeBooleanField("Permis29", instance.Permis29)
        jsonGenerator.writeBooleanField("Permis30", instance.Permis30)
        jsonGenerator.writeBooleanField("Permis31", instance.Permis31)
        jsonGenerator.writeBooleanField("Permis32", instance.Permis32)
        jsonGenerator.writeBooleanField("Permis33", instance.Permis33)
        jsonGenerator.writeBooleanField("Permis34", instance.Permis34)
        jsonGenerator.writeBooleanField("Permis35", instance.Permis35)
        jsonGenerator.writeBooleanField("Permis36", instance.Permis36)
        jsonGenerator.writeBooleanField("Permis37", instance.Permis37)
        jsonGenerator.writeBooleanField("Permis38", instance.Permis38)
        jsonGenerator.writeBooleanField("Permis39", instance.Permis39)
        jsonGenerator.writeBooleanField("Permis40", instance.Permis40)
        jsonGenerator.writeBooleanField("Permis41", instance.Permis41)
        jsonGenerator.writeBooleanField("Permis42", instance.Permis42)
        jsonGenerator.writeBooleanField("Permis43", instance.Permis43)
        jsonGenerator.writeBooleanField("Permis44", instance.Permis44)
        jsonGenerator.writeBooleanField("Permis45", instance.Permis45)
        jsonGenerator.writeBooleanField("Permis46", instance.Permis46)
        jsonGenerator.writeBooleanField("Permis47", instance.Permis47)
        jsonGenerator.writeBooleanField("Permis48", instance.Permis48)
        jsonGenerator.writeBooleanField("Permis49", instance.Permis49)
        jsonGenerator.writeBooleanField("Permis50", instance.Permis50)

        // This mirrors the opening call above. Both use the same flag, so the braces always stay
        // balanced.
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject()
        }
    }
}

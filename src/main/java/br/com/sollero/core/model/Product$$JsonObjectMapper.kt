/*
 * Converts JSON objects to Product instances and back with Jackson's streaming API, in the mapper
 * shape LoganSquare expects. parse positions the parser, loops over the field names and hands each
 * value to parseField, and serialize writes the annotated properties in alphabetical order.
 * Product.Id has no @JsonField and appears in neither path. A parsed Product therefore keeps Id 0,
 * and serialized output never carries it.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException

class `Product$$JsonObjectMapper` : JsonMapper<Product>() {
    @Throws(IOException::class)
    override fun parse(jsonParser: JsonParser): Product? {
        val instance = Product()
        // A parser that has not been read yet has no current token. One nextToken call moves it
        // onto the first token so the START_OBJECT check below can see it.
        if (jsonParser.getCurrentToken() === null) {
            jsonParser.nextToken()
        }
        // A JSON null, scalar or array at this position is skipped whole, and the method returns
        // null rather than a Product.
        if (jsonParser.getCurrentToken() !== JsonToken.START_OBJECT) {
            jsonParser.skipChildren()
            return null
        }
        // Each pass reads a field name, moves to its value and parses it. END_OBJECT ends the
        // loop, so an empty object gives a Product with every default.
        while (jsonParser.nextToken() !== JsonToken.END_OBJECT) {
            val fieldName = jsonParser.getCurrentName()
            jsonParser.nextToken()
            parseField(instance, fieldName, jsonParser)
            // parseField never reads nested objects or arrays, under any name. skipChildren moves
            // past their closing token so the loop's next nextToken lands on the following field
            // name.
            jsonParser.skipChildren()
        }
        return instance
    }

    @Throws(IOException::class)
    override fun parseField(instance: Product?, fieldName: String?, jsonParser: JsonParser) {
        // Names are matched exactly, case included, and unmatched names are ignored, leaving the
        // property's default. Jackson's getValueAs calls coerce values: a numeric string such as
        // "3.5" becomes 3.5, and null or unconvertible values give false, 0, 0.0 or the "" passed
        // here.
        if ("AEspec".equals(fieldName)) {
            // For the boolean fields, a JSON number reads as true unless it is 0.
            instance!!.AEspec = jsonParser.getValueAsBoolean()
        } else if ("CBarra".equals(fieldName)) {
            instance!!.CBarra = jsonParser.getValueAsString("")
        } else if ("CProd".equals(fieldName)) {
            // CProd is an Int, so a fractional number such as 12.7 is truncated to 12 by
            // getValueAsInt.
            instance!!.CProd = jsonParser.getValueAsInt()
        } else if ("Excluir".equals(fieldName)) {
            instance!!.Excluir = jsonParser.getValueAsBoolean()
        } else if ("Fisico".equals(fieldName)) {
            instance!!.Fisico = jsonParser.getValueAsDouble()
        } else if ("FisicoF2".equals(fieldName)) {
            instance!!.FisicoF2 = jsonParser.getValueAsDouble()
        } else if ("FisicoF3".equals(fieldName)) {
            instance!!.FisicoF3 = jsonParser.getValueAsDouble()
        } else if ("FisicoF4".equals(fieldName)) {
            instance!!.FisicoF4 = jsonParser.getValueAsDouble()
        } else if ("FisicoF5".equals(fieldName)) {
            instance!!.FisicoF5 = jsonParser.getValueAsDouble()
        } else if ("FisicoF6".equals(fieldName)) {
            instance!!.FisicoF6 = jsonParser.getValueAsDouble()
        } else if ("FisicoF7".equals(fieldName)) {
            instance!!.FisicoF7 = jsonParser.getValueAsDouble()
        } else if ("FisicoF8".equals(fieldName)) {
            instance!!.FisicoF8 = jsonParser.getValueAsDouble()
        } else if ("FisicoF9".equals(fieldName)) {
            instance!!.FisicoF9 = jsonParser.getValueAsDouble()
        } else if ("Local".equals(fieldName)) {
            instance!!.Local = jsonParser.getValueAsString("")
        } else if ("Marca".equals(fieldName)) {
            instance!!.Marca = jsonParser.getValueAsString("")
        } else if ("NEstoque".equals(fieldName)) {
            instance!!.NEstoque = jsonParser.getValueAsBoolean()
        } else if ("NProd".equals(fieldName)) {
            instance!!.NProd = jsonParser.getValueAsString("")
        } else if ("Obs".equals(fieldName)) {
            instance!!.Obs = jsonParser.getValueAsString("")
        } else if ("Original".equals(fieldName)) {
            instance!!.Original = jsonParser.getValueAsString("")
        } else if ("Ref".equals(fieldName)) {
            instance!!.Ref = jsonParser.getValueAsString("")
        } else if ("Tipo".equals(fieldName)) {
            instance!!.Tipo = jsonParser.getValueAsString("")
        } else if ("Un".equals(fieldName)) {
            instance!!.Un = jsonParser.getValueAsString("")
        } else if ("VMinimo".equals(fieldName)) {
            instance!!.VMinimo = jsonParser.getValueAsDouble()
        } else if ("VVista".equals(fieldName)) {
            instance!!.VVista = jsonParser.getValueAsDouble()
        } else if ("Venda".equals(fieldName)) {
            instance!!.Venda = jsonParser.getValueAsDouble()
        }
    }

    @Throws(IOException::class)
    override fun serialize(instance: Product?, jsonGenerator: JsonGenerator, writeStartAndEndObject: Boolean) {
        // With false, only the fields are written. A caller that has already started an object can
        // add Product's fields into it and must close it itself.
        if (writeStartAndEndObject) {
            jsonGenerator.writeStartObject()
        }

        // Fields go out in alphabetical order by JSON name, the same order as parseField. Every
        // stock column from Fisico to FisicoF9 is written even when it is 0.0.
        jsonGenerator.writeBooleanField("AEspec", instance!!.AEspec)
        if (instance!!.CBarra != null) {
            jsonGenerator.writeStringField("CBarra", instance!!.CBarra)
        }
        jsonGenerator.writeNumberField("CProd", instance!!.CProd)
        jsonGenerator.writeBooleanField("Excluir", instance!!.Excluir)
        jsonGenerator.writeNumberField("Fisico", instance!!.Fisico)
        jsonGenerator.writeNumberField("FisicoF2", instance!!.FisicoF2)
        jsonGenerator.writeNumberField("FisicoF3", instance!!.FisicoF3)
        jsonGenerator.writeNumberField("FisicoF4", instance!!.FisicoF4)
        jsonGenerator.writeNumberField("FisicoF5", instance!!.FisicoF5)
        jsonGenerator.writeNumberField("FisicoF6", instance!!.FisicoF6)
        jsonGenerator.writeNumberField("FisicoF7", instance!!.FisicoF7)
        jsonGenerator.writeNumberField("FisicoF8", instance!!.FisicoF8)
        jsonGenerator.writeNumberField("FisicoF9", instance!!.FisicoF9)
        if (instance!!.Local != null) {
            jsonGenerator.writeStringField("Local", instance!!.Local)
        }
        if (instance!!.Marca != null) {
            jsonGenerator.writeStringField("Marca", instance!!.Marca)
        }
        jsonGenerator.writeBooleanField("NEstoque", instance!!.NEstoque)
        if (instance!!.NProd != null) {
            jsonGenerator.writeStringField("NProd", instance!!.NProd)
        }
        if (instance!!.Obs != null) {
            jsonGenerator.writeStringField("Obs", instance!!.Obs)
        }
        if (instance!!.Original != null) {
            jsonGenerator.writeStringField("Original", instance!!.Original)
        }
        if (instance!!.Ref != null) {
            jsonGenerator.writeStringField("Ref", instance!!.Ref)
        }
        if (instance!!.Tipo != null) {
            jsonGenerator.writeStringField("Tipo", instance!!.Tipo)
        }
        if (instance!!.Un != null) {
            jsonGenerator.writeStringField("Un", instance!!.Un)
        }
        // The three prices are written as they stand. Which of them serves as the minimum is
        // chosen later by Product.getVMin, not here.
        jsonGenerator.writeNumberField("VMinimo", instance!!.VMinimo)
        jsonGenerator.writeNumberField("VVista", instance!!.VVista)
        jsonGenerator.writeNumberField("Venda", instance!!.Venda)

        if (writeStartAndEndObject) {
            jsonGenerator.writeEndObject()
        }
    }
}

/*
 * Converts SaleItem to and from a JSON object whose keys match its property names. parse advances
 * to the object's opening token, then for each key moves to the value and lets parseField copy it
 * into the matching property, ignoring unknown keys. serialize writes the seven fields in
 * alphabetical key order.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.IOException

class `SaleItem$$JsonObjectMapper` : JsonMapper<SaleItem>() {
  @Throws(IOException::class)
  override fun parse(jsonParser: JsonParser): SaleItem? {
    val `object` = SaleItem()
    // Advances a parser that has not been read yet onto its first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input is skipped and returns null rather than an empty item.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() !== JsonToken.END_OBJECT) {
      val fieldName = jsonParser.currentName
      jsonParser.nextToken()
      parseField(`object`, fieldName, jsonParser);
      // Discards nested content of values parseField did not consume, so the next token is a key
      // or END_OBJECT.
      jsonParser.skipChildren();
    }
    return `object`
  }

  @Throws(IOException::class)
  override fun parseField(`object`: SaleItem, fieldName: String?, jsonParser: JsonParser) {
    if ("CProd" == fieldName) {
      `object`.CProd = jsonParser.valueAsInt
    } else if ("ID" == fieldName) {
      `object`.ID = jsonParser.valueAsInt
    } else if ("NProd" == fieldName) {
      // A JSON null gives an empty name instead of null.
      `object`.NProd = jsonParser.getValueAsString("")
    } else if ("Quant" == fieldName) {
      `object`.Quant = jsonParser.valueAsDouble
    } else if ("VTot" == fieldName) {
      `object`.VTot = jsonParser.valueAsDouble
    } else if ("VUn1" == fieldName) {
      `object`.VUn1 = jsonParser.valueAsDouble
    } else if ("VUn2" == fieldName) {
      `object`.VUn2 = jsonParser.valueAsDouble
    }
  }

  @Throws(IOException::class)
  override fun serialize(`object`: SaleItem, jsonGenerator: JsonGenerator, writeStartAndEnd: Boolean) {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("CProd", `object`.CProd);
    jsonGenerator.writeNumberField("ID", `object`.ID);
    if (`object`.NProd != null) {
      jsonGenerator.writeStringField("NProd", `object`.NProd);
    }
    jsonGenerator.writeNumberField("Quant", `object`.Quant);
    jsonGenerator.writeNumberField("VTot", `object`.VTot);
    jsonGenerator.writeNumberField("VUn1", `object`.VUn1);
    jsonGenerator.writeNumberField("VUn2", `object`.VUn2);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

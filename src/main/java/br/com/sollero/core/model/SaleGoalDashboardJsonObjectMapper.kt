/*
 * Reads and writes SaleGoalDashboard as a JSON object whose keys Id, Meta and ValorAtual match its
 * properties; parse walks the tokens of one object and hands each value to parseField, while
 * serialize emits all three fields in a fixed order.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.IOException

class `SaleGoalDashboard$$JsonObjectMapper` : JsonMapper<SaleGoalDashboard>() {
  @Throws(IOException::class)
  override fun parse(jsonParser: JsonParser): SaleGoalDashboard? {
    val `object` = SaleGoalDashboard()
    // A parser that has not been read yet has no current token, so it is advanced once onto the
    // first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything but an object, such as null or an array, is skipped whole and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() !== JsonToken.END_OBJECT) {
      val fieldName = jsonParser.currentName
      jsonParser.nextToken()
      parseField(`object`, fieldName, jsonParser);
      // Unmatched keys leave nested objects or arrays unread, and skipping them keeps the loop on
      // the next field name.
      jsonParser.skipChildren();
    }
    return `object`
  }

  @Throws(IOException::class)
  override fun parseField(`object`: SaleGoalDashboard, fieldName: String?, jsonParser: JsonParser) {
    if ("Id" == fieldName) {
      `object`.Id = jsonParser.valueAsInt
    } else if ("Meta" == fieldName) {
      `object`.Meta = jsonParser.valueAsDouble
    } else if ("ValorAtual" == fieldName) {
      `object`.ValorAtual = jsonParser.valueAsDouble
    }
  }

  @Throws(IOException::class)
  override fun serialize(`object`: SaleGoalDashboard, jsonGenerator: JsonGenerator, writeStartAndEnd: Boolean) {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("Id", `object`.Id);
    jsonGenerator.writeNumberField("Meta", `object`.Meta);
    jsonGenerator.writeNumberField("ValorAtual", `object`.ValorAtual);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

/*
 * Converts User to and from a JSON object with the capitalised keys CCliFor, CUsuario, Id,
 * NUsuario and Senha. parse requires an opening object, then hands each key and value to
 * parseField, which copies matching values and ignores the rest. serialize writes all five fields.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.IOException

class `User$$JsonObjectMapper` : JsonMapper<User>() {
  @Throws(IOException::class)
  override fun parse(jsonParser: JsonParser): User? {
    val `object` = User()
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as JSON null, returns null after being skipped.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() !== JsonToken.END_OBJECT) {
      val fieldName = jsonParser.currentName
      jsonParser.nextToken()
      parseField(`object`, fieldName, jsonParser);
      // Skips any nested value left unread, so the loop stays aligned on field names.
      jsonParser.skipChildren();
    }
    return `object`
  }

  @Throws(IOException::class)
  override fun parseField(`object`: User, fieldName: String?, jsonParser: JsonParser) {
    if ("CCliFor" == fieldName) {
      `object`.cCliFor = jsonParser.valueAsInt
    } else if ("CUsuario" == fieldName) {
      `object`.cUsuario = jsonParser.valueAsInt
    } else if ("Id" == fieldName) {
      `object`.id = jsonParser.valueAsInt
    } else if ("NUsuario" == fieldName) {
      // A JSON null becomes an empty string, matching the property's default.
      `object`.nUsuario = jsonParser.getValueAsString("")
    } else if ("Senha" == fieldName) {
      `object`.senha = jsonParser.getValueAsString("")
    }
  }

  @Throws(IOException::class)
  override fun serialize(`object`: User, jsonGenerator: JsonGenerator, writeStartAndEnd: Boolean) {
    // Passing false lets a caller write these fields inside an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("CCliFor", `object`.cCliFor);
    jsonGenerator.writeNumberField("CUsuario", `object`.cUsuario);
    jsonGenerator.writeNumberField("Id", `object`.id);
    if (`object`.nUsuario != null) {
      jsonGenerator.writeStringField("NUsuario", `object`.nUsuario);
    }
    if (`object`.senha != null) {
      jsonGenerator.writeStringField("Senha", `object`.senha);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

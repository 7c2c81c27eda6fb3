/*
 * Converts SaleInstallment to and from a JSON object with keys DVenc, Forma, Id and Valor. parse
 * checks for an opening object, then reads key and value pairs until the closing brace and routes
 * each through parseField. The date and Forma values pass through one shared ISO8601DateConverter
 * and one shared FormaPagamentoConverter held in the companion object. numero is neither read nor
 * written.
 */
package br.com.sollero.core.model

import br.com.sollero.core.utilities.FormaPagamentoConverter
import br.com.sollero.core.utilities.ISO8601DateConverter

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.IOException

class `SaleInstallment$$JsonObjectMapper` : JsonMapper<SaleInstallment>() {
  /**
   * Both converters are created once per class load and reused by every parse and serialize call.
   */
  companion object {
    @JvmField
    protected val BR_COM_SOLLERO_CORE_UTILITIES_ISO8601DATECONVERTER = ISO8601DateConverter()

    @JvmField
    protected val BR_COM_SOLLERO_CORE_UTILITIES_FORMAPAGAMENTOCONVERTER = FormaPagamentoConverter()
  }

  @Throws(IOException::class)
  override fun parse(jsonParser: JsonParser): SaleInstallment? {
    val `object` = SaleInstallment()
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() !== JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() !== JsonToken.END_OBJECT) {
      val fieldName = jsonParser.currentName
      jsonParser.nextToken()
      parseField(`object`, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return `object`
  }

  @Throws(IOException::class)
  override fun parseField(`object`: SaleInstallment, fieldName: String?, jsonParser: JsonParser) {
    if ("DVenc" == fieldName) {
      // A null result from the date converter makes the !! throw NullPointerException, which
      // aborts the whole parse.
      `object`.dVenc = BR_COM_SOLLERO_CORE_UTILITIES_ISO8601DATECONVERTER.parse(jsonParser)!!
    } else if ("Forma" == fieldName) {
      `object`.forma = BR_COM_SOLLERO_CORE_UTILITIES_FORMAPAGAMENTOCONVERTER.parse(jsonParser)
    } else if ("Id" == fieldName) {
      `object`.id = jsonParser.valueAsInt
    } else if ("Valor" == fieldName) {
      `object`.valor = jsonParser.valueAsDouble
    }
  }

  @Throws(IOException::class)
  override fun serialize(
      `object`: SaleInstallment,
      jsonGenerator: JsonGenerator,
      writeStartAndEnd: Boolean
  ) {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Passing true tells each converter to write its own field name before the value.
    BR_COM_SOLLERO_CORE_UTILITIES_ISO8601DATECONVERTER.serialize(`object`.dVenc, "DVenc", true, jsonGenerator);
    BR_COM_SOLLERO_CORE_UTILITIES_FORMAPAGAMENTOCONVERTER.serialize(`object`.forma, "Forma", true, jsonGenerator);
    jsonGenerator.writeNumberField("Id", `object`.id);
    jsonGenerator.writeNumberField("Valor", `object`.valor);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

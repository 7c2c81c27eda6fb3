/*
 * Converts Client to and from a JSON object whose keys are the property names unchanged, such as
 * NCliFor and CpfCnpj. parse moves onto the object and, for each key, advances to the value and
 * lets parseField set the matching property. serialize writes every property under the same key,
 * so a serialized client parses back to equal values. Neither method calls setPessoa or isValid,
 * so Pessoa is kept as sent.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.JsonMapper
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

// LoganSquare finds this mapper by its class name
public class `Client$$JsonObjectMapper` : JsonMapper<Client>() {

    override fun parse(jsonParser: JsonParser): Client? {
        val instance = Client()
        // Before the first read the parser has no current token. One step puts it on the opening
        // brace when the input is an object.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken()
        }
        // A JSON null, array or scalar yields null rather than a Client. skipChildren consumes an
        // array, so the parser ends up past it.
        if (jsonParser.getCurrentToken() !== JsonToken.START_OBJECT) {
            jsonParser.skipChildren()
            return null
        }
        // Each pass starts on a key, and the loop ends at the object's closing brace.
        while (jsonParser.nextToken() !== JsonToken.END_OBJECT) {
            val fieldName = jsonParser.getCurrentName()
            jsonParser.nextToken()
            parseField(instance, fieldName, jsonParser)
            // When a value is a nested object or array, which no Client property takes, this skips
            // to its end so the loop resumes on the next key.
            jsonParser.skipChildren()
        }
        return instance
    }

    /**
     * Matching is exact and case-sensitive, so "bair" is ignored. Keys absent from the JSON keep
     * the constructor defaults; for example, no CPais leaves 1058.
     */
    override fun parseField(instance: Client, fieldName: String?, jsonParser: JsonParser) {
        if ("Bair".equals(fieldName)) {
            // getValueAsString("") turns a JSON null into an empty string instead of null.
            instance.Bair = jsonParser.getValueAsString("")
        } else if ("CCliFor".equals(fieldName)) {
            // Jackson converts what it can: "42" as a string gives 42, while null or text like
            // "abc" gives 0.
            instance.CCliFor = jsonParser.getValueAsInt()
        }  else if ("CEP".equals(fieldName)) {
            instance.CEP = jsonParser.getValueAsString("")
        } else if ("CPais".equals(fieldName)) {
            instance.CPais = jsonParser.getValueAsInt()
        } else if ("CUsuario".equals(fieldName)) {
            instance.CUsuario = jsonParser.getValueAsInt()
        } else if ("Celu".equals(fieldName)) {
            instance.Celu = jsonParser.getValueAsString("")
        } else if ("Cid".equals(fieldName)) {
            instance.Cid = jsonParser.getValueAsString("")
        } else if ("Complemento".equals(fieldName)) {
            instance.Complemento = jsonParser.getValueAsString("")
        } else if ("CpfCnpj".equals(fieldName)) {
            instance.CpfCnpj = jsonParser.getValueAsString("")
        } else if ("Email".equals(fieldName)) {
            instance.Email = jsonParser.getValueAsString("")
        } else if ("Excluir".equals(fieldName)) {
            // A JSON null gives false, and a number gives true when it is non-zero.
            instance.Excluir = jsonParser.getValueAsBoolean()
        } else if ("Fant".equals(fieldName)) {
            instance.Fant = jsonParser.getValueAsString("")
        } else if ("Fone1".equals(fieldName)) {
            instance.Fone1 = jsonParser.getValueAsString("")
        } else if ("IE".equals(fieldName)) {
            instance.IE = jsonParser.getValueAsString("")
        } else if ("Id".equals(fieldName)) {
            instance.Id = jsonParser.getValueAsInt()
        } else if ("Logradouro".equals(fieldName)) {
            instance.Logradouro = jsonParser.getValueAsString("")
        } else if ("NCliFor".equals(fieldName)) {
            instance.NCliFor = jsonParser.getValueAsString("")
        } else if ("NPais".equals(fieldName)) {
            instance.NPais = jsonParser.getValueAsString("")
        } else if ("Numero".equals(fieldName)) {
            instance.Numero = jsonParser.getValueAsString("")
        } else if ("Parc".equals(fieldName)) {
            instance.Parc = jsonParser.getValueAsString("")
        } else if ("Pessoa".equals(fieldName)) {
            instance.Pessoa = jsonParser.getValueAsString("")
        } else if ("RG".equals(fieldName)) {
            instance.RG = jsonParser.getValueAsString("")
        } else if ("UF".equals(fieldName)) {
            instance.UF = jsonParser.getValueAsString("")
        }
    }

    /**
     * When writeStartAndEnd is false, only the fields are emitted, for a caller that opened the
     * enclosing object itself. Keys come out in the same order parseField tests them.
     */
    override fun serialize(clients: Client, jsonGenerator: JsonGenerator, writeStartAndEnd: Boolean) {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject()
        }
        if (clients.Bair != null) {
            jsonGenerator.writeStringField("Bair", clients.Bair)
        }
        // Numbers and the boolean are always written, so a default 0 or false appears in the
        // output too.
        jsonGenerator.writeNumberField("CCliFor", clients.CCliFor)
        if (clients.CEP != null) {
            jsonGenerator.writeStringField("CEP", clients.CEP)
        }
        jsonGenerator.writeNumberField("CPais", clients.CPais)
        jsonGenerator.writeNumberField("CUsuario", clients.CUsuario)
        if (clients.Celu != null) {
            jsonGenerator.writeStringField("Celu", clients.Celu)
        }
        if (clients.Cid != null) {
            jsonGenerator.writeStringField("Cid", clients.Cid)
        }
        if (clients.Complemento != null) {
            jsonGenerator.writeStringField("Complemento", clients.Complemento)
        }
        if (clients.CpfCnpj != null) {
            jsonGenerator.writeStringField("CpfCnpj", clients.CpfCnpj)
        }
        if (clients.Email != null) {
            jsonGenerator.writeStringField("Email", clients.Email)
        }
        jsonGenerator.writeBooleanField("Excluir", clients.Excluir)
        if (clients.Fant != null) {
            jsonGenerator.writeStringField("Fant", clients.Fant)
        }
        if (clients.Fone1 != null) {
            jsonGenerator.writeStringField("Fone1", clients.Fone1)
        }
        if (clients.IE != null) {
            jsonGenerator.writeStringField("IE", clients.IE)
        }
        jsonGenerator.writeNumberField("Id", clients.Id)
        if (clients.Logradouro != null) {
            jsonGenerator.writeStringField("Logradouro", clients.Logradouro)
        }
        if (clients.NCliFor != null) {
            jsonGenerator.writeStringField("NCliFor", clients.NCliFor)
        }
        if (clients.NPais != null) {
            jsonGenerator.writeStringField("NPais", clients.NPais)
        }
        if (clients.Numero != null) {
            jsonGenerator.writeStringField("Numero", clients.Numero)
        }
        if (clients.Parc != null) {
            jsonGenerator.writeStringField("Parc", clients.Parc)
        }
        if (clients.Pessoa != null) {
            jsonGenerator.writeStringField("Pessoa", clients.Pessoa)
        }
        if (clients.RG != null) {
            jsonGenerator.writeStringField("RG", clients.RG)
        }
        if (clients.UF != null) {
            jsonGenerator.writeStringField("UF", clients.UF)
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject()
        }
    }
}

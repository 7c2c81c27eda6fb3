/*
 * A Gson adapter that writes Dates as yyyy-MM-dd'T'HH:mm:ssZ text, reads them back, and keeps JSON
 * null as null.
 */
package com.velnevia.infrastructure.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateAdapter : TypeAdapter<Date>() {
	override fun read(reader: JsonReader): Date? {
		if(reader.peek() == JsonToken.NULL) {
			reader.nextNull()
			return null
		}

		// For example, 2020-03-05T14:30:00-0300 parses to an exact instant, and any other shape
		// throws ParseException.
		return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(reader.nextString())
	}

	override fun write(writer: JsonWriter, value: Date?) {
		val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())

		if(value == null) {
			writer.nullValue()
			return
		}

		writer.value(formatter.format(value))
	}
}

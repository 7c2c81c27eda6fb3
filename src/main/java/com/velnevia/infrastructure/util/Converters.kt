/*
 * Gives Room conversions between entity field types and storable columns. Lists of UsuarioFilial,
 * VendaItem and VendaParcela become JSON text through Gson. Each TypeToken carries the list's
 * element type so Gson can rebuild the list despite erasure. Dates have two mappings: dd/MM/yyyy
 * text and epoch milliseconds.
 */
package com.velnevia.infrastructure.util

import android.arch.persistence.room.TypeConverter

import br.com.sollero.core.model.VendaItem

import com.velnevia.infrastructure.entities.UsuarioFilial
import com.velnevia.infrastructure.entities.VendaParcela
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Converters {
	@TypeConverter
	fun usuarioFilialToString(usuarioFiliais: List<UsuarioFilial>): String {
		return Gson().toJson(usuarioFiliais)
	}

	@TypeConverter
	fun usuarioFilialFromString(json: String): List<UsuarioFilial> {
		val type = object : TypeToken<List<UsuarioFilial>>() {}.type
		return Gson().fromJson(json, type)
	}
	
	@TypeConverter
	fun fromStringToDate(value: String): Date {
		// Parsing uses the default locale and time zone, so 05/03/2020 gives 5 March 2020 at local
		// midnight, and text in any other shape throws ParseException.
		return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(value)
	}
	
	@TypeConverter
	fun dateToString(date: Date): String {
		// The time of day is dropped, so a date read back through fromStringToDate comes out at
		// midnight.
		return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date)
	}

	@TypeConverter
	fun fromTimestamp(value: Long?): Date? {
		// Null passes through as null, and 0 maps to the epoch instant.
		return if (value != null) Date(value) else null
	}

	@TypeConverter
	fun dateToTimeStamp(date: Date?): Long? {
		return date?.time
	}

	@TypeConverter
	fun fromVendaItemListToString(itens: List<VendaItem>): String {
		return Gson().toJson(itens)
	}

	@TypeConverter
	fun fromStringToVendaItemList(json: String): List<VendaItem> {
		val type = object : TypeToken<List<VendaItem>>() {}.type
		return Gson().fromJson(json, type)
	}

	@TypeConverter
	fun fromVendaParcelaListToString(parcelas: List<VendaParcela>): String {
		// Installments register DateAdapter, so their dates are written as yyyy-MM-dd'T'HH:mm:ssZ
		// instead of in Gson's default date form.
		val builder = GsonBuilder().apply {
			registerTypeAdapter(Date::class.java, DateAdapter())
		}

		return builder.create().toJson(parcelas)
	}

	@TypeConverter
	fun fromStringToVendaParcelaList(json: String): List<VendaParcela> {
		val type = object : TypeToken<List<VendaParcela>>() {}.type
		// The reader registers the same DateAdapter as the writer, so it can parse the date
		// strings stored by fromVendaParcelaListToString.
		val builder = GsonBuilder().apply {
			registerTypeAdapter(Date::class.java, DateAdapter())
		}

		return builder.create().fromJson(json, type)
	}
}

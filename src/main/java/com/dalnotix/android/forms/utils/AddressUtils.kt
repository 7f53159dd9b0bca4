/*
 * Address answers live as JSON strings inside FormWithAnswers entries, and these extensions parse
 * them into FullAddressData, merge edits into them, and render them for display or submission.
 * Lookups by question id use singleOrNull, so an id that is absent or appears twice finds no
 * stored address. addAddressAnswer reads the old JSON through getAddressData, merges the new
 * fields and writes the result back through getJsonString.
 */
package com.dalnotix.android.forms.utils

import android.content.res.Resources
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalnotix.android.axis.R
import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.FullAddressData

/**
 * Joins non-null parts into up to three lines; for example addrLine1 "1 Main", city "Oslo", postal
 * "0150" and country "Norway" give "1 Main\nOslo, 0150\nNorway". Empty strings are still joined,
 * because listOfNotNull drops only nulls.
 */
fun FullAddressData.getAddressToDisplay(): String {
    val lines = mutableListOf<String>()
    val street = listOfNotNull(this.addrLine1, this.addrLine2).joinToString(separator = ", ")
    if (street.isNotEmpty()) lines.add(street)
    val region = listOfNotNull(this.city, this.state, this.postal).joinToString(separator = ", ")
    if (region.isNotEmpty()) lines.add(region)
    this.country?.let { lines.add(it) }
    return lines.joinToString(separator = "\n")
}

fun FullAddressData.hasAnyNonNullValue(): Boolean {
    return this.addrLine1 != null ||
            this.addrLine2 != null ||
            this.city != null ||
            this.state != null ||
            this.postal != null ||
            this.country != null
}

fun FullAddressData.getJsonString(): String {
    return Gson().toJson(this)
}

/**
 * Only non-null fields get an entry. Each key is a string resource formatted with id, and
 * mutableMapOf keeps insertion order, so country comes before postal.
 */
fun getAddressAnswerValue(address: FullAddressData, resources: Resources, id: String): Map<String, String> {
    val addressMap = mutableMapOf<String, String>()
    address.addrLine1?.let {
        addressMap[resources.getString(R.string.submission_text_address1, id)] = it
    }
    address.addrLine2?.let {
        addressMap[resources.getString(R.string.submission_text_address2, id)] = it
    }
    address.city?.let {
        addressMap[resources.getString(R.string.submission_text_city, id)] = it
    }
    address.state?.let {
        addressMap[resources.getString(R.string.submission_text_state, id)] = it
    }
    address.country?.let {
        addressMap[resources.getString(R.string.submission_text_country, id)] = it
    }
    address.postal?.let {
        addressMap[resources.getString(R.string.submission_text_postal, id)] = it
    }

    return addressMap
}

fun List<FormWithAnswers>.getAddressValue(id: String): FullAddressData? {
    return singleOrNull { it.id == id }?.answer?.getAddressData()
}


/**
 * Returns a new list. If no entry has qid, every entry is kept as it was and the merged address is
 * discarded.
 */
fun List<FormWithAnswers>.addAddressAnswer(qid: String, answer: FullAddressData): List<FormWithAnswers> {
    val currentAddrData = this.singleOrNull { it.id == qid }
    // A missing entry or an empty answer makes formData null, so every field starts as null.
    val formData = (currentAddrData?.answer ?: "").getAddressData()
    var addrLine1: String? = formData?.addrLine1
    var addrLine2: String? = formData?.addrLine2
    var city: String? = formData?.city
    var state: String? = formData?.state
    var country: String? = formData?.country
    var postal: String? = formData?.postal
    // A null field keeps the stored value, an empty one clears it
    if(answer.addrLine1 != null) addrLine1 = answer.addrLine1.takeIf { it.isNotEmpty() }
    if(answer.addrLine2 != null) addrLine2 = answer.addrLine2.takeIf { it.isNotEmpty() }
    if(answer.city != null) city = answer.city.takeIf { it.isNotEmpty() }
    if(answer.state != null) state = answer.state.takeIf { it.isNotEmpty() }
    if(answer.country != null) country = answer.country.takeIf { it.isNotEmpty() }
    if(answer.postal != null) postal = answer.postal.takeIf { it.isNotEmpty() }
    val addrData = FullAddressData(
        addrLine1 = addrLine1,
        addrLine2 = addrLine2,
        city = city,
        state = state,
        country = country,
        postal = postal
    )
    return this.map {
        if(it.id == qid){
            it.copy(answer = addrData.getJsonString())
        }else it
    }
}

/**
 * Null or empty input returns null without calling Gson, while malformed JSON lets Gson's
 * exception propagate.
 */
fun String?.getAddressData(): FullAddressData? {
    return if(this.isNullOrEmpty().not()) Gson().run {
        this.fromJson<FullAddressData>(this@getAddressData!!, object : TypeToken<FullAddressData>() {}.type) as FullAddressData
    } else null
}

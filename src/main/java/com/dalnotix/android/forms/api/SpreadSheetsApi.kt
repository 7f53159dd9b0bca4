/*
 * Declares one Retrofit call that posts a field map as a form-encoded body to the spreadsheet
 * server script. The reply is parsed directly into SpreadSheetResponse, not a WorkFlowsResponse
 * wrapper.
 */
package com.dalnotix.android.forms.api

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface SpreadSheetsApi {
    @FormUrlEncoded
    @Headers(
        "Content-Type: multipart/form-data",
        "Origin: https://prepopulator.jotform.io",
        "Referer: prepopulator.jotform.io"
    )
    @POST("spreadsheettoform/server.php")
    suspend fun getSpreadSheetData(
        @FieldMap fields: Map<String, String>
    ): SpreadSheetResponse
}

/*
 * One suspend POST that sends an EachlabsRequest and parses the JSON reply into EachlabsResponse;
 * non-success HTTP codes surface as Retrofit exceptions.
 */
package com.norrania.gemmy.api.eachlabs

import retrofit2.http.Body
import retrofit2.http.POST

/** EachLabs route of the cloud functions: text or image output in one call. */
interface EachlabsCloudFunctionService {
    @POST("eachlabs/predict")
    suspend fun predict(@Body request: EachlabsRequest): EachlabsResponse
}

/*
 * Declares Retrofit POST endpoints for the remote parser. Each takes a map as the request body and
 * emits the raw response text as an RxJava Observable. They come in four pairs: parameter
 * recovery, telemetry report, instruction packaging and instruction-result parsing. In each pair
 * the Test-suffixed member targets a separate test host. Every endpoint uses an absolute URL, so
 * it does not depend on a Retrofit base URL.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Keeps generic parameters such as Map<String, Any?> free of Java wildcards, so Retrofit sees the
 * declared types as written.
 */
@JvmSuppressWildcards
interface ApiService {

    @POST("https://gateway.example/api/parser/ParamRecovery")
    fun ParamRecovery(@Body map: Map<String, Any?>): Observable<String>

    @POST("http://test-parser.example/ParamRecovery")
    fun ParamRecoveryTest(@Body map: Map<String, Any?>): Observable<String>

    @POST("https://gateway.example/api/parser/getTeleReport")
    fun getTeleReport(@Body map: Map<String, Any?>): Observable<String>

    @POST("http://test-parser.example/getTeleReport")
    fun getTeleReportTest(@Body map: Map<String, Any?>): Observable<String>

    @POST("https://gateway.example/api/parser/PackagingInstructions")
    fun packagingInstructions(@Body map: Map<String, Any?>): Observable<String>

    @POST("https://gateway.example/api/parser/ParserInstructionsResult")
    fun packagingInstructionsResult(@Body map: Map<String, Any?>): Observable<String>

    @POST("http://test-parser.example/ParserInstructionsResult")
    fun packagingInstructionsResultTest(@Body map: Map<String, Any?>): Observable<String>

    @POST("http://test-parser.example/PackagingInstructions")
    fun packagingInstructionsTest(@Body map: Map<String, Any?>): Observable<String>
}

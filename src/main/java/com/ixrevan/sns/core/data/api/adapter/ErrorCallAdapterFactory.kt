/*
 * Retrofit call adapter that wraps every Call-returning method in ErrorCall. Successful responses
 * pass through unchanged. An unsuccessful HTTP response is parsed by toError, and transport
 * failures are classified by their type. Async callers receive the SdkEvent through onFailure, and
 * sync callers get it thrown from execute.
 */
package com.ixrevan.sns.core.data.api.adapter

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrevan.sns.core.common.StringProvider
import com.ixrevan.sns.core.data.model.SdkEvent
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Turns failed calls into [SdkEvent] errors: an error answer into [SdkEvent.ApiError] (its text
 * from the "errorCodes" dictionary when it has one for the answer's `errorCode`, else the answer's
 * `description`) or [SdkEvent.GenericError], an unreachable server into [SdkEvent.NetworkError]
 * and anything else into [SdkEvent.ThrowableError]. Covers suspend methods too, which Retrofit
 * builds on `Call`.
 */
internal class ErrorCallAdapterFactory(
    private val errorTexts: StringProvider
) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Declines other return types, so later factories in Retrofit's list can handle them.
        if (getRawType(returnType) != Call::class.java) return null
        // The response type is Call's type argument; for example, User for Call<User>.
        val responseType = getParameterUpperBound(0, returnType as java.lang.reflect.ParameterizedType)
        return object : CallAdapter<Any, Call<Any>> {
            override fun responseType(): Type = responseType
            override fun adapt(call: Call<Any>): Call<Any> = ErrorCall(call)
        }
    }

    private fun toError(response: Response<*>): SdkEvent {
        val body = try {
            // A missing, empty or non-JSON error body ends up as a null body; Gson exceptions are
            // caught.
            Gson().fromJson(response.errorBody()?.string(), JsonObject::class.java)
        } catch (e: Exception) {
            null
        }
        // An errorCode that is not a JSON primitive is ignored.
        val errorCode = body?.get("errorCode")?.takeIf { it.isJsonPrimitive }?.asInt
        // For example, errorCode 1004 looks up the key "1004"; a text found there wins over the
        // body's description.
        val description = errorCode?.let { errorTexts.getText(it.toString())?.toString() }
            ?: body?.get("description")?.takeIf { it.isJsonPrimitive }?.asString
        // When neither source gives a description, the result is a GenericError that carries only
        // the HTTP status.
        return if (description == null) {
            SdkEvent.GenericError(response.code())
        } else {
            SdkEvent.ApiError(response.code(), errorCode, description)
        }
    }

    /**
     * Inner class, so it can call toError.
     */
    private inner class ErrorCall(private val delegate: Call<Any>) : Call<Any> {

        override fun enqueue(callback: Callback<Any>) {
            delegate.enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    if (response.isSuccessful) {
                        // Passes this wrapper, not the delegate, so the callback sees the call it
                        // enqueued.
                        callback.onResponse(this@ErrorCall, response)
                    } else {
                        callback.onFailure(this@ErrorCall, toError(response))
                    }
                }

                // An IOException means the server was not reached or the connection broke.
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    callback.onFailure(
                        this@ErrorCall,
                        if (t is IOException) SdkEvent.NetworkError(t) else SdkEvent.ThrowableError(t)
                    )
                }
            })
        }

        override fun execute(): Response<Any> {
            val response = try {
                // Exceptions other than IOException propagate from execute unchanged.
                delegate.execute()
            } catch (e: IOException) {
                throw SdkEvent.NetworkError(e)
            }
            // Thrown before returning, so callers of execute only ever get successful responses.
            if (!response.isSuccessful) throw toError(response)
            return response
        }

        /**
         * The clone wraps the cloned delegate, so the copy keeps the error mapping.
         */
        override fun clone(): Call<Any> = ErrorCall(delegate.clone())
        /**
         * Status, cancel, request and timeout just forward to the delegate.
         */
        override fun isExecuted() = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled() = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }
}

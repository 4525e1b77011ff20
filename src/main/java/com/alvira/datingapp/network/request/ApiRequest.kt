package com.alvira.datingapp.network.request

import android.content.Context
import android.os.Looper
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.network.ApiErrorException
import com.alvira.datingapp.network.exceptions.ConnectionException
import com.alvira.datingapp.network.parsers.BaseParser
import com.alvira.datingapp.state.AppState
import com.appspartner.flirtme.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * One call to the backend: GET sends the parameters in the query string, POST as a form body, or
 * as multipart when a file was added. The JSON answer goes through the parser, and the outcome to
 * the callback on the thread that ran the call. With withSession the device's client hash and the
 * user id go along.
 */
abstract class ApiRequest<T>(
    protected val context: Context,
    private val method: String,
    private val path: String,
    private val parser: BaseParser<T>,
    private val withSession: Boolean = true
) {
    /**
     * These keep insertion order, so parameters go out in the order they were added. Adding a key
     * again overwrites its value.
     */
    private val params = LinkedHashMap<String, String>()
    private val files = LinkedHashMap<String, String>()

    fun addString(key: String, value: String?) {
        // A null value adds nothing and leaves any earlier value for that key in place.
        if (value != null) params[key] = value
    }

    fun addInt(key: String, value: Int) {
        params[key] = value.toString()
    }

    fun addLong(key: String, value: Long) {
        params[key] = value.toString()
    }

    fun addDouble(key: String, value: Double) {
        params[key] = value.toString()
    }

    fun addBoolean(key: String, value: Boolean) {
        params[key] = value.toString()
    }

    /**
     * path may also be a server URL; writeMultipart sends anything that is not a local file as a
     * plain text part.
     */
    fun addFile(key: String, path: String) {
        files[key] = path
    }

    /** Runs the call on a new thread; the outcome is dropped. */
    fun send() = execute(null, false)

    /** Runs the call on a new thread. */
    fun send(callback: ApiCallback<T>?) = execute(callback, false)

    /**
     * Runs the call on the calling thread, or on a new one when synchronous is false or the caller
     * is the main thread, where Android allows no network.
     */
    fun execute(callback: ApiCallback<T>?, synchronous: Boolean = true) {
        // The new thread calls back in with synchronous true, so the network work runs exactly
        // once, off the main thread.
        if (!synchronous || Looper.myLooper() == Looper.getMainLooper()) {
            Thread { execute(callback, true) }.start()
            return
        }
        val result: T
        try {
            result = parser.parseResponse(context, call())
        } catch (e: ApiErrorException) {
            callback?.onErrorCodes(e.errorCodes)
            return
        } catch (e: IOException) {
            callback?.onError(ConnectionException(e))
            return
        } catch (e: Exception) {
            callback?.onError(e)
            return
        }
        // onSuccess sits outside the try, so an exception it throws is not reported as onError.
        callback?.onSuccess(result)
    }

    private fun call(): JsonObject {
        // This is a copy, so the session values never stay in params between runs of the same
        // request.
        val all = LinkedHashMap(params)
        if (withSession) {
            val state = AppState.get(context)
            // A missing hash or user id is left out rather than sent empty.
            state.client.clientHash?.let { all["clientHash"] = it }
            state.user?.userId?.let { all["userHash"] = it }
        }
        val query = all.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val base = context.getString(R.string.api_url) + path
        // A GET with no parameters gets no trailing question mark. POST never puts the query in
        // the URL.
        val connection = URL(if (method == "GET" && query.isNotEmpty()) "$base?$query" else base).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            if (method == "POST") {
                connection.doOutput = true
                // Without files, the body is the same encoded query a GET would use, for example
                // "limit=20&offset=0".
                if (files.isEmpty()) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    connection.outputStream.use { it.write(query.toByteArray(Charsets.UTF_8)) }
                } else {
                    writeMultipart(connection, all)
                }
            }
            // A status of 400 or above makes inputStream throw an IOException, which reaches the
            // callback as ConnectionException.
            val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            // A body that is not a JSON object throws here. The error is not an IOException, so it
            // reaches onError unwrapped.
            return JsonParser.parseString(body).asJsonObject
        } finally {
            // Runs even when reading or parsing throws.
            connection.disconnect()
        }
    }

    private fun writeMultipart(connection: HttpURLConnection, fields: Map<String, String>) {
        // Plain fields are written before files. Every part ends with CRLF, and the closing
        // boundary carries two trailing dashes.
        val boundary = "----ApiRequest" + System.currentTimeMillis()
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        DataOutputStream(connection.outputStream).use { out ->
            for ((key, value) in fields) {
                out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$key\"\r\n\r\n".toByteArray(Charsets.UTF_8))
                out.write(value.toByteArray(Charsets.UTF_8))
                out.write("\r\n".toByteArray(Charsets.UTF_8))
            }
            for ((key, path) in files) {
                val file = File(path)
                if (!file.isFile) {
                    // An image already on the server is sent back as its URL.
                    out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$key\"\r\n\r\n$path\r\n".toByteArray(Charsets.UTF_8))
                    continue
                }
                out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$key\"; filename=\"${file.name}\"\r\nContent-Type: application/octet-stream\r\n\r\n".toByteArray(Charsets.UTF_8))
                // The whole file is read into memory before it is written.
                out.write(file.readBytes())
                out.write("\r\n".toByteArray(Charsets.UTF_8))
            }
            out.write("--$boundary--\r\n".toByteArray(Charsets.UTF_8))
        }
    }

    companion object {
        /**
         * Same as request.send(callback), so the call always runs on a new thread.
         */
        fun <T> send(request: ApiRequest<T>, callback: ApiCallback<T>?) = request.send(callback)
    }
}

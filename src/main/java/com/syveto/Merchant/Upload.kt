/*
 * One shared builder. The url, fields and headers stay set until replaced and apply to every later
 * Executor call, while files pile up until the next Executor call takes them. Call the setters
 * first, then Executor. Each call writes all fields before all files on its own thread and ends
 * the body with the closing boundary.
 */
package com.syveto.Merchant

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/**
 * Collects a multipart/form-data POST (url, fields, headers, files); Executor sends it on a
 * worker thread and hands the status code and body to the callback on the main thread.
 */
object Upload {
    private var url = ""
    private var body: Map<String, String> = emptyMap()
    private var headers: Map<String, String> = emptyMap()
    private val files = ArrayList<Pair<String, File>>()

    fun url(url: String) {
        this.url = url
    }

    fun bodyParameter(params: Map<String, String>) {
        body = params
    }

    fun headerParameter(params: Map<String, String>) {
        headers = params
    }

    fun addFilePart(name: String, file: File) {
        files.add(name to file)
    }

    fun addFileList(list: List<File>, name: String) {
        list.forEach { files.add(name to it) }
    }

    fun Executor(callback: (status: Int, response: String) -> Unit) {
        val url = url
        val body = body
        val headers = headers
        // The list is copied and the shared one emptied at once, so files added while an upload
        // runs go to the next request.
        val files = ArrayList(files)
        this.files.clear()
        Thread {
            var status = -1
            val response = try {
                val boundary = "----Upload" + System.currentTimeMillis()
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                // Set before the caller's headers, so a Content-Type entry in headerParameter
                // replaces it.
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                conn.outputStream.use { out ->
                    fun write(s: String) = out.write(s.toByteArray(Charsets.UTF_8))
                    body.forEach { (k, v) ->
                        write("--$boundary\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n")
                    }
                    files.forEach { (name, file) ->
                        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                        write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${file.name}\"\r\nContent-Type: $type\r\n\r\n")
                        file.inputStream().use { it.copyTo(out) }
                        write("\r\n")
                    }
                    write("--$boundary--\r\n")
                }
                status = conn.responseCode
                // Error responses carry their body in errorStream, which may be null; a missing
                // stream becomes an empty response.
                val stream = if (status >= 400) conn.errorStream else conn.inputStream
                val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
                conn.disconnect()
                text
            } catch (e: IOException) {
                e.toString()
            }
            Handler(Looper.getMainLooper()).post { callback(status, response) }
        }.start()
    }
}

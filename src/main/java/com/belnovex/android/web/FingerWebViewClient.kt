/*
 * Injects a bundled JavaScript asset into each page this client finishes loading. onPageFinished
 * reads the asset through readAsset and evaluates it in the WebView.
 */
package com.belnovex.android.web

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

open class FingerWebViewClient(private val context: Context): WebViewClient() {
    /**
     * Reads the asset line by line and appends "\n" after every line, including the last. If
     * reading fails, it returns whatever was read so far, possibly an empty string.
     */
    private fun readAsset(fileName: String): String {
        val builder = StringBuilder()

        try {
            val `is` = context.assets.open(fileName)
            val reader = BufferedReader(InputStreamReader(`is`))

            var line: String?
            while (true) {
                line = reader.readLine()
                if (line == null) {
                    break
                }

                builder.append(line).append("\n")
            }

            reader.close()
            `is`.close()
        } catch (ie: IOException) {
            ie.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return builder.toString()
    }

    /**
     * Runs on every finished load, so the script is re-evaluated on each navigation or reload. The
     * asset name must match the bundled file exactly.
     */
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        val script = readAsset("fingeWebInerface.js")
        view.evaluateJavascript(script, null)
    }
}

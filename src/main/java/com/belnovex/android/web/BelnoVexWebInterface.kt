/*
 * Bridges JavaScript running in a WebView to BelnoVexManager. The page calls postMessage with a
 * JSON message, which is moved onto the WebView's thread; there dispatchMessage reads the event
 * key and hands the param object, re-serialized as text, to one private handler. Each handler
 * parses its own fields, checks their JSON types and silently skips the call if any is wrong.
 * Setter-style handlers pass listeners with empty bodies, so their results never reach the page.
 * Query and in-app handlers take a JavaScript function name from "fnc" and call it back through
 * callJavascript with the result data.
 */
package com.belnovex.android.web

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.belnovex.android.BelnoVexManager
import com.belnovex.android.NetworkUtility
import com.belnovex.android.interfaces.OnCampaignClickListener
import org.json.JSONException
import org.json.JSONObject

class BelnoVexWebInterface(val context: Context,
                             val webView: WebView?) {

    companion object {
        /**
         * The message keys read in dispatchMessage start with this same string.
         */
        const val NAME: String = "FingerHandler"

        /**
         * Expects a message such as
         * {"FingerHandlerEventKey":"addTag","FingerHandlerParamKey":{"tags":"a"}}. The param is
         * turned back into text and reparsed by the chosen handler. An unknown key, or a key that
         * is not a string, matches no branch and the message is dropped.
         */
        private fun dispatchMessage(json: String, webInterface: BelnoVexWebInterface) {
            try {
                val msg = JSONObject(json)

                val key: Any? = msg.opt("FingerHandlerEventKey")
                val param: Any? = msg.opt("FingerHandlerParamKey")

                // A missing param becomes an empty string. Handlers that parse it then throw
                // JSONException, which is caught either in the handler or below. An explicit JSON
                // null becomes the text "null" instead.
                val jsonString = param?.toString() ?: ""

                // Comparing Any? with a String literal uses equals, so only an exact,
                // case-sensitive string key matches. setDevice and removeIdentity ignore the param
                // entirely.
                if(key == "setDevice") {
                    webInterface.setDevice2()
                } else if (key == "checkPush") {
                    webInterface.checkPush2(jsonString)
                } else if (key == "setPushEnable") {
                    webInterface.setPushEnable2(jsonString)
                } else if (key == "setAdvertisePushEnable") {
                    webInterface.setAdvertisePushEnable2(jsonString)
                }  else if (key == "setIdentity") {
                    webInterface.setIdentity2(jsonString)
                } else if (key == "setUniqueIdentity") {
                    webInterface.setUniqueIdentity2(jsonString)
                } else if (key == "removeIdentity") {
                    webInterface.removeIdentity2()
                } else if (key == "initTag") {
                    webInterface.initTag2(jsonString)
                } else if (key == "addTag") {
                    webInterface.addTag2(jsonString)
                } else if (key == "removeTag") {
                    webInterface.removeTag2(jsonString)
                } else if (key == "getPushList") {
                    webInterface.getPushList2(jsonString)
                } else if (key == "getDeviceTag") {
                    webInterface.getDeviceTag2(jsonString)
                } else if (key == "getAllTag") {
                    webInterface.getAllTag2(jsonString)
                } else if (key == "getDeviceInfo") {
                    webInterface.getDeviceInfo2(jsonString)
                } else if (key == "getAppReport") {
                    webInterface.getAppReport2(jsonString)
                } else if (key == "showInAppPush") {
                    webInterface.showInAppPush2(jsonString)
                } else if (key == "showInAppPushDeft") {
                    webInterface.showInAppPushDeft2(jsonString)
                } else if (key == "showInAppPushTarget") {
                    webInterface.showInAppPushTarget2(jsonString)
                } else if (key == "sendUserSegment") {
                    webInterface.sendUserSegment(jsonString)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fire-and-forget: the listener bodies are empty, so success and failure are both invisible to
     * the page.
     */
    private fun setDevice2() {
        val manager = BelnoVexManager.getInstance(context)
        manager.setDevice(object : NetworkUtility.ObjectListener {
            override fun onComplete(status: String, message: String, data: JSONObject?) {
            }

            override fun onError(status: String, message: String) {
            }
        })
    }

    /**
     * All three fields must be JSON strings, for example {"msgTag":"m","mode":"x","lcode":"y"}. If
     * any field is missing or of another type, nothing is sent and nothing is reported.
     */
    private fun checkPush2(json: String) {
        try {
            val msg = JSONObject(json)
            val msgTag = msg.opt("msgTag")
            val mode = msg.opt("mode")
            val lcode = msg.opt("lcode")

            if (msgTag is String && mode is String && lcode is String) {

                val manager = BelnoVexManager.getInstance(context)
                manager.checkPush(msgTag, mode, lcode, object : NetworkUtility.ObjectListener {
                    override fun onComplete(status: String, message: String, data: JSONObject?) {
                    }

                    override fun onError(status: String, message: String) {
                    }
                })

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * enable must be a JSON boolean. A string "true" or the number 1 is silently ignored.
     */
    private fun setPushEnable2(json: String) {
        try {
            val msg = JSONObject(json)
            val enable = msg.opt("enable")

            if (enable is Boolean) {

                val manager = BelnoVexManager.getInstance(context)
                manager.setPushEnable(enable, object : NetworkUtility.ObjectListener {
                    override fun onComplete(status: String, message: String, data: JSONObject?) {
                    }

                    override fun onError(status: String, message: String) {
                    }
                })

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same shape as setPushEnable2: {"enable":true}. Any non-boolean value skips the call.
     */
    private fun setAdvertisePushEnable2(json: String) {
        try {
            val msg = JSONObject(json)
            val enable = msg.opt("enable")

            if (enable is Boolean) {

                val manager = BelnoVexManager.getInstance(context)
                manager.setAdvertisePushEnable(enable, object : NetworkUtility.ObjectListener {
                    override fun onComplete(status: String, message: String, data: JSONObject?) {
                    }

                    override fun onError(status: String, message: String) {
                    }
                })

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * id must be a JSON string. A numeric id such as {"id":42} fails the type check and is
     * ignored.
     */
    private fun setIdentity2(json: String) {
        try {
            val msg = JSONObject(json)
            val id = msg.opt("id")

            if (id is String) {

                val manager = BelnoVexManager.getInstance(context)
                manager.setIdentity(id, object : NetworkUtility.ObjectListener {
                    override fun onComplete(status: String, message: String, data: JSONObject?) {
                    }

                    override fun onError(status: String, message: String) {
                    }
                })

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * There is no try here, so a malformed param surfaces as a JSONException caught in
     * dispatchMessage. The page must send the key spelled exactly "isAlram". Inside the callbacks,
     * the listener's message parameter shadows this local.
     */
    private fun setUniqueIdentity2(json: String) {

            val msg = JSONObject(json)
            val id = msg.opt("id")
            val isAlram = msg.opt("isAlram")
            val message = msg.opt("msg")

            if (id is String && message is String && isAlram is Boolean) {

                val manager = BelnoVexManager.getInstance(context)
                manager.setUniqueIdentity(id, isAlram, message, object : NetworkUtility.ObjectListener {
                    override fun onComplete(status: String, message: String, data: JSONObject?) {
                    }

                    override fun onError(status: String, message: String) {
                    }
                })

            }
    }

    /**
     * Takes no parameters. The result is discarded by the empty listener.
     */
    private fun removeIdentity2() {
        try {
            val manager = BelnoVexManager.getInstance(context)
            manager.removeIdentity(object : NetworkUtility.ObjectListener {
                override fun onComplete(status: String, message: String, data: JSONObject?) {
                }

                override fun onError(status: String, message: String) {
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * tags is forwarded as one string, unchanged. How it is split or interpreted is left to
     * BelnoVexManager.
     */
    private fun initTag2(json: String) {
        try {
            val msg = JSONObject(json)
            val tags = msg.opt("tags")

            if (tags is String) {

                val manager = BelnoVexManager.getInstance(context)
                manager.initTag(tags, object : NetworkUtility.ObjectListener {
                    override fun onComplete(status: String, message: String, data: JSONObject?) {
                    }

                    override fun onError(status: String, message: String) {
                    }
                })

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same {"tags": "..."} shape as initTag2. A non-string value, such as a JSON array, is
     * ignored.
     */
    private fun addTag2(json: String) {
        try {
            val msg = JSONObject(json)
            val tags = msg.opt("tags")

            if (tags is String) {

                val manager = BelnoVexManager.getInstance(context)
                manager.addTag(tags, object : NetworkUtility.ObjectListener {
                    override fun onComplete(status: String, message: String, data: JSONObject?) {
                    }

                    override fun onError(status: String, message: String) {
                    }
                })

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors addTag2, with the same string-only check on tags.
     */
    private fun removeTag2(json: String) {
        try {
            val msg = JSONObject(json)
            val tags = msg.opt("tags")

            if (tags is String) {

                val manager = BelnoVexManager.getInstance(context)
                manager.removeTag(tags, object : NetworkUtility.ObjectListener {
                    override fun onComplete(status: String, message: String, data: JSONObject?) {
                    }

                    override fun onError(status: String, message: String) {
                    }
                })

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Expects {"data": ...}. optString returns the text form of data, so both a nested object and
     * an already-stringified object reparse into a JSONObject. A missing data field yields "",
     * which throws JSONException, caught in dispatchMessage. A null listener means no result comes
     * back.
     */
    private fun sendUserSegment(json: String) {

        if ((json != null) && (json.isNotEmpty()) ) {

            val joEntity = JSONObject(json)

            val manager = BelnoVexManager.getInstance(context)
            manager.requestSendSegment(JSONObject(joEntity.optString("data")), null)

        }
    }

    /**
     * The query pattern: fnc names a page function. On success it receives the result data; on
     * error it receives null, which callJavascript sends as the string "null". A missing or
     * non-string fnc skips the request entirely.
     */
    private fun getPushList2(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                val manager = BelnoVexManager.getInstance(context)
                manager.getPushList(object: NetworkUtility.ObjectListener {
                    override fun onComplete(
                        status: String,
                        message: String,
                        data: JSONObject?
                    ) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }

                    }

                    override fun onError(status: String, message: String) {
                        webView?.apply {
                            callJavascript(fnc, null)
                        }
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Same callback pattern as getPushList2, applied to the device's tags.
     */
    private fun getDeviceTag2(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                val manager = BelnoVexManager.getInstance(context)
                manager.getDeviceTag(object: NetworkUtility.ObjectListener {
                    override fun onComplete(
                        status: String,
                        message: String,
                        data: JSONObject?
                    ) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }

                    }

                    override fun onError(status: String, message: String) {
                        webView?.apply {
                            callJavascript(fnc, null)
                        }
                    }

                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Same callback pattern as getPushList2. Error status and message are not passed to the page.
     */
    private fun getAllTag2(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                val manager = BelnoVexManager.getInstance(context)
                manager.getAllTag(object: NetworkUtility.ObjectListener {
                    override fun onComplete(
                        status: String,
                        message: String,
                        data: JSONObject?
                    ) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }

                    }

                    override fun onError(status: String, message: String) {
                        webView?.apply {
                            callJavascript(fnc, null)
                        }
                    }

                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Same callback pattern. The page function sees only data or null, never the status.
     */
    private fun getDeviceInfo2(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                val manager = BelnoVexManager.getInstance(context)
                manager.getDeviceInfo(object: NetworkUtility.ObjectListener {
                    override fun onComplete(
                        status: String,
                        message: String,
                        data: JSONObject?
                    ) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }


                    }

                    override fun onError(status: String, message: String) {
                        webView?.apply {
                            callJavascript(fnc, null)
                        }
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Same callback pattern as the other queries, so the page should treat the string "null" as
     * failure.
     */
    private fun getAppReport2(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                val manager = BelnoVexManager.getInstance(context)
                manager.getAppReport(object: NetworkUtility.ObjectListener {
                    override fun onComplete(
                        status: String,
                        message: String,
                        data: JSONObject?
                    ) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }
                    }

                    override fun onError(status: String, message: String) {
                        webView?.apply {
                            callJavascript(fnc, null)
                        }
                    }

                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
   /**
    * Close, not-today and click all invoke the same fnc with the campaign data. The page can only
    * tell them apart by the data contents. onFailed never calls back, so on failure the page
    * function is not called at all.
    */
   private fun showInAppPush2(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                val manager = BelnoVexManager.getInstance(context)
                manager.showInAppPush(object: OnCampaignClickListener {
                    override fun onClose(data: JSONObject?) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }
                    }

                    override fun onNotToday(data: JSONObject?) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }
                    }

                    override fun onClick(data: JSONObject?) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }
                    }

                    override fun onFailed(status: String, message: String) {

                    }

                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Same as showInAppPush2 but goes through showInAppPushDeft. Failure is again not reported to
     * the page.
     */
    private fun showInAppPushDeft2(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                val manager = BelnoVexManager.getInstance(context)
                manager.showInAppPushDeft(object: OnCampaignClickListener {
                    override fun onClose(data: JSONObject?) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }
                    }

                    override fun onNotToday(data: JSONObject?) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }
                    }

                    override fun onClick(data: JSONObject?) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }
                    }

                    override fun onFailed(status: String, message: String) {

                    }

                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Same three-way callback as showInAppPush2, through showInAppPushTarget.
     */
    private fun showInAppPushTarget2(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {

                val manager = BelnoVexManager.getInstance(context)
                manager.showInAppPushTarget(object: OnCampaignClickListener {
                    override fun onClose(data: JSONObject?) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }
                    }

                    override fun onNotToday(data: JSONObject?) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }
                    }

                    override fun onClick(data: JSONObject?) {
                        webView?.apply {
                            callJavascript(fnc, data)
                        }
                    }

                    override fun onFailed(status: String, message: String) {

                    }

                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Builds a call such as onList("{\"a\":1}"). The page function therefore receives a string and
     * must parse it itself. For null data, Kotlin's toString on a null receiver gives "null",
     * producing onList("null").
     */
    fun WebView.callJavascript(
            script: String,
            data: JSONObject?
    ) {
        // The data is passed as a properly escaped JS string literal.
        webView?.evaluateJavascript("$script(${JSONObject.quote(data.toString())})", null)
    }

    /**
     * JavascriptInterface methods are invoked on a WebView background thread. post moves dispatch
     * onto the WebView's UI thread, where evaluateJavascript in the callbacks may run. If webView
     * is null, the message is dropped.
     */
    @JavascriptInterface
    fun postMessage(json: String) {
        try {
            webView?.apply {
                post {
                    dispatchMessage(json, this@BelnoVexWebInterface)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}

/*
 * Fetches the face API's access token for FaceManager.apiKey and secretKey from FaceManager.apiHost.
 */
package com.mireria.shys.lib.face

import com.lzy.okgo.OkGo
import org.json.JSONObject

object AuthService {
    /**
     * @return the access token, or null when the service gives none
     */
    fun getAuth(): String? = try {
        val body = OkGo.post<String>("${FaceManager.apiHost}/oauth/2.0/token?grant_type=client_credentials" +
                "&client_id=${FaceManager.apiKey}&client_secret=${FaceManager.secretKey}").execute().body()?.string()
        JSONObject(body.orEmpty()).optString("access_token").ifEmpty { null }
    } catch (e: Exception) {
        null
    }
}

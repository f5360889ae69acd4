/*
 * Receives the single outcome of one face capture: an image or a failure message.
 */
package com.mireria.shys.lib.face

interface FaceCallback {
    /**
     * @param base64Image 采集到的人脸图片（Base64）
     */
    fun onSuccess(base64Image: String)

    fun onFail(message: String)
}

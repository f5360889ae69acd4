/*
 * Stand-in for the face SDK example's quality settings (not served by any registry): reads the thresholds of one
 * level from the app's asset FILE, a JSON object keyed by level; config is null when the file or level is
 * missing or bad.
 */
package com.baidu.idl.face.example.manager

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class QualityConfigManager private constructor() {
    var config: QualityConfig? = null
        private set

    fun readQualityFile(context: Context, qualityLevel: Int) {
        config = try {
            context.assets.open(FILE).reader().use {
                Gson().fromJson<Map<String, QualityConfig>>(it, object : TypeToken<Map<String, QualityConfig>>() {}.type)
            }[qualityLevel.toString()]
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        const val FILE = "quality_config.json"
        private val instance = QualityConfigManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class QualityConfig(
    val blur: Float, val minIllum: Float, val maxIllum: Float,
    val leftEyeOcclusion: Float, val rightEyeOcclusion: Float, val noseOcclusion: Float, val mouseOcclusion: Float,
    val leftContourOcclusion: Float, val rightContourOcclusion: Float, val chinOcclusion: Float,
    val pitch: Int, val yaw: Int, val roll: Int
)

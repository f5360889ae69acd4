/*
 * Stand-in for the face SDK example's app-wide settings (not served by any registry).
 */
package com.baidu.idl.face.example

import com.baidu.idl.face.platform.LivenessTypeEnum

object ExampleApplication {
    val livenessList = mutableListOf<LivenessTypeEnum>()
    var qualityLevel = 0
    var isLivenessRandom = false
    var isOpenSound = true
}

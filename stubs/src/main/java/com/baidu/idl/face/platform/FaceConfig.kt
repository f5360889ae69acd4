/*
 * Stand-in for the face SDK's config (not served by any registry): the values the app sets.
 */
package com.baidu.idl.face.platform

/**
 * Holds detection thresholds and options as plain fields, all zero, false or empty except isSound,
 * and each setter only assigns its field.
 */
class FaceConfig {
    var blurnessValue = 0f
    var brightnessValue = 0f
    var brightnessMaxValue = 0f
    var occlusionLeftEyeValue = 0f
    var occlusionRightEyeValue = 0f
    var occlusionNoseValue = 0f
    var occlusionMouthValue = 0f
    var occlusionLeftContourValue = 0f
    var occlusionRightContourValue = 0f
    var occlusionChinValue = 0f
    var headPitchValue = 0
    var headYawValue = 0
    var headRollValue = 0
    var notFaceValue = 0f
    var eyeClosedValue = 0f
    var cacheImageNum = 0
    var livenessTypeList: List<LivenessTypeEnum> = emptyList()
    var isLivenessRandom = false
    var scale = 0f
    var cropHeight = 0
    var cropWidth = 0
    var enlargeRatio = 0f
    var secType = 0
    @JvmField var minFaceSize = 0
    @JvmField var isSound = true
    @JvmField var timeDetectModule = 0L
    @JvmField var faceFarRatio = 0f
    @JvmField var faceClosedRatio = 0f

    fun setMinFaceSize(size: Int) {
        minFaceSize = size
    }

    fun setSound(sound: Boolean) {
        isSound = sound
    }

    fun setTimeDetectModule(millis: Long) {
        timeDetectModule = millis
    }

    fun setFaceFarRatio(ratio: Float) {
        faceFarRatio = ratio
    }

    fun setFaceClosedRatio(ratio: Float) {
        faceClosedRatio = ratio
    }
}

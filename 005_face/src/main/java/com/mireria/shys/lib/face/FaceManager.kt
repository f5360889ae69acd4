/*
 * Runs a face capture from configuration to result, and separately compares two face images
 * through a remote service. init stores the application and license values. start registers this
 * object with EventBus, keeps the callback and fills the action order list, then builds the SDK
 * config and initializes the SDK; on success it opens a capture screen. That screen's outcome
 * comes back as a FaceSuccessEvent or FaceCancelEvent, which the subscribers pass to the stored
 * callback on the main thread. release undoes the registration and drops the callback, while match
 * needs only an access token.
 */
package com.mireria.shys.lib.face

import android.app.Application
import android.content.Intent
import android.util.Log

import com.baidu.idl.face.example.ExampleApplication
import com.baidu.idl.face.example.FaceDetectExpActivity
import com.baidu.idl.face.example.FaceLivenessExpActivity
import com.baidu.idl.face.example.event.FaceCancelEvent
import com.baidu.idl.face.example.event.FaceSuccessEvent
import com.baidu.idl.face.example.manager.QualityConfigManager
import com.baidu.idl.face.example.utils.SharedPreferencesUtil
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.baidu.idl.face.platform.listener.IInitCallback
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object FaceManager {

    /**
     * Must be set by init before start, because setFaceConfig and SDK initialization read it;
     * lateinit throws if it is read before that.
     */
    lateinit var app: Application

    lateinit var apiKey: String
    lateinit var secretKey: String
    lateinit var licenseId: String
    lateinit var licenseFileName: String

    /**
     * The face API's address, read by match and AuthService.
     */
    var apiHost = "https://aip.baidubce.com"

    /**
     * Only stores the values; no SDK work happens until start.
     */
    fun init(
        app: Application,
        apiKey: String,
        secretKey: String,
        licenseId: String,
        licenseFileName: String
    ) {
        this.app = app

        this.apiKey = apiKey
        this.secretKey = secretKey
        this.licenseId = licenseId
        this.licenseFileName = licenseFileName
    }

    /**
     * 开始采集人脸照片，返回Base64截图
     *
     * 请在主线程调用，结果在主线程返回。
     */
    fun start(callback: FaceCallback, isActionLive: Boolean) {
        // The guard stops repeated start calls from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Set before initialization so that config and SDK failures reach this caller. A later
        // start replaces it, so only the latest caller hears results.
        FaceManager.callback = callback
        // Must run before initLicense, because setFaceConfig copies livenessList into the SDK
        // config.
        addActionLive()
        initLicense(isActionLive)
    }

    private val TAG = FaceManager::class.java.simpleName
    /**
     * Null until start and again after release; every report uses ?. so events arriving then are
     * dropped.
     */
    private var callback: FaceCallback? = null

    /**
     * 添加活体检测顺序
     */
    private fun addActionLive() {
        // Cleared first so repeated starts do not append duplicates; the list always ends with
        // these six actions in this fixed order.
        ExampleApplication.livenessList.clear()
        ExampleApplication.livenessList.add(LivenessTypeEnum.Eye)
        ExampleApplication.livenessList.add(LivenessTypeEnum.HeadLeft)
        ExampleApplication.livenessList.add(LivenessTypeEnum.HeadRight)
        ExampleApplication.livenessList.add(LivenessTypeEnum.HeadUp)
        ExampleApplication.livenessList.add(LivenessTypeEnum.HeadDown)
        ExampleApplication.livenessList.add(LivenessTypeEnum.Mouth)
    }

    /**
     * 设置配置并加载license文件。
     * 加载成功，启动采集
     */
    private fun initLicense(actionLive: Boolean) {
        // False means the quality file gave no model, so SDK initialization is skipped and the
        // caller gets onFail synchronously.
        val success = setFaceConfig()
        if (!success) {
            callback?.onFail("初始化失败 = json配置文件解析出错")
            return
        }
        FaceSDKManager.getInstance().initialize(app, licenseId,
            licenseFileName, object : IInitCallback {
                // Both outcomes are posted to the UI thread, because startCollect starts an
                // activity and start promises main-thread results.
                override fun initSuccess() {
                    ThreadUtils.runOnUiThread {
                        //限定主线程调用
                        Log.e(TAG, "初始化成功")
                        startCollect(actionLive)
                    }
                }

                override fun initFailure(errCode: Int, errMsg: String) {
                    ThreadUtils.runOnUiThread {
                        Log.e(TAG, "初始化失败 = $errCode $errMsg")
                        callback?.onFail("初始化失败 = $errCode, $errMsg")
                    }
                }
            })
    }

    /**
     * Opens the capture screen on top of the current top activity; if there is no top activity, it
     * reports a failure instead.
     */
    internal fun startCollect(actionLive: Boolean) {
        val top = ActivityUtils.getTopActivity()
        if (top == null) {
            callback?.onFail("页面异常")
            return
        }
        // True opens the action liveness screen, which uses the order from addActionLive; false
        // opens plain face detection.
        val intent = if (actionLive) {
            Intent(top, FaceLivenessExpActivity::class.java)
        } else {
            Intent(top, FaceDetectExpActivity::class.java)
        }
        top.startActivity(intent)
    }

    /**
     * Called on the main thread when the capture screen posts a result; the Base64 image is passed
     * on unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(successEvent: FaceSuccessEvent) {
        callback?.onSuccess(successEvent.base64Image)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(cancelEvent: FaceCancelEvent) {
        callback?.onFail("已取消")
    }


    /**
     * 设置算法最终输入的配置。
     */
    private fun setFaceConfig(): Boolean {
        val config = FaceSDKManager.getInstance().faceConfig
        val sharedPreferencesUtil = SharedPreferencesUtil(app)
        // -1 is the default for no saved choice, in which case ExampleApplication.qualityLevel is
        // used; any stored index overrides it.
        val index = sharedPreferencesUtil.getSharedPreference("quality_save", -1) as Int
        val qualityLevel = if (index == -1) {
            ExampleApplication.qualityLevel
        } else {
            index
        }
        val manager = QualityConfigManager.getInstance()
        manager.readQualityFile(app.applicationContext, qualityLevel)
        // A null model here makes start fail before the SDK is touched.
        val qualityModel = manager.config ?: return false
        // Copies the model's blur, illumination, occlusion and pose thresholds into the SDK config
        // one to one.
        config.blurnessValue = qualityModel.blur
        config.brightnessValue = qualityModel.minIllum
        config.brightnessMaxValue = qualityModel.maxIllum
        config.occlusionLeftEyeValue = qualityModel.leftEyeOcclusion
        config.occlusionRightEyeValue = qualityModel.rightEyeOcclusion
        config.occlusionNoseValue = qualityModel.noseOcclusion
        config.occlusionMouthValue = qualityModel.mouseOcclusion
        config.occlusionLeftContourValue = qualityModel.leftContourOcclusion
        config.occlusionRightContourValue = qualityModel.rightContourOcclusion
        config.occlusionChinValue = qualityModel.chinOcclusion
        config.headPitchValue = qualityModel.pitch
        config.headYawValue = qualityModel.yaw
        config.headRollValue = qualityModel.roll
        // The values from here on are fixed and do not depend on the quality level.
        config.setMinFaceSize(200)
        config.notFaceValue = 0.6f
        config.eyeClosedValue = 0.7f
        config.cacheImageNum = 3
        // 设置动作活体检测顺序
        config.livenessTypeList = ExampleApplication.livenessList
        // 设置动作活体是否随机
        config.isLivenessRandom = ExampleApplication.isLivenessRandom
        config.setSound(ExampleApplication.isOpenSound)
        config.scale = 1.0f
        config.cropHeight = 640
        config.cropWidth = 480
        config.enlargeRatio = 1.5f
        config.secType = 0
        config.setTimeDetectModule(15000L)
        config.setFaceFarRatio(0.4f)
        config.setFaceClosedRatio(1.0f)
        FaceSDKManager.getInstance().faceConfig = config
        return true
    }

    /**
     * After this, no events reach a callback, and only a new start initializes the SDK again.
     */
    fun release() {
        EventBus.getDefault().unregister(this)
        callback = null
        FaceSDKManager.getInstance().release()
    }


    /**
     * 在线比对两张人脸，相似度大于80视为同一人
     */
    suspend fun match(image1: String, image2: String): Boolean {
        // A null token ends the call with an exception, and no request is sent.
        val auth = withContext(Dispatchers.IO) { AuthService.getAuth() } ?: throw Exception("服务不可用")
        val url = "$apiHost/rest/2.0/face/v3/match?access_token=$auth"
        // The request runs on the IO dispatcher; only the first Base64 image carries liveness_control HIGH.
        val request = OkGo.post<String>(url)
            .upJson(
                GsonUtils.toJson(
                    arrayOf(
                        mapOf(
                            "image" to image1,
                            "image_type" to "BASE64",
                            "liveness_control" to "HIGH"
                        ),
                        mapOf(
                            "image" to image2,
                            "image_type" to "BASE64"
                        )
                    )
                )
            )
        val body = withContext(Dispatchers.IO) { request.execute()?.body()?.string() }
        val result = GsonUtils.fromJson<Response>(body, object : TypeToken<Response>() {}.type)
        // A nonzero error_code is thrown with the service's message; a zero code with no result
        // object is thrown as busy.
        if (result.error_code != 0) {
            throw Exception(result.error_msg)
        } else {
            result.result?.run {
                // The comparison is strict: a score of 80.0 returns false, and 80.5 returns true.
                return score > 80F
            } ?: throw Exception("服务繁忙，请稍后重试")
        }
    }
}

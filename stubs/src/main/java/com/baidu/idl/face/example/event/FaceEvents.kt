/*
 * Stand-in for the face SDK example's EventBus events (not served by any registry).
 */
package com.baidu.idl.face.example.event

class FaceSuccessEvent(val base64Image: String)

class FaceCancelEvent

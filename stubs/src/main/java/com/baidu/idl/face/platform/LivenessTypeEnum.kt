/*
 * Stand-in for the face SDK's liveness actions (not served by any registry).
 */
package com.baidu.idl.face.platform

enum class LivenessTypeEnum { Eye, HeadLeft, HeadRight, HeadUp, HeadDown, Mouth }

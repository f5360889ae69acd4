/*
 * Stand-in for the face SDK example's action liveness screen (not served by any registry): it captures like the
 * detect screen, without judging the actions.
 */
package com.baidu.idl.face.example

class FaceLivenessExpActivity : FaceDetectExpActivity()

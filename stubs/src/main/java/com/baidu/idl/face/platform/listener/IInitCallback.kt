/*
 * Stand-in for the face SDK's initialisation callback (not served by any registry).
 */
package com.baidu.idl.face.platform.listener

interface IInitCallback {
    fun initSuccess()

    fun initFailure(errCode: Int, errMsg: String)
}

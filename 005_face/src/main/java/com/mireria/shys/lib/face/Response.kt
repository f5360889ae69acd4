/*
 * The face API's answer to a match request.
 */
package com.mireria.shys.lib.face

class Response(val error_code: Int, val error_msg: String?, val result: Result?) {
    class Result(val score: Float)
}

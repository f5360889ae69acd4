/*
 * Stand-in for the face SDK example's settings store (not served by any registry): the shared preferences NAME.
 */
package com.baidu.idl.face.example.utils

import android.content.Context

class SharedPreferencesUtil(context: Context) {
    private val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getSharedPreference(key: String, defaultValue: Any): Any = preferences.all[key] ?: defaultValue

    companion object {
        const val NAME = "face_settings"
    }
}

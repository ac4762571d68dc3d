/*
 * Calls two static methods on classes looked up by name at runtime, one to check a file path for
 * GPS data and one to open a GPS video screen. Any failure is printed and swallowed.
 */
package com.selnelor.compat

import android.content.Context

object GpsCompat {

    @JvmStatic
    fun has(path: String): Boolean {
        return try {
            val clz = Class.forName("com.goodapp.camera.gpsparser.GPSParser")
            val method = clz.getMethod("hasGps", String::class.java)
            // The method must be static, since it is invoked with a null receiver. A missing class
            // or method, or an exception thrown by the call, lands in the catch and gives false.
            method.invoke(null, path) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun open(context: Context, path: String) {
        try {
            val clz = Class.forName("cn.rxt.gps.map.GpsVideoPlayerActivity")
            val method = clz.getMethod("open", Context::class.java, String::class.java)
            method.invoke(null, context, path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

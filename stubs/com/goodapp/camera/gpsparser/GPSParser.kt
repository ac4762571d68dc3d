// Stand-in for the optional GPS module's GPSParser: tells whether a video file holds GPS records,
// that is an NMEA RMC sentence with a valid fix (status A).
package com.goodapp.camera.gpsparser

import java.io.File

object GPSParser {

    private val validRmc = Regex("""[$]G[PN]RMC,[0-9.]*,A,""")

    @JvmStatic
    fun hasGps(path: String): Boolean =
        File(path).bufferedReader(Charsets.ISO_8859_1).useLines { lines -> lines.any { validRmc.containsMatchIn(it) } }
}

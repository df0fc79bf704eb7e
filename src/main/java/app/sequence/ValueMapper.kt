/*
 * Maps one argument to a result through a branch chosen by kind, casting the input to the type
 * that branch needs, so a mismatched input throws ClassCastException. Most branches are one-step
 * conversions or platform lookups: hex formatting of bytes, the secure device identifier, cookies
 * for a URI, logging, lock creation and connection creation. Kind 6 reads a distribution channel
 * from the installed APK and keeps it in ChannelStore, which later calls return directly.
 */
package app.sequence

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.webkit.CookieManager
import apksign.ApkChannelReader
import apkverify.SigningBlockNotFoundException
import channel.ChannelStore
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.concurrent.locks.ReentrantLock

/**
 * Single-argument function whose behaviour is selected by [kind].
 */
class ValueMapper(private val kind: Int) : (Any?) -> Any? { // 0 = sequence iterator, 1 = identity, 2 = Map.Entry → "key=value", 3 = Settings.Secure.ANDROID_ID, 4 = byte to hex, 5 = byte to hex, 6 = read APK channel, 7 = log text, 8 = read cookie, 9 = ignore text, 10 = log text, 11 = byte to hex, 12 = byte to hex, 13 = new lock, 14 = byte to hex, 15 = open url connection, else = is regular file
    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> (input as GeneratorSequence)
            .iterator()
        1 -> input
        2 -> {
            // Destructures the entry, so an entry with key a and value 1 becomes "a=1"; null parts
            // print as "null".
            val (key, value) = input as Map.Entry<*, *>
            "$key=$value"
        }
        3 -> {
            val context = input as Context
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        }
        4 -> {
            val b = input as Byte
            // Masking with 0xFF makes a negative byte unsigned, so -1 becomes 255 and prints "ff".
            String.format("%02x", b.toInt() and 0xFF)
        }
        5 -> {
            val b = input as Byte
            String.format("%02x", b.toInt() and 0xFF)
        }
        6 -> {
            val context = input as Context
            // The channel is read once and cached: first from the APK signing block, then from the zip comment
            if (ChannelStore.channel == null) {
                var fallbackSourceDir: String? = null
                val sourceDir: String? = try {
                    val applicationInfo: ApplicationInfo? = context.applicationInfo
                    applicationInfo?.sourceDir
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
                val apkFile = File(sourceDir)
                println("try to read channel info from apk : " + apkFile.absolutePath)
                var zipCommentChannel: String? = ""
                var channel: String?
                if (apkFile.exists() && apkFile.isFile) {
                    val bytes: ByteArray?
                    if (apkFile.exists() && apkFile.isFile) {
                        val buffer: ByteBuffer?
                        if (apkFile.exists() && apkFile.isFile) {
                            val idValues: Map<Int, ByteBuffer>?
                            if (apkFile.exists() && apkFile.isFile) {
                                idValues = try {
                                    // Parses the APK signing block into ID-to-buffer entries; a
                                    // missing block or an I/O error leaves the map null.
                                    ApkChannelReader.readIdValues(ApkChannelReader.readSigningBlock(apkFile))
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    null
                                } catch (e: SigningBlockNotFoundException) {
                                    println("APK : " + apkFile.absolutePath + " not have apk signature block")
                                    null
                                }
                            } else {
                                idValues = null
                            }
                            println("getByteBufferValueById , destApk " + apkFile.absolutePath + " IdValueMap = " + idValues)
                            // Only the entry under this fixed ID is used; an absent ID gives a
                            // null buffer.
                            buffer = idValues?.get(-2012129793)
                        } else {
                            buffer = null
                        }
                        println("getByteValueById , id = -2012129793 , value = " + buffer)
                        bytes = if (buffer != null) {
                            // Copies just the bytes between the buffer's position and limit,
                            // shifted by arrayOffset, because the backing array may hold other
                            // data around them.
                            Arrays.copyOfRange(buffer.array(), buffer.position() + buffer.arrayOffset(), buffer.limit() + buffer.arrayOffset())
                        } else {
                            null
                        }
                    } else {
                        bytes = null
                    }
                    channel = try {
                        if (bytes != null && bytes.size > 0) {
                            // Decodes as UTF-8 and trims leading and trailing characters at or
                            // below space; no bytes or a decoding failure give an empty string.
                            String(bytes, charset("UTF-8")).trim { it <= ' ' }
                        } else {
                            ""
                        }
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                        ""
                    }
                } else {
                    // A missing or non-regular APK file also yields an empty channel, so the zip
                    // comment is read next.
                    channel = ""
                }
                Log.i("ChannelReaderUtil", "getChannelByV2 , channel = " + channel)
                if (channel.isNullOrEmpty()) {
                    try {
                        val applicationInfo: ApplicationInfo? = context.applicationInfo
                        if (applicationInfo != null) {
                            fallbackSourceDir = applicationInfo.sourceDir
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    val fallbackFile = File(fallbackSourceDir)
                    try {
                        // If reading the zip comment throws, zipCommentChannel keeps its initial
                        // empty string.
                        zipCommentChannel = ApkChannelReader.readZipCommentChannel(fallbackFile)
                    } catch (e: Exception) {
                        println("APK : " + fallbackFile.absolutePath + " not have channel info from Zip Comment")
                    }
                    Log.i("ChannelReaderUtil", "getChannelByV1 , channel = " + zipCommentChannel)
                    channel = zipCommentChannel
                }
                // Whatever was found, including an empty string, is cached here and returned by
                // later calls.
                ChannelStore.channel = channel
            }
            ChannelStore.channel
        }
        7 -> {
            val text = input as String
            // Logs at most the first 600 characters; runCatching keeps a logging failure from
            // escaping, and the branch returns Unit.
            runCatching { Log.w("DeskGoBridge", text.take(600)) }
            Unit
        }
        8 -> {
            val url = input as Uri
            // getCookie returns null when no cookie is stored for that URL.
            CookieManager.getInstance().getCookie(url.toString())
        }
        9 -> {
            // The cast still runs, so a non-String input throws even though the value is dropped.
            input as String
            Unit
        }
        10 -> {
            val text = input as String
            runCatching { Log.w("DeskGoBridge", text.take(600)) }
            Unit
        }
        11 -> {
            val b = input as Byte
            // Java's formatter prints a negative Byte as its unsigned value, so this matches the
            // masked form: -1 gives "ff".
            String.format("%02x", b)
        }
        12 -> {
            val b = input as Byte
            String.format("%02x", b)
        }
        13 -> {
            val key = input as String
            // A new lock is built on every call; key plays no part in which lock is returned.
            ReentrantLock()
        }
        14 -> {
            val b = input as Byte
            String.format("%02x", b)
        }
        15 -> {
            val urlStr = input as String
            // openConnection only creates the connection object without contacting the server; a
            // URL whose scheme is not HTTP or HTTPS fails the cast.
            URL(urlStr).openConnection() as HttpURLConnection
        }
        else -> {
            val file = input as File
            // isFile is false for directories and for paths that do not exist.
            file.isFile
        }
    }
}

/*
 * Downloads a firmware file over HTTP into a local destination and reports progress as
 * percentages. createObservable picks the destination from the firmware type when it is called.
 * The download itself runs only when the returned Observable is subscribed, on the IO scheduler,
 * with events delivered on the Android main thread. getFirmware returns the path chosen by the
 * latest createObservable call, so it should be read after the matching call.
 */
package com.renbevia.smartplus.utils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

import javax.inject.Inject

import timber.log.Timber

class DownloadTask @Inject constructor() {
    /**
     * Default destination until createObservable picks one; shared with getFirmware.
     */
    private var destinationFile: File = Utility.getFirmwareDestFile("firmwareUpdate")

    fun createObservable(sUrl: String, deviceModel: String?, typeOfFirmwareUrl: String): Observable<Int> {
        // Chosen at call time, not subscribe time, so a second createObservable call changes the
        // target for getFirmware.
        destinationFile = when (typeOfFirmwareUrl) {
            "Apple_Firmware" -> Utility.getAppleFirmwareDestFile(deviceModel)
            "Alexa_Firmware" -> Utility.getAlexaFirmwareDestFile(deviceModel)
            "Google_Firmware" -> Utility.getGoogleFirmwareDestFile(deviceModel)
            else -> Utility.getFirmwareDestFile(deviceModel)
        }

        return Observable.create(ObservableOnSubscribe<Int> { emitter ->
            var connection: HttpURLConnection?
            try {
                Timber.d("download Url=$sUrl")
                connection = URL(sUrl).openConnection() as HttpURLConnection
            } catch (e: Exception) {
                emitter.onError(Throwable(e.toString()))
                // Returns before the second try block, so disconnect is never reached without a
                // connection.
                return@ObservableOnSubscribe
            }

            try {
                connection!!.connect()
                // Any non-200 status ends the stream with an error and writes no file; the finally
                // block still disconnects.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                  emitter.onError(Throwable("Server returned HTTP "
                          + connection.responseCode + " "
                          + connection.responseMessage))
                }
                else {
                    // The value is -1 when the server sends no length, and then no progress is
                    // emitted.
                    val fileLength = connection.contentLength
                    Timber.d("Download file size=$fileLength")
                    // download the file
                    val output: OutputStream
                    output = FileOutputStream(destinationFile)

                    val input = connection.inputStream

                    val data = ByteArray(DEFAULT_BUFFER_SIZE)

                    var total = 0L
                    var count = input.read(data)
                    while (count != -1) {
                            total += count
                           // Update progress percentage
                        if (fileLength > 0) {
                            // total is a Long, so the product cannot overflow Int; for example
                            // 500000 of 2000000 bytes gives 100*500000/2000000 = 25.
                            val percentage = (100 * total / fileLength).toInt()
                            emitter.onNext(percentage)
                        }

                        // writing data to file
                        output.write(data, 0, count)
                        count = input.read(data)
                    }
                    output.flush()

                    // closing streams
                    output.close()
                    input.close()
                    // Completion is signalled only after the file is flushed and closed.
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                  // Any I/O failure during the copy becomes onError carrying the exception's text.
                  emitter.onError(Throwable(e.toString()))
                  return@ObservableOnSubscribe
            }finally {
                connection!!.disconnect()
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    fun getFirmware(): String {
        return destinationFile.absolutePath
    }

}

package ru.melrivel.plugin.utils

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

object Download {

    /**
     * Downloads [fileURL] into [saveDir]/[fileName], sending [privateToken] as the PRIVATE-TOKEN header.
     */
    fun downloadFile(fileURL: String, saveDir: String, fileName: String, privateToken: String) {
        val url = URL(fileURL)
        val httpConn = url.openConnection() as HttpURLConnection
        httpConn.setRequestProperty("PRIVATE-TOKEN", privateToken)
        httpConn.requestMethod = "GET"

        try {
            // Reading responseCode sends the request, so the header and method must be set before it.
            val responseCode = httpConn.responseCode

            // always check HTTP response code first
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // These headers are only logged; the saved name always comes from fileName.
                val disposition = httpConn.getHeaderField("Content-Disposition")
                val contentType = httpConn.contentType
                val contentLength = httpConn.contentLength

                println("Content-Type = $contentType")
                println("Content-Disposition = $disposition")
                println("Content-Length = $contentLength")
                println("fileName = $fileName")

                // создание папки с именем saveDir куда будет сохраняться скачиваемый файл, если её нет
                println("is folder created: ${File(saveDir).mkdirs()}")

                // opens input stream from the HTTP connection
                val inputStream = httpConn.inputStream // входящий поток
                // mkdirs above prints false when saveDir already exists, which is not treated as an
                // error.
                val saveFilePath = saveDir + File.separator + fileName

                // opens an output stream to save into file
                val outputStream = FileOutputStream(saveFilePath) // исходящий поток

                var bytesRead = -1
                val buffer = ByteArray(1024) // массив байт
                // read returns -1 at end of stream; each chunk is written with its real length, so a
                // short last read adds no stray bytes.
                try {
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                } finally {
                    outputStream.close()
                    inputStream.close()
                }

                println("File downloaded")
            } else {
                // Any status other than 200 logs the code, writes no file and throws nothing.
                println("No file to download. Server replied HTTP code: $responseCode")
            }
        } finally {
            // Runs on both branches and when the download throws, so the connection is released
            // either way.
            httpConn.disconnect()
        }
    }
}

package ru.melrivel.plugin.shell

import java.io.File
import kotlin.concurrent.thread
import ru.melrivel.plugin.shell.exception.ShellFailedException
import ru.melrivel.plugin.shell.exception.ShellRunException

/**
 * Runs commands in [workingDirectory]; null means the working directory of this process.
 */
internal class ShellCommand(private val workingDirectory: File?) {

    /**
     * @return trimmed standard output of [command] run with [arguments]
     */
    fun command(command: String, arguments: List<String>): String {
        val process = try {
            ProcessBuilder(listOf(command) + arguments)
                .directory(workingDirectory)
                .start()
        } catch (e: Exception) {
            throw ShellFailedException(e)
        }

        // Standard error is read beside standard output, so neither pipe fills up and stalls the program.
        var errorText = ""
        val errorReader = thread { errorText = process.errorStream.bufferedReader().readText() }
        val output = process.inputStream.bufferedReader().readText()
        errorReader.join()
        val exitCode = process.waitFor()
        if (exitCode != 0) {
            throw ShellRunException(exitCode, errorText.trim())
        }
        return output.trim()
    }
}

/*
 * Reports a failed shell command, putting its exit code and error text into the message.
 */
package ru.melrivel.plugin.shell.exception

data class ShellRunException(val exitCode: Int, val errorText: String) :
    RuntimeException("Running shell command failed with code $exitCode and message: $errorText")

/*
 * Helpers that build a ShellCommand for an optional working directory and return the string
 * produced by the given block.
 */
package ru.melrivel.plugin.shell

import java.io.File

internal fun shellRun(workingDirectory: File? = null, script: ShellCommand.() -> String): String {
    val shellCommand = ShellCommand(workingDirectory)
    return script.invoke(shellCommand)
}

internal fun shellRun(
    command: String,
    arguments: List<String> = listOf(),
    workingDirectory: File? = null
): String {
    return shellRun(workingDirectory) { command(command, arguments) }
}

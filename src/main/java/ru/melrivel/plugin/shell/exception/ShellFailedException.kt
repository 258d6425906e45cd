/*
 * Wraps a failure from running a shell command, keeping it as the cause.
 */
package ru.melrivel.plugin.shell.exception

class ShellFailedException(cause: Throwable) :
    RuntimeException("Running shell command failed", cause)

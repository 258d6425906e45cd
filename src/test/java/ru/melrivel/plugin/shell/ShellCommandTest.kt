/*
 * Checks the two ways shellRun fails: a command that exits non-zero, and a program that cannot be
 * started.
 */
package ru.melrivel.plugin.shell

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import ru.melrivel.plugin.shell.exception.ShellFailedException
import ru.melrivel.plugin.shell.exception.ShellRunException

class ShellCommandTest {

    @Test
    fun nonZeroExitThrowsCodeAndErrorText() {
        val exception = assertThrows(ShellRunException::class.java) {
            shellRun("sh", listOf("-c", "echo out; echo failed >&2; exit 3"))
        }
        // Only the exit code and the trimmed standard error are kept; the echoed out line plays no
        // part.
        assertEquals(ShellRunException(3, "failed"), exception)
    }

    @Test
    fun programThatCannotStartThrowsShellFailed() {
        assertThrows(ShellFailedException::class.java) { shellRun("no-such-program") }
    }
}

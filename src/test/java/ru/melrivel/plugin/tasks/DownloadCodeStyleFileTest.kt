/*
 * Runs the downloadCodeStyleFile task against a local stub GitLab server that is started before
 * each test and stopped after it. The stub serves one style file and accepts only the token
 * secret, so the tests see both the saved file and a refused token.
 */
package ru.melrivel.plugin.tasks

import java.io.File
import org.gradle.testfixtures.ProjectBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DownloadCodeStyleFileTest {

    @get:Rule
    val temporaryFolder = TemporaryFolder()

    private lateinit var stub: Process
    private lateinit var stubUrl: String

    @Before
    fun startStub() {
        val served = temporaryFolder.newFolder("served", "kotlin")
        File(served, "Kotlin_Style.xml").writeText(CODE_STYLE)
        // The source path is relative, so the tests must run with the project root as working
        // directory; port 0 lets the stub take a free port.
        stub = ProcessBuilder("java", "stubs/GitlabFileStub.java", "0", "secret", served.parent).start()
        // Blocks until the stub prints its address, by which point it is already listening.
        stubUrl = stub.inputStream.bufferedReader().readLine().substringAfter("Listening on ")
    }

    @After
    fun stopStub() {
        stub.destroy()
    }

    @Test
    fun rightTokenSavesServedFile() {
        assertEquals(CODE_STYLE, runTask("secret").readText())
    }

    @Test
    fun wrongTokenSavesNothingAndDoesNotFail() {
        assertFalse(runTask("wrong").exists())
    }

    /**
     * Runs the task as the plugin registers it and returns the file it saves to.
     */
    private fun runTask(token: String): File {
        val projectDir = temporaryFolder.newFolder()
        val saveDir = File(projectDir, "codestyle")
        // In the stub the encoded file path decodes to kotlin/Kotlin_Style.xml, which is resolved
        // against the served folder.
        File(projectDir, "local.properties").writeText(
            """
            androidStudioPath=$saveDir
            gitlabToken=$token
            codeStyleFileUrl=$stubUrl/api/v4/projects/369/repository/files/kotlin%2FKotlin_Style%2Exml/raw?ref=master
            """.trimIndent()
        )
        val project = ProjectBuilder.builder().withProjectDir(projectDir).build()
        project.pluginManager.apply("ru.melrivel.plugin")
        (project.tasks.getByName("downloadCodeStyleFile") as DownloadCodeStyleFile).downloadCodeStyleFile()
        return File(saveDir, DownloadCodeStyleFile.CODE_STYLE_FILE_NAME)
    }

    companion object {
        private const val CODE_STYLE = "<code_scheme name=\"test\"/>"
    }
}

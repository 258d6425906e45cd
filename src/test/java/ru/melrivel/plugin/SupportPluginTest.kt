/*
 * Checks the plugin in two ways: applied by id to an in-memory ProjectBuilder project, and applied
 * in a real Gradle build inside a fresh git repository. gitProject writes and commits that build,
 * and the tests may tag the commit. runBuild then runs gradle under chosen environment variables
 * and parses the printed name=value lines into a map, which the tests compare with expected
 * strings.
 */
package ru.melrivel.plugin

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Properties
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import ru.melrivel.plugin.data.SupportData
import ru.melrivel.plugin.shell.shellRun

class SupportPluginTest {

    @get:Rule
    val temporaryFolder = TemporaryFolder()

    private val year = Calendar.getInstance().get(Calendar.YEAR)

    @Test
    fun applyingByIdAddsExtensionAndTask() {
        val project = ProjectBuilder.builder().build()
        project.pluginManager.apply("ru.melrivel.plugin")

        assertTrue(project.extensions.getByName("supportData") is SupportData)
        assertEquals("rabotaru", project.tasks.getByName("downloadCodeStyleFile").group)
    }

    @Test
    fun realBuildReadsTagAndPipelineId() {
        val dir = gitProject()
        git(dir, "tag", "1.2.10")
        // The hour is read before and after the build, so a build that crosses an hour boundary
        // still matches one of the two.
        val hours = mutableListOf(dateHour())
        val values = runBuild(dir, "CI_PIPELINE_ID=42")
        hours += dateHour()

        assertEquals("42", values["ciBuildNumber"])
        assertTrue(values["codeVersionOfDate"] in hours && values["nameVersionOfDate"] in hours)
        assertEquals("1.2.10", values["nameVersionOfTag"])
        assertEquals("10210", values["versionCodeByTag"])
        assertEquals("2021010210", values["versionCodeByTagWithConst"])
        assertEquals("${year + 1}010210", values["versionCodeByTagAndYear"])
    }

    @Test
    fun realBuildFallsBackWithoutTagAndPipelineId() {
        // env -u removes CI_PIPELINE_ID, so the fallback values are checked even on a CI machine
        // that sets it.
        val values = runBuild(gitProject(), "-u", "CI_PIPELINE_ID")

        assertEquals("0", values["ciBuildNumber"])
        assertEquals("x.x.x", values["nameVersionOfTag"])
        assertEquals("0", values["versionCodeByTag"])
        assertEquals("20210", values["versionCodeByTagWithConst"])
        assertEquals("${year}0", values["versionCodeByTagAndYear"])
    }

    private fun dateHour() = SimpleDateFormat("yyyyMMddHH").format(Date())

    /**
     * A git repository with one commit whose build applies the plugin built here and prints the
     * supportData values.
     */
    private fun gitProject(): File {
        val dir = temporaryFolder.root
        // Gradle's plugin development support writes this metadata file with the plugin's
        // implementation classpath; each entry is quoted and the entries are joined with commas
        // into the files(...) argument.
        val classpath = javaClass.classLoader.getResourceAsStream("plugin-under-test-metadata.properties")
            .use { Properties().apply { load(it) } }
            .getProperty("implementation-classpath").split(File.pathSeparator).joinToString { "'$it'" }
        // An empty settings file makes the temporary folder a build of its own.
        File(dir, "settings.gradle").writeText("")
        File(dir, "build.gradle").writeText(
            """
            buildscript { dependencies { classpath files($classpath) } }
            apply plugin: 'ru.melrivel.plugin'
            task printValues { doLast {
                ['ciBuildNumber', 'codeVersionOfDate', 'nameVersionOfDate', 'nameVersionOfTag', 'versionCodeByTag',
                 'versionCodeByTagWithConst', 'versionCodeByTagAndYear'].each { println it + '=' + supportData[it] }
            } }
            """.trimIndent()
        )
        git(dir, "init", "-q")
        git(dir, "add", ".")
        // The identity is passed with -c so the commit works where git has none configured.
        git(dir, "-c", "user.name=test", "-c", "user.email=test@localhost", "commit", "-qm", "init")
        return dir
    }

    /**
     * Names the repository with -C as well, so git never touches the repository the tests run in.
     */
    private fun git(dir: File, vararg arguments: String) =
        shellRun("git", listOf("-C", dir.path, *arguments), dir)

    /**
     * With -q only the println lines reach standard output; each line is split at its first '=',
     * so a value may itself contain '='.
     */
    private fun runBuild(dir: File, vararg environment: String): Map<String, String> =
        shellRun("env", listOf(*environment, "gradle", "-q", "--offline", "--no-daemon", "printValues"), dir)
            .lines().associate { it.substringBefore("=") to it.substringAfter("=") }
}

package ru.melrivel.plugin.tasks

import java.io.FileInputStream
import java.util.Properties

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction

import ru.melrivel.plugin.utils.Download

/**
 * Left open so Gradle can generate its own subclass of the task.
 */
open class DownloadCodeStyleFile : DefaultTask() {

    companion object {
        const val CODE_STYLE_FILE_URL =
            "https://git.company.example/api/v4/projects/369/repository/files/kotlin%2FKotlin_Style%2Exml/raw?ref=master"
        const val CODE_STYLE_FILE_NAME = "example_kotlin_code_style.xml"
    }

    private lateinit var androidStudioPath: String

    @TaskAction
    fun downloadCodeStyleFile() {
        val properties = Properties()
        val file = project.rootProject.file("local.properties")
        // local.properties must exist in the root project, or FileInputStream throws and the task
        // fails.
        FileInputStream(file).use { properties.load(it) }
        // Missing keys fall back to defaults instead of failing here. The save folder is resolved
        // against the root project, so a missing one is the root project's folder.
        androidStudioPath = project.rootProject.file(properties.getProperty("androidStudioPath", ".")).path
        println("androidStudioPath = $androidStudioPath")

        // An empty token is still sent as the header value.
        val privateToken = properties.getProperty("gitlabToken", "")
        val codeStyleFileUrl = properties.getProperty("codeStyleFileUrl", CODE_STYLE_FILE_URL)

        Download.downloadFile(
            fileURL = codeStyleFileUrl,
            saveDir = androidStudioPath,
            fileName = CODE_STYLE_FILE_NAME,
            privateToken = privateToken
        )
    }
}

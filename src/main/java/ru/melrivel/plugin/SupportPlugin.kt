/*
 * Gradle plugin entry point: applying it registers the supportData extension, backed by
 * SupportData, and a downloadCodeStyleFile task of type DownloadCodeStyleFile placed in its own
 * task group.
 */
package ru.melrivel.plugin

import org.gradle.api.Plugin
import org.gradle.api.Project
import ru.melrivel.plugin.data.SupportData
import ru.melrivel.plugin.tasks.DownloadCodeStyleFile

/**
 * Plugin for provides [SupportData] extension and [DownloadCodeStyleFile] task
 */
@Suppress("unused")
class SupportPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        project.extensions.create(
            EXTENSION_NAME,
            SupportData::class.java
        )

        // tasks.create registers the task eagerly and fails if a task with this name already
        // exists in the project.
        project.tasks.create("downloadCodeStyleFile", DownloadCodeStyleFile::class.java) {
            it.group = TASKS_GROUP
        }
    }

    companion object {

        private const val EXTENSION_NAME = "supportData"
        private const val TASKS_GROUP = "rabotaru"
    }
}

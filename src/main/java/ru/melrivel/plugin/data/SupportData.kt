/*
 * Computes version strings and numbers for a build from the clock, a CI environment variable and
 * the latest git tag. Tag-based values all flow from lastTag, which runs git through shellRun.
 * versionCodeByTagString zero-pads each dotted part, and the public getters parse that into Ints,
 * falling back to 0 when the tag is missing, blank or not numeric, or when the number overflows
 * Int. Every getter recomputes on each call, so git and the clock are queried again each time.
 */
package ru.melrivel.plugin.data

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import ru.melrivel.plugin.shell.shellRun

/**
 * Extension for [SupportPlugin].
 */
@Suppress("unused")
open class SupportData {

    /**
     * @return [CI_PIPELINE_ID]
     */
    fun getCiBuildNumber(): String =
        System.getenv(CI_PIPELINE_ID) ?: DEFAULT_CI_BUILD_NUMBER

    /**
     * @return Version of int format by date
     */
    fun getCodeVersionOfDate(): Int =
        formatDate.toInt()

    /**
     * @return name version of date
     */
    fun getNameVersionOfDate(): String =
        formatDate

    /**
     * @return [DEFAULT_NAME_VERSION_OF_TAG]. Version of string format by tag
     */
    fun getNameVersionOfTag(): String =
        lastTag?.ifBlank { null } ?: DEFAULT_NAME_VERSION_OF_TAG

    /**
     * @return [DEFAULT_VERSION_CODE]. Version of int format by tag
     */
    fun getVersionCodeByTag(): Int =
        versionCodeByTagString.toIntOrNull() ?: DEFAULT_VERSION_CODE

    /**
     * @return [DEFAULT_VERSION_CODE]. Version of int format by tag and const [CONST_FOR_VERSION_CODE]
     */
    fun getVersionCodeByTagWithConst(): Int =
        ("$CONST_FOR_VERSION_CODE" + versionCodeByTagString).toIntOrNull() ?: DEFAULT_VERSION_CODE

    /**
     * @return [DEFAULT_VERSION_CODE]. Version of int format by tag and year.
     */
    fun getVersionCodeByTagAndYear(): Int =
        codeByTagAndYear

    /**
     * Pads each single-character dotted part with a leading zero. For example, tag 1.2.10 gives
     * 010210, which getVersionCodeByTag parses to 10210 and the const variant to 2021010210. The
     * default tag short-circuits the getter to "0".
     */
    private val versionCodeByTagString: String
        get() {
            return (getNameVersionOfTag().takeIf { it != DEFAULT_NAME_VERSION_OF_TAG } ?: return DEFAULT_VERSION_CODE.toString())
                .let {
                    val splitVersion = it.split(".")
                    val versionCodeString = StringBuilder()
                    splitVersion.forEach { version ->
                        if (version.length == 1) {
                            versionCodeString.append("0")
                        }
                        versionCodeString.append(version)
                    }

                    return@let versionCodeString.toString()
                }
        }

    /**
     * Adds the major version to the current year, then appends the padded tag string. For major 1
     * and tag 1.2.10, the year is raised by 1 before 010210 is appended.
     */
    private val codeByTagAndYear: Int
        get() {
            return "${Calendar.getInstance().get(Calendar.YEAR) + majorVersion}${versionCodeByTagString}"
                .toIntOrNull() ?: DEFAULT_VERSION_CODE
        }

    private val majorVersion: Int
        get() {
            return (getNameVersionOfTag().takeIf { it != DEFAULT_NAME_VERSION_OF_TAG } ?: return DEFAULT_VERSION_CODE)
                .split(".").firstOrNull()?.toIntOrNull() ?: DEFAULT_VERSION_CODE
        }

    private val formatDate: String
        get() =
            SimpleDateFormat(PATTERN_DATE_CODE_VERSION).format(Date())

    /**
     * rev-list finds the newest commit carrying a tag, and describe names a tag for it. Any
     * failure is printed and turns into null, so callers see the default tag.
     */
    private val lastTag: String?
        get() = try {
            val hash = shellRun("git", listOf("rev-list", "--tags", "--max-count=1"))
            shellRun("git", listOf("describe", "--tags", hash))
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }

    companion object {
        private const val CI_PIPELINE_ID = "CI_PIPELINE_ID"

        private const val PATTERN_DATE_CODE_VERSION = "yyyyMMddHH"
        private const val DEFAULT_NAME_VERSION_OF_TAG = "x.x.x"
        private const val DEFAULT_CI_BUILD_NUMBER = "0"
        private const val DEFAULT_VERSION_CODE = 0
        private const val CONST_FOR_VERSION_CODE = 2021
    }
}

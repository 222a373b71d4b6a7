package com.evernote.help

/**
 * The app's tutorials, and whether one is running now.
 */
object TutorialHelper {
    enum class TutorialId { FIRST_LAUNCH_SKITTLE }

    private val tutorials = TutorialId.values().associateWith { Tutorial("tutorial_" + it.name.lowercase()) }

    fun getTutorial(id: TutorialId): Tutorial? = tutorials[id]

    /** Whether a tutorial tour is running; none of the app's screens starts one. */
    fun isInTutorial(): Boolean = false
}

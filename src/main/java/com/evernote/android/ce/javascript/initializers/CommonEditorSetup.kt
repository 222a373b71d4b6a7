package com.evernote.android.ce.javascript.initializers

import com.google.gson.JsonObject

/**
 * Everything the common editor page is started with: the app to run, the user, the note, its
 * templates and its real-time editing. It reaches the page as JSON, through CEInitHelper.
 */
data class CommonEditorSetup(
    val disableRetryAjax: Boolean,
    val realTimeEdit: CommonEditorRealTimeEditSettings,
    val environment: CommonEditorEnvironment,
    val templateSettings: CommonEditorTemplateSettings?,
    val userSettings: CommonEditorUserSettings,
    val noteSettings: CommonEditorNoteSettings?,
    val isPPTMode: Boolean,
    val commonEditorAppName: String,
    val extraManagerPaths: List<String>,
    val appName: String,
    val useDebug: Boolean,
    val realTimeConfig: RealTimeConfig?,
    val theme: String?
)

data class CommonEditorRealTimeEditSettings(
    val realTimeToken: String?,
    val beanParam: JsonObject?,
    val isCollaborative: Boolean,
    val imageConfig: CommonEditorImageConfig,
    val isTemplateManager: Boolean,
    val trackValueTypes: Any?,
    val trackStateTypes: Any?,
    val trackEnabledTypes: Any?,
    val disMutationObserve: Boolean?,
    val lang: String,
    val loadingPickerInitView: String?,
    val templateId: String?
)

/** The largest image the page inserts as it is, in pixels along its longer side. */
data class CommonEditorImageConfig(val maxImageSize: Int = 4096)

data class CommonEditorEnvironment(val locale: String)

data class CommonEditorTemplateSettings(
    val enableInsertTemplate: Boolean,
    val noteGuid: String?,
    val showPaywall: Boolean,
    val enablePaywall: Boolean
)

data class CommonEditorUserSettings(
    val username: String?,
    val accountType: Any?,
    val authToken: String?,
    val businessCookie: String,
    val nextPaymentType: String?,
    val shardId: String?,
    val serviceHost: String?,
    val businessUserId: Int?,
    val isBusinessAdmin: Boolean,
    val isHighAccount: Boolean,
    val isBusinessUser: Boolean,
    val avatarUrl: String,
    val isPaid: Boolean,
    val isPremium: Boolean
)

data class CommonEditorNoteSettings(
    val username: String = "",
    val accountType: String = "",
    val content: String = "",
    val composerType: String? = null,
    val contentClass: String? = null,
    val guid: String? = null,
    val location: String = "",
    val isNewNote: Boolean = false
)

/** The real-time editing server and the note's place on it. */
data class RealTimeConfig(
    val isNewLoad: Boolean,
    val isInitial: Boolean,
    val url: String,
    val userId: String?,
    val appId: String?,
    val notebookId: String?,
    val snapVersion: SnapVersion
)

data class SnapVersion(val version: String?, val revision: String)

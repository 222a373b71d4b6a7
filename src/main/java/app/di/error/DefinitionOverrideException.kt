package app.di.error

/** Koin's error for a definition that overrides another without the override option. */
typealias DefinitionOverrideException = org.koin.core.error.DefinitionOverrideException

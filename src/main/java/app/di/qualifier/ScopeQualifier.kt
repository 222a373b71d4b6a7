package app.di.qualifier

/** Koin's qualifier that names a scope by its class. */
typealias ScopeQualifier = org.koin.core.qualifier.TypeQualifier

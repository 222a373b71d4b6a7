package com.evernote.client

/**
 * Supplies a builder for making an AccountComponent.
 */
interface ComponentBuilderProvider {
    fun createComponentBuilder(): AccountComponent.Builder
}

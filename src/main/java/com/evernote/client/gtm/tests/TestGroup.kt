package com.evernote.client.gtm.tests

/** One group of an experiment; its name is how it is stored and shown. */
interface TestGroup {
    fun getGroupName(): String
}

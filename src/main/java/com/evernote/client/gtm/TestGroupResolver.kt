/*
 * Fetches the enabled group for one test id, cast to the caller's group type.
 */
package com.evernote.client.gtm

import com.evernote.client.gtm.tests.TestGroup

class TestGroupResolver<T: TestGroup>(private val testId: TestId) {
    @Suppress("UNCHECKED_CAST")
    fun resolveGroup(): T = TestGroups.getEnabledTestGroupNonNull(testId) as T
}

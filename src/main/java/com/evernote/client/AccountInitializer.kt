package com.evernote.client

/** Opens a signed-in account's database at start, so its upgrades run off the main thread. */
object AccountInitializer {
    @JvmStatic
    fun initialize(account: Account) {
        account.databaseHelper.writableDatabase
    }
}

package com.obnevio.library.http

/**
 * The kind of account a material request is made for, sent as the yxbj-account-type header.
 */
enum class AccountType(val id: Int) {
    INDIVIDUAL(0),
    BUSINESS(1)
}

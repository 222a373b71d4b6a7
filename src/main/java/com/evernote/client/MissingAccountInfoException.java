package com.evernote.client;

/**
 * An account's information was needed and is not there, as for an account that never signed in.
 */
public class MissingAccountInfoException extends RuntimeException {
}

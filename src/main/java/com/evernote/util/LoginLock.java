package com.evernote.util;

/** Held (as the class's monitor) while a sign-in talks to the service, so two never overlap. */
public final class LoginLock {
    private LoginLock() {
    }
}

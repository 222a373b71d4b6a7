/*
 * Ignores the emitted value and reports SUCCESS to the owner's listener, doing nothing when that
 * listener is null.
 */
package com.obnevio.library.http
import io.reactivex.functions.Consumer

internal class DeleteCountConsumer(private val owner: DeleteFileOwner) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(obj: Any) {
        owner.listener?.onSuccess(constants.HttpResultCode.SUCCESS)
    }
}

package com.obnevio.library.http

/**
 * The emitted value is ignored and SUCCESS is always reported, even for zero rows.
 */
internal class DeleteCountConsumer(private val owner: DeleteFileOwner) : zj.f_2<Any> {
    @Throws(Exception::class)
    override fun accept(obj: Any) {
        owner.listener?.onSuccess(constants.HttpResultCode.SUCCESS)
    }
}

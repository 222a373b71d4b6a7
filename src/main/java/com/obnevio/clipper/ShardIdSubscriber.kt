package com.obnevio.clipper

import com.evernote.client.Account

/**
 * 发出shardId，取不到shardId时发出错误
 */
internal class ShardIdSubscriber(
    private val shardId: String,
    account: Account
) : vj.v_2<String> {
    /**
     * Emits one terminal signal: onError naming shardId, or one value followed by onComplete.
     */
    override fun subscribe(emitter: vj.u_2<String>) {
        val result = ""
        if (result.isEmpty()) {
            emitter.onError(Exception("could not fetch shard id for not $shardId"))
        } else {
            emitter.onNext(result)
            emitter.onComplete()
        }
    }
}

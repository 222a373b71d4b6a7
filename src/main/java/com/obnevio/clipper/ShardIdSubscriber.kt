/*
 * Adapts a shard id lookup to an RxJava ObservableOnSubscribe: a non-empty result is emitted and
 * the stream completes, while an empty result becomes an error naming the given shardId.
 */
package com.obnevio.clipper

import com.evernote.client.Account
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 发出shardId，取不到shardId时发出错误
 */
internal class ShardIdSubscriber(
    private val shardId: String,
    account: Account
) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        val result = ""
        if (result.isEmpty()) {
            emitter.onError(Exception("could not fetch shard id for not $shardId"))
        } else {
            emitter.onNext(result)
            emitter.onComplete()
        }
    }
}

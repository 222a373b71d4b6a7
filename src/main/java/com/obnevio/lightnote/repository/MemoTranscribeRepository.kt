/*
 * Sends a memo's audio resource id to the server and returns the transcription response as raw
 * ResponseJson. The id is wrapped in a request object, and the Retrofit call runs inside
 * safeCallApi.
 */
package com.obnevio.lightnote.repository

import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.response.VoiceResourceToTextRequest
import com.obnevio.lightnote.http.CachedService
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.safeCallApi
import base.BaseRepository
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 语音转文字记录
 **/
class MemoTranscribeRepository : BaseRepository() {

    /**
     * Built on first use, so the service is only looked up once a transcription is requested.
     */
    private val api: TranscribeApi by lazy { ServiceFactory.getService(TranscribeApi::class.java) }

    suspend fun transcribeAudioRes(guid: String): ResponseJson<Any> = safeCallApi {
        api.transcribeVoice(VoiceResourceToTextRequest(guid))
    }

    interface TranscribeApi : CachedService {
        //备忘录音转文字
        @POST("/third/memo/restful/v2/voiceResourceToText")
        suspend fun transcribeVoice(@Body request: VoiceResourceToTextRequest): ResponseJson<Any>
    }
}

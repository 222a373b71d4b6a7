package com.evernote.android.ce.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Shows the editor page's action notifications through the factory and hands on each answer.
 */
class ActionNotificationPipeline(private val factory: SnackbarActionNotificationFactory) {
    private val responses = PublishSubject.create<ActionNotificationResponse>()

    fun showRequest(request: ActionNotificationRequest) {
        factory.show(request) { actionTaken -> responses.onNext(ActionNotificationResponse(request.id, actionTaken)) }
    }

    fun observeResponses(): Observable<ActionNotificationResponse> = responses
}

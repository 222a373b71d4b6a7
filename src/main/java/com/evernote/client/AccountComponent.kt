/*
 * Declares the per-account dependency component as one type that extends all the listed component
 * and provider interfaces. Instances come from its Builder: setAccount takes the account and
 * returns the builder for chaining, then build returns the component.
 */
package com.evernote.client

import com.evernote.android.ce.formdialogrequest.FormDialogRequestComponent
import com.evernote.messages.BuilderProvider
import com.evernote.messages.card.CardComponent
import com.evernote.messaging.notesoverview.NotesOverviewComponent
import com.evernote.note.composer.richtext.RichTextComposerComponent
import com.evernote.sync.SyncComponent
import com.evernote.ui.workspace.detail.WorkspaceDetailComponent
import com.obnevio.lightnote.editor.MemoEditorComposerComponent
import app.template.endpoint.TemplateEndpointsProvider
import messaging.filter.ComponentProvider
import uri.UriHandler

interface AccountComponent : WorkspaceDetailComponent
    , UriHandler
    , CardComponent
    , RichTextComposerComponent
    , MemoEditorComposerComponent
    , TemplateEndpointsProvider
    , FormDialogRequestComponent
    , BuilderProvider
    , ComponentProvider
    , NotesOverviewComponent
    , SyncComponent {

    interface Builder {
        fun setAccount(account: Account): Builder
        fun build(): AccountComponent
    }
}

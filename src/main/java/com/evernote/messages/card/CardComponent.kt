package com.evernote.messages.card

/** Makes the graph of a page of the carousel cards. */
interface CardComponent {
    fun newHvaCarouselBuilder(): HvaCarouselPageComponent
}

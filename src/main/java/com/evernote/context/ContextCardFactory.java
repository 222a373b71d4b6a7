/*
 * Turns ContextItemWrapper objects into inflated ContextCard views, one for each wrapper that
 * holds related content or a note. Each card is filled from whichever item its wrapper carries,
 * and the wrapper is attached so the card can read its data later.
 */
package com.evernote.context;

import app.log.AppLogger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obnevio.lightnote.R;

import java.util.ArrayList;

public class ContextCardFactory {
    private static final AppLogger LOG = new AppLogger(ContextCardFactory.class.getSimpleName(), null);

    public static ArrayList<ContextCard> createContextCards(Context context,
                                                            ViewGroup parent,
                                                            ArrayList<ContextItemWrapper> wrappers) {
        ArrayList<ContextCard> list = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ContextCard view;
        for (ContextItemWrapper contextItemWrapper : wrappers) {
            // Because attachToRoot is false, parent only supplies layout params; the cards come
            // back unattached, and the caller places them.
            view = (ContextCard) inflater.inflate(R.layout.context_card, parent, false);

            // Related content wins when a wrapper has both; a wrapper with neither is skipped and
            // its freshly inflated card dropped, so the result can be shorter than the input.
            if (contextItemWrapper.getRelatedContent() != null) {
                view.updateWithRelatedContent(context, contextItemWrapper.getRelatedContent());
            } else if (contextItemWrapper.getNote() != null) {
                view.updateWithRelatedNote(
                        context, contextItemWrapper.getNote(),
                        contextItemWrapper.isNoteLinked(),
                        contextItemWrapper.isBusinessNote()
                );
            } else {
                LOG.logWarn("createContextCards - content and note were null!", null);
                continue;
            }
            // keep a reference to the wrapper on the card
            view.setContextItemWrapper(contextItemWrapper);
            list.add(view);
        }
        LOG.logDebug("createContextCards - returning list with " + list.size() + " context cards", null);
        return list;
    }
}

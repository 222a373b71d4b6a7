package mvp;

import com.evernote.sharing.NewSharingView;

/**
 * A page of the collaboration-space sharing screen, driven by the note's sharing presenters.
 */
public interface ProfileView extends NewSharingView {
}

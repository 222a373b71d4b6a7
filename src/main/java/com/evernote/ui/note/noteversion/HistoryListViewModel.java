package com.evernote.ui.note.noteversion;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evernote.ui.note.bean.NoteVersionResponse;
import com.obnevio.lightnote.http.ServiceFactory;

/**
 * The versions of one note, loaded page by page from the service; each finished load is posted as
 * a {@link VersionLoadState}.
 */
public class HistoryListViewModel extends ViewModel {
    private static final String[] PORTRAIT_COLORS = {"#2DBE60", "#0091EA", "#F5A623", "#E8475F"};

    private final MutableLiveData<VersionLoadState> versionListState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private int page;

    /** Loads the first page, or the next one when loadMore is set. */
    public void loadVersions(String noteGuid, boolean loadMore) {
        page = loadMore ? page + 1 : 0;
        setLoading(true);
        ServiceFactory.INSTANCE.getService(NoteVersionApi.class).getNoteVersionList(noteGuid, page)
                .enqueue(new VersionListCallback(this, loadMore));
    }

    public void setLoading(boolean isLoading) {
        loading.postValue(isLoading);
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<VersionLoadState> getVersionListState() {
        return versionListState;
    }

    /** The colours of the portraits of a version's users, in turn. */
    public String[] getPortraitColors() {
        return PORTRAIT_COLORS;
    }

    /** One finished load: whether it worked, whether it was a further page, and what came. */
    public static class VersionLoadState {
        private boolean loadMore;
        private boolean success;
        private NoteVersionResponse response;

        public void setLoadMore(boolean loadMore) {
            this.loadMore = loadMore;
        }

        public boolean isLoadMore() {
            return loadMore;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setResponse(NoteVersionResponse response) {
            this.response = response;
        }

        public NoteVersionResponse getResponse() {
            return response;
        }
    }
}

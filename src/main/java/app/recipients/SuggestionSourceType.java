package app.recipients;

/**
 * The kinds of suggestion sources, each with the source that serves it: people met in message
 * threads, and user profiles (which also stand for the account's own identities and related people).
 */
public enum SuggestionSourceType {
    ThreadParticipants(new ThreadParticipantSuggester()),
    UserProfiles(new UserProfileSuggester()),
    Identities(UserProfiles.provider),
    RelatedPeople(UserProfiles.provider);

    private final RecipientSuggestionSource provider;

    SuggestionSourceType(RecipientSuggestionSource provider) {
        this.provider = provider;
    }

    public RecipientSuggestionSource getProvider() {
        return provider;
    }
}

package base

/**
 * What the memo repositories are: each reaches the memo server through its own service.
 */
abstract class BaseRepository

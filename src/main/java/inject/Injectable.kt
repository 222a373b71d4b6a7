package inject

/**
 * Marks an object that the app's components hand out rather than build anew.
 */
interface Injectable

// Loaded into the app's note editing pages from the scripts directory.

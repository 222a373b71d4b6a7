// Loaded into the app's note pages from the scripts directory.

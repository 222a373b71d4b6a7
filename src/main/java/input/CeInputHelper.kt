package input

/**
 * What the editor's keyboard connection is given by its web view; it holds no state of its own.
 */
class CeInputHelper

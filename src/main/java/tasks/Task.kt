package tasks

/**
 * A unit of work whose start, steps, errors and end a TimeMark's hooks observe.
 */
interface Task

package aj

/** Marks a class of static factory methods that the dependency graph calls. */
interface a_2

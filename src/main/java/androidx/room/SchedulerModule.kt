package androidx.room

/**
 * Module of the threading bindings (the io scheduler, the post-execution thread). It holds no
 * state: the factories take it only as their owner, and check its type.
 */
class SchedulerModule

package di

/**
 * Module of the ad bindings (ad settings, holders, loaders, the ad manager). It holds no state: the
 * factories in this package build each binding and take the module only as their owner.
 */
class AdModule

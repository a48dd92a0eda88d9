package app.viewmodel

/**
 * Pairs a model class with the lambda that builds it from extras.
 */
class Initializer(val modelClass: Class<*>, val initializer: (Extras) -> Any?)

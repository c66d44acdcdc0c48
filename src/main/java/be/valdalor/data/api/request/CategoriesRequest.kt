package be.valdalor.data.api.request

/** The filter every repository call takes; the screens send it empty. */
class CategoriesRequest

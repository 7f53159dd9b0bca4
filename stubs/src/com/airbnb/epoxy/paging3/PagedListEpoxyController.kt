// Stand-in for epoxy-paging3's PagedListEpoxyController (not served by the registry): the served
// epoxy-paging controller does the work.
package com.airbnb.epoxy.paging3

abstract class PagedListEpoxyController<T : Any> : com.airbnb.epoxy.paging.PagedListEpoxyController<T>()

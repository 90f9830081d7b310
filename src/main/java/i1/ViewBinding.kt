package i1

/** A screen's view binding, as the live room's activity base names it. */
interface a_2 : androidx.viewbinding.ViewBinding

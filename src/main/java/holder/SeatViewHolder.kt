package holder

/** A row with its binding, as the mic-link lists name it. */
typealias SeatViewHolder<B> = viewholder.SeatViewHolder<B>

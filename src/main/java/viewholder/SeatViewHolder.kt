package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import recycler.ItemEventHost

/** A row with its binding; a click on the row or a child goes to the listener with the row's position. */
class SeatViewHolder<B : ViewBinding>(val binding: B, private val listener: ItemEventHost.ItemEventListener) :
    RecyclerView.ViewHolder(binding.root), View.OnClickListener {
    override fun onClick(view: View) {
        val position = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return
        if (view === itemView) listener.onClick(view, position) else listener.onChildClick(view, position)
    }

    fun getString(res: Int, vararg args: Any): String = itemView.context.getString(res, *args)
}

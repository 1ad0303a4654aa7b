/*
 * Generic RecyclerView adapter that keeps a mutable item list and inflates a ViewBinding for each
 * row. It finds the binding class from the adapter's second type argument, then passes binding and
 * clicks to its subclasses. Context and inflater are captured in onAttachedToRecyclerView, so
 * onCreateViewHolder and subclass binding code need the adapter to be attached first. setItems and
 * appendItems always end in a full data-set refresh.
 */
package app.base.rv

import alarm.util.GenericTypeUtils
import alarm.util.ViewBindingUtils
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

@SuppressLint("NotifyDataSetChanged")
abstract class BaseRvAdapter<T, VB : ViewBinding>(private val canClick: Boolean = true) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigned on attach; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    private lateinit var inflater: LayoutInflater
    /**
     * Changing this list directly sends no notification; only appendItems and setItems refresh the
     * view.
     */
    val items = mutableListOf<T>()

    fun appendItems(data: List<T>) {
        items.addAll(data)
        // Refreshes every row, which position-dependent subclasses such as the first-row header
        // and timeline lines rely on.
        notifyDataSetChanged()
    }

    protected abstract fun bindItem(holder: BindingViewHolder<VB>, data: T)

    protected open fun onItemClick(view: View, holder: BindingViewHolder<VB>, data: T) = Unit

    fun setItems(data: List<T>) {
        // Clearing before appending lets a replacement trigger only the single notify inside
        // appendItems.
        items.clear()
        appendItems(data)
    }
    protected fun setTextSafe(target: TextView?, text: String?) {
        // A null target is ignored and null text becomes an empty string, so the view never shows
        // "null".
        target?.text = text ?: ""
    }

    override fun getItemCount(): Int = items.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.context = recyclerView.context
        this.inflater = LayoutInflater.from(context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderImpl = holder as BindingViewHolder<VB>
        // Reads data by layoutPosition rather than by the position argument.
        val data = items[holderImpl.layoutPosition]
        bindItem(holderImpl, data)
        // With canClick false no listener is set here, so onItemClick is never invoked.
        if (canClick) {
            holderImpl.setClickListenerDefault({
                onItemClick(it, holderImpl, data)
            })
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The binding class is the adapter's second type argument
        val vbClass = GenericTypeUtils.getGenericClass(this, 1) as Class<VB>
        val binding = ViewBindingUtils.inflate(vbClass, inflater, parent)
        // The class is kept in the holder so it can later look up the click setter by reflection.
        return BindingViewHolder(binding, vbClass)
    }
}

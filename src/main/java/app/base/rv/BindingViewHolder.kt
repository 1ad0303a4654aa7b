/*
 * Holds a row's ViewBinding together with its class, so a click listener can be set by
 * reflectively calling a setter on the binding that takes one View.OnClickListener.
 */
package app.base.rv

import alarm.util.MethodInvoker
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

open class BindingViewHolder<VB : ViewBinding> (val binding:VB, private val viewClass: Class<VB>):RecyclerView.ViewHolder(binding.root) {

    // Calls the binding's click setter by name via reflection
    fun setClickListenerDefault (listener: View.OnClickListener, clickName: String = "setClickListener") {
        // The reflective lookup matches this exact single-parameter signature.
        val type = arrayOf<Class<*>>(View.OnClickListener::class.java)
        MethodInvoker.invokeMethod(viewClass, clickName, type,binding, listener)
    }
}

/*
 * Creates a view binding of a class known only at run time by calling its static inflate method
 * reflectively.
 */
package alarm.util;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Inflates a binding class through its static inflate(LayoutInflater, ViewGroup, boolean).
 */
public final class ViewBindingUtils {
    private ViewBindingUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <VB> VB inflate(Class<VB> bindingClass, LayoutInflater inflater, ViewGroup parent) {
        try {
            Method inflate = bindingClass.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            // The method is static, so the receiver is null. attachToParent is false, so the
            // caller must add the root view itself. Any reflective failure, including an exception
            // thrown inside inflate, becomes IllegalStateException.
            return (VB) inflate.invoke(null, inflater, parent, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot inflate " + bindingClass.getName(), e);
        }
    }
}

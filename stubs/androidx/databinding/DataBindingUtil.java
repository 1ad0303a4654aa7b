// Stand-in for androidx.databinding:databinding-runtime's DataBindingUtil (not served by any registry here).
package androidx.databinding;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Inflates a layout and creates its binding, without the data-binding compiler.
 *
 * <p>The convention the hand-written bindings follow (the same names the data-binding compiler would give):
 * <ul>
 * <li>Layout {@code res/layout/foo_bar.xml} has the abstract binding
 *     {@code com.oplus.alarmclock.databinding.FooBarBinding} (its fields, setters, static inflate/bind going
 *     through {@link ViewDataBinding#inflateInternal} / {@link ViewDataBinding#bind(Object, View, int)}) and the
 *     concrete {@code FooBarBindingImpl} with a public constructor {@code (DataBindingComponent, View root)}
 *     calling {@code mapBindings(...)}. A variant of the layout in {@code res/layout-sw600dp/} has
 *     {@code FooBarBindingSw600dpImpl}: the qualifiers of the folder are camel-cased behind "Binding".</li>
 * <li>In the layout XML the root view carries {@code android:tag="layout/foo_bar_0"} (in the sw600dp variant
 *     {@code "layout-sw600dp/foo_bar_0"}); that tag picks the Impl class, and the root is bindings[0]. Other
 *     views that the Impl finds by tag carry {@code android:tag="binding_N"} (bindings[N]); views listed in
 *     the Impl's sViewsWithIds need only their android:id. An included data-binding layout's root carries
 *     its own {@code layout/<included>_0} tag, and the Impl lists it in sIncludes.</li>
 * <li>A root without such a tag is bound with the plain Impl of the layout id's entry name. A binding that
 *     does not follow the names can be registered with {@link #register(int, Factory)}.</li>
 * </ul>
 */
public class DataBindingUtil {
    public static final String BINDING_PACKAGE = "com.oplus.alarmclock.databinding.";

    /** Makes the binding of a layout's root view. */
    public interface Factory {
        ViewDataBinding create(@Nullable DataBindingComponent component, @NonNull View root);
    }

    /**
     * Unlike the library's DataBindingUtil, which finds bindings through its generated
     * DataBinderMapper and has no register method, bindings here come from this registry or from a
     * class found by name.
     */
    private static final Map<Integer, Factory> FACTORIES = new HashMap<>();
    private static DataBindingComponent sDefaultComponent = null;

    private DataBindingUtil() {
    }

    public static void register(@LayoutRes int layoutId, @NonNull Factory factory) {
        synchronized (FACTORIES) {
            FACTORIES.put(layoutId, factory);
        }
    }

    public static void setDefaultComponent(@Nullable DataBindingComponent component) {
        sDefaultComponent = component;
    }

    @Nullable
    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater, int layoutId,
            @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater, int layoutId,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable DataBindingComponent component) {
        final boolean useChildren = parent != null && attachToParent;
        final int startChildren = useChildren ? parent.getChildCount() : 0;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        // When several views are added, as from a merge layout, only the last one is bound; the
        // library binds all the added views together.
        if (useChildren) {
            // The layout's root is the child that inflate just added.
            int added = parent.getChildCount() - startChildren;
            View root = added > 0 ? parent.getChildAt(parent.getChildCount() - 1) : view;
            return bind(component, root, layoutId);
        }
        return bind(component, view, layoutId);
    }

    @Nullable
    public static <T extends ViewDataBinding> T bind(@NonNull View root) {
        return bind(root, sDefaultComponent);
    }

    @Nullable
    public static <T extends ViewDataBinding> T bind(@NonNull View root, @Nullable DataBindingComponent component) {
        T binding = getBinding(root);
        if (binding != null) {
            return binding;
        }
        return bind(component, root, 0);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(@Nullable DataBindingComponent component, View root, int layoutId) {
        T existing = getBinding(root);
        if (existing != null) {
            return existing;
        }
        Factory factory;
        synchronized (FACTORIES) {
            factory = FACTORIES.get(layoutId);
        }
        if (factory != null) {
            return (T) factory.create(component, root);
        }
        String implName = implClassName(root, layoutId);
        if (implName == null) {
            throw new IllegalArgumentException("View is not a binding layout root: " + root);
        }
        // A missing or misnamed Impl class is reported as an IllegalStateException at runtime. The
        // library would find it through code generated at build time.
        try {
            Class<?> cls = Class.forName(BINDING_PACKAGE + implName);
            Constructor<?> ctor = cls.getConstructor(DataBindingComponent.class, View.class);
            return (T) ctor.newInstance(component, root);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("No binding " + implName + " for layout " + layoutId, cause);
        }
    }

    /** "layout-sw600dp/foo_bar_0" gives FooBarBindingSw600dpImpl; an untagged root uses the layout id's name. */
    @Nullable
    static String implClassName(View root, int layoutId) {
        Object tag = root.getTag();
        String folder = null;
        String name = null;
        if (tag instanceof String && ((String) tag).startsWith("layout") && ((String) tag).contains("/")) {
            String s = (String) tag;
            int slash = s.indexOf('/');
            folder = s.substring(0, slash);
            name = s.substring(slash + 1);
            int under = name.lastIndexOf('_');
            if (under > 0) {
                name = name.substring(0, under);
            }
        } else if (layoutId != 0) {
            try {
                name = root.getResources().getResourceEntryName(layoutId);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        if (name == null) {
            return null;
        }
        String variant = "";
        if (folder != null && folder.length() > "layout".length()) {
            variant = camel(folder.substring("layout-".length()).replace('-', '_'));
        }
        return camel(name) + "Binding" + variant + "Impl";
    }

    static String camel(String name) {
        StringBuilder sb = new StringBuilder();
        boolean up = true;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                up = true;
            } else {
                sb.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return sb.toString();
    }

    @Nullable
    public static <T extends ViewDataBinding> T getBinding(@NonNull View view) {
        return ViewDataBinding.getBinding(view);
    }

    @Nullable
    public static <T extends ViewDataBinding> T findBinding(@NonNull View view) {
        View v = view;
        while (v != null) {
            T binding = getBinding(v);
            if (binding != null) {
                return binding;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return null;
    }

    public static <T extends ViewDataBinding> T setContentView(@NonNull Activity activity, int layoutId) {
        return setContentView(activity, layoutId, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T setContentView(@NonNull Activity activity, int layoutId,
            @Nullable DataBindingComponent component) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bind(component, content.getChildAt(content.getChildCount() - 1), layoutId);
    }
}

/*
 * Rebuilds a Firebase component registrar's list so that each named component is created inside an
 * android.os.Trace section carrying its name, while unnamed components pass through unchanged.
 * List order is kept. The new factory delegates to the component's previous factory, so the
 * objects it creates are the same.
 */
package components;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComponentProcessor implements ComponentRegistrarProcessor {

    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        List components = new ArrayList();
        Iterator iterator = registrar.getComponents().iterator();

        while (iterator.hasNext()){
            Component component = (Component) iterator.next();
            String name = component.getName();
            if (name != null){
                // A separate copy is needed because the lambda cannot capture the reassigned
                // variable, and it must refer to the old factory; the new component would call
                // itself.
                Component original = component;
                // Named components get a factory that traces each creation under their name
                component = component.withFactory(container -> ComponentProcessor.runWithTrace(name, original, container));
            }
            components.add(component);
        }

        return components;
    }


    /**
     * Trace.endSection runs in finally so the trace section closes even when the factory throws.
     */
    private static Object runWithTrace(String name, Component component, ComponentContainer container){
        try {
            Trace.beginSection(name);
            return component.getFactory().create(container);
        }finally {
            Trace.endSection();
        }
    }
}

package components;

import componentmodel.ComponentSpec;
import componentmodel.DependencyContainer;
import componentmodel.RegistrarProcessor;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComponentProcessor implements RegistrarProcessor {

    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        List lista = new ArrayList();
        Iterator iterator = registrar.getComponents().iterator();

        while (iterator.hasNext()){
            ComponentSpec component = (ComponentSpec) iterator.next();
            String name = component.getName();
            // Unnamed components pass through unchanged, and the list keeps the registrar's order.
            if (name != null){
                // The new factory must call the original component's factory, not its own, or
                // creation would recurse.
                ComponentSpec original = component;
                // Named components get a factory that traces each creation under their name
                component = component.withFactory(container -> ComponentProcessor.runWithTrace(name, original, container));
            }
            lista.add(component);
        }

        return lista;
    }


    /**
     * end runs in finally so the trace section closes even when the factory throws.
     */
    private static Object runWithTrace(String name, ComponentSpec component, DependencyContainer container){
        try {
            ComponentTrace.begin(name);
            return component.getFactory().create(container);
        }finally {
            ComponentTrace.end();
        }
    }
}

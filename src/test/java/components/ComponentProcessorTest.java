/*
 * Checks a ComponentProcessor through a Firebase ComponentRuntime whose executor, Runnable::run,
 * runs any work on the calling thread, with ShadowTrace recording trace sections under
 * Robolectric. The tests expect each named component to open and close one section named after it
 * when the runtime creates it, and unnamed components to add none. A factory that throws must
 * still leave no section open. processRegistrar must keep the registrar's order, return named
 * components as new instances that keep the name, and return unnamed ones as the same instances.
 */
package components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentProcessorTest {
    private final Component<?> greeting = Component.builder(String.class).name("greeting").factory(c -> "olá").build();
    private final Component<?> answer = Component.builder(Integer.class).factory(c -> 42).build();
    /**
     * Named, so its section is expected even though the factory always throws.
     */
    private final Component<?> broken = Component.builder(Long.class).name("broken")
            .factory(c -> { throw new IllegalStateException("no long"); }).build();
    private final Component<?> unnamed = Component.builder(Double.class).factory(c -> 1.5).build();
    /**
     * The list order fixes the indices 0 to 3 checked on the processed list.
     */
    private final ComponentRegistrar registrar = () -> List.of(greeting, answer, broken, unnamed);

    @Test
    public void namedComponentsAreTracedWhenTheRuntimeCreatesThem() {
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run).addComponentRegistrar(registrar)
                .setProcessor(new ComponentProcessor()).build();
        // Clears sections recorded while the runtime was built, so the checks below count only
        // sections from the get calls.
        ShadowTrace.reset();
        assertEquals("olá", runtime.get(String.class));
        assertEquals(List.of("greeting"), List.copyOf(ShadowTrace.getPreviousSections()));
        assertEquals(42, (int) runtime.get(Integer.class));
        // Still one section: fetching the unnamed Integer added none.
        assertEquals(1, ShadowTrace.getPreviousSections().size());
    }

    @Test
    public void aThrowingFactoryStillClosesItsSectionAndUnnamedOnesPassUnchangedInOrder() {
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run).addComponentRegistrar(registrar)
                .setProcessor(new ComponentProcessor()).build();
        ShadowTrace.reset();
        // The factory's own exception type and message must reach the caller.
        IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> runtime.get(Long.class));
        assertEquals("no long", thrown.getMessage());
        assertEquals(List.of("broken"), List.copyOf(ShadowTrace.getPreviousSections()));
        // No section is left open after the throw.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());

        List<Component<?>> processed = new ComponentProcessor().processRegistrar(registrar);
        assertEquals(4, processed.size());
        // A named component comes back as a different instance that keeps its name.
        assertNotSame(greeting, processed.get(0));
        assertEquals("greeting", processed.get(0).getName());
        assertSame(answer, processed.get(1));
        assertEquals("broken", processed.get(2).getName());
        assertSame(unnamed, processed.get(3));
    }
}

/*
 * Tests SerializableValidator, which gathers every type reachable from interface method
 * signatures, superclasses and fields and reports whether each can be serialized. Its main prints
 * a single congratulation line when every listed type passes. The nested types set up the cases: a
 * serializable bean with a non-serializable part and a static field, an exception holding a part,
 * two classes that refer to each other, a generic box, and interfaces with typed, array and
 * wildcard parameters.
 */
package com.mimenex.edge.msp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class SerializableValidatorTest {

    @Test
    public void everyTypeOfTheListedInterfacesCanBeSerialized() {
        // System.out is swapped to capture what main prints and is restored in finally, even when
        // main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SerializableValidator.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("Congratulations, all defined objects could be serialized!", printed.toString().trim());
    }

    static class Base implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    static class Part {
    }

    static class Bean extends Base {
        private static final long serialVersionUID = 1L;
        /**
         * Static fields are not gathered, so Thread never appears among Bean's types.
         */
        static Thread shared;
        Bean next;
        /**
         * Gathered through its type argument, which adds Part; List itself contributes nothing.
         */
        List<Part> parts;
    }

    static class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        Part cause;
    }

    /**
     * Parent and Child refer to each other, so gathering must end despite the cycle, and each
     * still lists the other.
     */
    static class Parent {
        Child child;
    }

    static class Child {
        Parent parent;
    }

    /**
     * T[] is gathered as Object[].
     */
    static class Box<T> {
        T value;
        T[] values;
    }

    interface IService {
        Bean get(List<Bean> beans, Part[] parts) throws Failure;
    }

    /**
     * The wildcard argument makes gathering throw an 'Unsupported generic type' exception.
     */
    interface IWildService {
        void put(List<?> values);
    }

    @Test
    public void typesAreGatheredFromSignaturesSuperclassesAndFields() {
        SerializableValidator validator = new SerializableValidator();
        Set<Class<?>> signature = validator.getInterfaceClasses(IService.class);
        // Return, parameter (including array) and thrown types are all gathered.
        assertTrue(signature.contains(Bean.class) && signature.contains(Part[].class) && signature.contains(Failure.class));
        Set<Class<?>> bean = validator.getAssociateClasses(Bean.class);
        assertTrue(bean.contains(Base.class) && bean.contains(Part.class));
        assertFalse(bean.contains(Thread.class));
        assertTrue(validator.getAssociateClasses(Failure.class).contains(Part.class));
        assertTrue(validator.getAssociateClasses(List.class).isEmpty());
        assertTrue(validator.getAssociateClasses(Parent.class).contains(Child.class));
        assertTrue(validator.getAssociateClasses(Child.class).contains(Parent.class));
        assertTrue(validator.getAssociateClasses(Box.class).contains(Object[].class));

        // Primitives count as serializable, and Part[] fails like its element type Part.
        assertTrue(validator.isSerializable(Bean.class));
        assertTrue(validator.isSerializable(int.class));
        assertFalse(validator.isSerializable(Part.class));
        assertFalse(validator.isSerializable(Part[].class));
        try {
            validator.getInterfaceClasses(IWildService.class);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Unsupported generic type"));
        }
    }
}

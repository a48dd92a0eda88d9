/*
 * Implements java.lang.reflect.ParameterizedType as a plain value holder so a generic type such as
 * List<Integer> can be described at runtime. The static factory boxes primitive type arguments
 * through wrapPrimitive before storing them and always leaves the owner type null. The constructor
 * stores whatever it is given.
 */
package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {
    private final Type rawType;
    private final Type ownerType;
    private final Type[] typeArguments;

    /**
     * The varargs array is kept as the same instance, and getActualTypeArguments hands back that
     * instance.
     */
    public ParameterizedTypeImpl(Type ownerType, Type rawType, Type... typeArguments) {
        this.rawType = rawType;
        this.ownerType = ownerType;
        this.typeArguments = typeArguments;
    }
    /**
     * Returns a specific parameterized type.
     *
     * @param rawType        the class of the generic type.
     * @param typeArguments  the actual type parameterizations; primitives are boxed.
     * @return the type parameterized by the type arguments.
     *         The new type does not declare an owner type.
     */
    public static ParameterizedType create(Type rawType, Type... typeArguments) {
        // Copies into a new array, so the caller's array is not modified when primitives are
        // replaced.
        Type[] converted = new Type[typeArguments.length];
        for (int i = 0; i < converted.length; i++) {
            converted[i] = wrapPrimitive(typeArguments[i]);
        }
        ParameterizedType type = new ParameterizedTypeImpl(null, rawType, converted);
        return type;
    }
    /**
     * Maps a primitive Class to its wrapper by name: for example, int.class has the name "int" and
     * becomes Integer.class, and void maps to Void.class. Any other Type, including non-primitive
     * classes and other ParameterizedType values, is returned unchanged.
     */
    private static Type wrapPrimitive(Type argType) {
        if (isPrimitive2(argType)) {
            String name = ((Class<?>) argType).getName();
            if (("boolean").equals(name)) {
                argType = Boolean.class;
            } else if (("char").equals(name)) {
                argType = Character.class;
            } else if (("byte").equals(name)) {
                argType = Byte.class;
            } else if (("short").equals(name)) {
                argType = Short.class;
            } else if (("int").equals(name)) {
                argType = Integer.class;
            } else if (("float").equals(name)) {
                argType = Float.class;
            } else if (("long").equals(name)) {
                argType = Long.class;
            } else if (("double").equals(name)) {
                argType = Double.class;
            } else if ("void".equals(name)) {
                argType = Void.class;
            }
        }
        return argType;
    }
    private static boolean isPrimitive2(Type type) {
        return (type instanceof Class<?> && ((Class<?>) type).isPrimitive());
    }
    @Override
    public final Type[] getActualTypeArguments() {
        return typeArguments;
    }
    @Override
    public final Type getOwnerType() {
        return ownerType;
    }
    @Override
    public final Type getRawType() {
        return rawType;
    }
}

/*
 * Reads the generic type arguments a class declares on its direct superclass, or failing that on
 * its first implemented interface. It also builds List and Map parameterized types through
 * ParameterizedTypeImpl. The lookup relies on the class naming concrete arguments in its
 * declaration, e.g. class X extends Base<String>; type arguments erased at a call site cannot be
 * recovered this way.
 */
package app.reflect;

import com.zentalia.wiimu.common.utils.ObjectUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import utils.AppUtils2;

public abstract class TypeUtils {
    private static ParameterizedType asParameterizedType(Type type) {
        if (type instanceof ParameterizedType) {
            return (ParameterizedType) type;
        }
        return null;
    }
    public static Class getTypeArgumentClass(Class cls) {
        return (Class) AppUtils2.cast(getTypeArgument(cls), Class.class);
    }
    /**
     * Returns the first type argument, e.g. String for X extends Base<String>. When none is found
     * or the lookup throws, the class itself is returned instead.
     */
    public static Type getTypeArgument(Class cls) {
        Type parameterizedSupertype = cls;
        Type[] typeArguments;
        try {
            typeArguments = getTypeArguments(cls);
            if (ObjectUtils.isNotEmpty(typeArguments)) {
                parameterizedSupertype = typeArguments[0];
            }
        } catch (Exception e) {
            return parameterizedSupertype;
        }
        return parameterizedSupertype;
    }
    public static Type[] getTypeArguments(Class cls) {
        ParameterizedType parameterizedSupertype = getParameterizedSupertype(cls);
        return parameterizedSupertype != null ? parameterizedSupertype.getActualTypeArguments() : null;
    }
    /**
     * The superclass wins over interfaces, and only the first declared interface is checked;
     * returns null when neither is parameterized.
     */
    private static ParameterizedType getParameterizedSupertype(Class cls) {
        ParameterizedType parameterizedType = asParameterizedType(cls.getGenericSuperclass());
        if (parameterizedType != null) {
            return parameterizedType;
        }
        Type[] genericInterfaces = cls.getGenericInterfaces();
        if (ObjectUtils.isNotEmpty(genericInterfaces)) {
            parameterizedType = asParameterizedType(genericInterfaces[0]);
        }
        return parameterizedType;
    }
    public static boolean isParameterizedType(Type type) {
        return type instanceof ParameterizedType;
    }
    public static boolean isStringType(Type type) {
        return (type instanceof Class) && String.class.isAssignableFrom((Class) type);
    }
    public static Type listTypeOf(Class cls) {
        return ParameterizedTypeImpl.create(List.class, cls);
    }
    public static Type mapTypeOf(Class cls, Class cls2) {
        return ParameterizedTypeImpl.create(Map.class, cls, cls2);
    }
}

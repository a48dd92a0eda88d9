package com.zentalia.wiimu.common.utils;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Inflates view bindings through their generated static inflate methods. A binding class is
 * given directly, or found as the ViewBinding type argument of a page, dialog or view class
 * (e.g. SearchBar extends XCustomView&lt;CommonLayoutSearchBarBinding&gt;).
 */
public final class ViewBindingUtils {

    private ViewBindingUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewBinding> T inflateBindingFor(Class<?> bindingClass, LayoutInflater inflater) {
        try {
            return (T) bindingClass.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot inflate " + bindingClass, e);
        }
    }

    public static ViewBinding inflate(Class<?> ownerClass, LayoutInflater inflater) {
        return inflateBindingFor(bindingClassOf(ownerClass), inflater);
    }

    public static ViewBinding inflate(Class<?> ownerClass, LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        Class<?> bindingClass = bindingClassOf(ownerClass);
        try {
            return (ViewBinding) bindingClass.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, inflater, parent, attachToParent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot inflate " + bindingClass, e);
        }
    }

    // The nearest superclass whose type arguments include a ViewBinding class names the binding.
    private static Class<?> bindingClassOf(Class<?> ownerClass) {
        for (Class<?> cls = ownerClass; cls != null; cls = cls.getSuperclass()) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type argument : ((ParameterizedType) superType).getActualTypeArguments()) {
                    if (argument instanceof Class && ViewBinding.class.isAssignableFrom((Class<?>) argument)) {
                        return (Class<?>) argument;
                    }
                }
            }
        }
        throw new IllegalStateException("No ViewBinding type argument on " + ownerClass);
    }
}

/*
 * Uses reflection to clear private view fields of InputMethodManager that still point at views of
 * the given context. The three fields are read in turn. A View from ctx is nulled, a View from any
 * other context stops the loop, and a missing field or access error is printed and skipped.
 */
package com.galsaza.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public abstract class InputMethodUtils {
    public static void clearInputMethodReferences(Context ctx) {
        if(ctx == null) return;

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null) return;

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for(String s : arr){
            try {
                Field f = imm.getClass().getDeclaredField(s);
                if(!f.isAccessible()){
                    f.setAccessible(true);
                }
                Object obj_get = f.get(imm);
                if(obj_get != null && obj_get instanceof View){
                    View v_get = (View) obj_get;
                    if(v_get.getContext() == ctx){
                        f.set(imm, null);
                    }else break;
                }
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
    }
}

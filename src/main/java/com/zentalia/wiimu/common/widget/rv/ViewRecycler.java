/*
 * Keeps a pool of inflated but unattached views for each layout, so list items can reuse them
 * instead of inflating on demand. Views are held through soft references, so the garbage collector
 * may clear them under memory pressure, and the pool skips cleared ones. Prefilling inflates views
 * off the main thread with AsyncLayoutInflater, and its callback puts each result into the pool.
 * getView takes from the pool first and only inflates synchronously when the pool is empty.
 */
package com.zentalia.wiimu.common.widget.rv;

import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import utils.AppUtils2;

public class ViewRecycler {
    private final ViewPool pool;

    public ViewRecycler() {
        pool = new ViewPool();
    }

    /**
     * Holder class, so the themed inflater shared by all recyclers is created on first prefill
     * rather than when ViewRecycler loads.
     */
    private abstract static class InflaterHolder{
        static AsyncLayoutInflater themedInflater = new AsyncLayoutInflater(
                new ContextThemeWrapper(AppUtils2.getApp().getApplicationContext(),
                        AppUtils2.getApp().getTheme()));
    }

    private static class ViewPool{
        /**
         * Keyed by layout resource id; each list is FIFO, with offerView adding at the tail and
         * takeView popping from the head.
         */
        private final SparseArray<LinkedList<SoftReference<View>>> views;

        public ViewPool() {
            views = new SparseArray<>();
        }

        /**
         * Pops until it finds a live view and discards cleared references; the recursion depth
         * equals the number of cleared entries at the head.
         */
        private View pollValidView(LinkedList<SoftReference<View>> list) {
            if (list.isEmpty()){
                return null;
            }
            View view = list.pop().get();
            if (view == null){
                return pollValidView(list);
            }
            return view;
        }

        public View takeView(int layoutId) {
            //从ViewRecycler中获取 view
            return pollValidView(getList(layoutId));
        }

        /**
         * Creates and stores an empty list on first lookup, so takeView and countValid also
         * register the layout id.
         */
        public LinkedList<SoftReference<View>> getList(int layoutId) {
            LinkedList<SoftReference<View>> list = views.get(layoutId);
            if (list == null){
                list = new LinkedList<>();
                views.put(layoutId, list);
            }
            return list;
        }

        /**
         * Counts live views and removes cleared references in the same pass.
         */
        public int countValid(int layoutId) {
            int count = 0;
            for (Iterator<SoftReference<View>> it = getList(layoutId).iterator(); it.hasNext(); ){
                SoftReference<View> reference = it.next();
                if (reference.get() != null){
                    count++;
                }else{
                    it.remove();
                }
            }
            return count;
        }

        public void offerView(int layoutId, View view) {
            if (view == null){
                return;
            }
            getList(layoutId).offer(new SoftReference<>(view));
        }
    }

    private View createView(final ViewGroup parent, final int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    private void recycleView(final View view, final int layoutId, final ViewGroup parent) {
        //回收view
        pool.offerView(layoutId, view);
    }

    /**
     * Requests only the shortfall: with prefillCount 5 and 2 live views, prefill queues 3
     * inflations and prefillOne queues 1. Inflations still in flight are not in the pool yet, so
     * repeated calls before their callbacks arrive can queue more than the shortfall.
     */
    private void prefillCount(
            final ViewGroup parent, final int layoutId, final int prefillCount,
            boolean prefillOne) {
        int validCount = pool.countValid(layoutId);
        int requiredCount = prefillCount - validCount;
        if (requiredCount <= 0){
            return;
        }
        int count = prefillOne ? 1 : requiredCount;
        for (int i = 0; i < count; i++) {
            // The callback runs on the main thread and passes the inflated view, its layout id and
            // the parent to recycleView.
            InflaterHolder.themedInflater.inflate(
                    layoutId, parent, (view, resource, viewGroup) -> recycleView(view, resource, viewGroup));
        }
    }

    /**
     * Targets 5 pooled views per layout by default.
     */
    public View getView(final ViewGroup parent, final int layoutId) {
        return getView(parent, layoutId, 5);
    }

    public View getView(
            final ViewGroup parent, final int layoutId, int prefillCount) {
        //从ViewRecycler中获取 view
        View view = pool.takeView(layoutId);
        // Only a pool hit tops the pool up, one view at a time; a miss inflates synchronously and
        // queues no prefill.
        if (view != null){
            prefillOne(parent, layoutId, prefillCount);
            return view;
        }
        return createView(parent, layoutId);
    }

    public void prefillDefault(
            final ViewGroup parent,
            final int layoutId) {
        prefill(parent, layoutId, 5);
    }

    public void prefill(
            final ViewGroup parent,
            final int layoutId,
            final int prefillCount) {
        prefillCount(parent, layoutId, prefillCount, false);
    }

    public void prefillOne(
            final ViewGroup parent,
            final int layoutId,
            final int prefillCount) {
        prefillCount(parent, layoutId, prefillCount, true);
    }
}

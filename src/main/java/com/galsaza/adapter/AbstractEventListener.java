/*
 * Implements DiscoveryEventListener with empty onStart, onStop, onPause and onResume bodies, so a
 * subclass overrides only the callbacks it needs and inherits no-ops for the rest.
 */
package com.galsaza.adapter;

import app.discovery2.DiscoveryEventListener;
import bonjour.BonjourServiceInfo;

/**
 * Bonjour 事件监听器的抽象基类。
 *
 * <p>
 *     所有回调均为空实现，子类只需覆盖需要的回调。
 * </p>
 */
abstract public class AbstractEventListener implements DiscoveryEventListener {

    @Override
    public void onStart(BonjourServiceInfo serviceInfo) {
    }

    @Override
    public void onStop(BonjourServiceInfo serviceInfo) {
    }

    @Override
    public void onPause(BonjourServiceInfo serviceInfo) {
    }

    @Override
    public void onResume(BonjourServiceInfo serviceInfo) {
    }
}

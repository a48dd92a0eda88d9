/*
 * Decides which permission page to show and hosts it in a single container. onCreate sets the
 * layout and status bar, then branches on a one-shot connect-device flag, the Android version and
 * the current grants. Each branch places one page fragment or finishes right away when nothing is
 * missing. The combined page gets a mode number that encodes which of storage, location and nearby
 * access are still missing. The lifecycle overrides only call super.
 */
package com.zentalia.permission.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.statusbar.StatusBarUtils;

import com.zentalia.base.LPActivity;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.utils.AndroidVersion;

import config.AppConfig;

public class PermissionActivity extends LPActivity {

    /**
     * Every page goes through this helper into rl_permission_container.
     */
    private void showFragment(Fragment fragment) {
        replaceFragment(fragment, R.id.rl_permission_container);
    }

    /**
     * The mode is left at its default of 0, so the page shows the location and storage rows. Used
     * only before Android S, where there is no nearby row to show.
     */
    private void showPermissionFragment() {
        Fragment fragment = new PermissionFragment();
        this.showFragment(fragment);
    }

    /**
     * The mode codes used below are 3 for all three missing, 0 for storage and location missing, 1
     * for location and nearby missing, and 2 for storage and nearby missing.
     */
    private void showPermissionFragmentFor(int n) {
        PermissionFragment permissionFragment = new PermissionFragment();
        permissionFragment.setMode(n);
        this.showFragment(permissionFragment);
    }

    protected void showLocationFragment() {
        Fragment fragment = new LocationFragment();
        this.showFragment(fragment);
    }

    protected void showNearbyFragment() {
        Fragment fragment = new NearByFragment();
        this.showFragment(fragment);
    }

    protected void showStorageFragment() {
        Fragment fragment = new StorageFragment();
        this.showFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_permission);
        StatusBarUtils.setupStatusBar(this);
        // The flag is cleared before branching, so the next time this activity is created it
        // follows the general checks below.
        if (AppFirstTimeSessions.getConnectDevice()) {
            AppFirstTimeSessions.setConnectDevice(false);
            // Any result other than PERMISSION_GRANTED counts as missing.
            // Location is checked first. When Bluetooth setup is enabled, its screen is shown and
            // the nearby check is never reached.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.showLocationFragment();
            } else if (AppConfig.bluetoothSetupEnabled) {
                Fragment fragment = new BluetoothFragment();
                this.showFragment(fragment);
            } else if (AndroidVersion.instance.isAndroidS() && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                this.showNearbyFragment();
            } else {
                this.finish();
            }
        } else if (AndroidVersion.instance.isAndroidS()) {
            // The mode passed on tells PermissionFragment which permissions are still missing
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // For example, storage missing, location missing and nearby granted fails this
                // test and matches the next one, which gives mode 0.
                this.showPermissionFragmentFor(3);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.showPermissionFragmentFor(0);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.showPermissionFragmentFor(1);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.showPermissionFragmentFor(2);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // When only one permission is missing, that permission's own page is shown instead
                // of the combined one: location here, nearby next, storage after that.
                this.showLocationFragment();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.showNearbyFragment();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.showStorageFragment();
            } else {
                this.finish();
            }
        } else {
            // Before Android S only storage and location are checked. When both are missing, the
            // combined page opens in mode 0.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.showPermissionFragment();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.showLocationFragment();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.showStorageFragment();
            } else {
                this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns false for every key without calling super, so no key press is reported as handled
     * here.
     */
    @Override
    public boolean onKeyDown(int n, KeyEvent keyEvent) {
        return false;
    }
}

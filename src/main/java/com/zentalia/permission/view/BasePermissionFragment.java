/*
 * Shared base for the permission setup pages. It answers three questions: whether the device
 * supports Bluetooth LE, whether Bluetooth is switched on, and whether a runtime permission is
 * granted. It also swaps the next page into the permission container. Subclasses combine these
 * checks to decide whether to close the hosting activity or show another page.
 */
package com.zentalia.permission.view;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zentalia.base.LPFragment;
import com.galsaza.AudioPro.R;

public class BasePermissionFragment extends LPFragment {
    /**
     * Filled lazily by isBluetoothEnabled. It stays null, and is looked up again on the next call,
     * when the system returns no adapter.
     */
    BluetoothAdapter bluetoothAdapter;

    /**
     * Reads the package manager's feature flag, so it reports hardware support, not whether
     * Bluetooth is currently on.
     */
    public boolean hasBluetoothLe() {
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return true;
        }
        return false;
    }

    protected void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    /**
     * Returns false instead of calling into a null adapter when the device has no Bluetooth
     * adapter.
     */
    public boolean isBluetoothEnabled() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter==null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Used to skip the storage page entirely when write access was granted earlier.
     */
    public void requestStoragePermission() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getActivity().finish();
        } else {
            showFragment(new StorageFragment(), false);
        }
    }

    public void requestNearbyPermission() {
        if (hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
            // 如果权限已开启，跳过这一步直接关闭界面
            getActivity().finish();
        } else {
            showFragment(new NearByFragment(), false);
        }
    }

    /**
     * Returns false while detached, because the permission check needs the activity as its
     * context.
     */
    protected boolean hasPermission(String permission) {
        if (getActivity() == null) {
            return false;
        }
        int checkResult = ContextCompat.checkSelfPermission(getActivity(), permission);
        return checkResult == PackageManager.PERMISSION_GRANTED;
    }

    protected void showFragment(Fragment fragment, boolean isBack) {
        showFragmentWithTag(fragment, isBack, null);
    }

    /**
     * Always replaces the content of rl_permission_container; isBack is forwarded and the tag
     * passed down is null.
     */
    protected void showFragmentWithTag(Fragment fragment, boolean isBack, String source) {
        replaceFragmentInContainer(fragment, R.id.rl_permission_container, isBack, null);
    }

}

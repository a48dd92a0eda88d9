/*
 * Serves as the base for the direct-link setup pages and holds the product catalogue and the
 * chosen product's data in static fields shared by every page. When the class loads, it takes
 * default WPS images and, if the speaker-list feature is on and its file exists, the product list.
 * selectProduct(position) sets currentProduct and copies that product's SSID header, title, SSID
 * image hint and WPS images into the statics. Pages read those statics for their text and images.
 * checkDeviceConnection looks at the first UPnP master device and selects the product matching it.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.ProductInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;

import config.AppConfig;

import animation.AnimationHelper;

public class FragDirectLinkBase extends FragEasyLinkBackBase {
    /**
     * Resolved once at class load. updateSSID replaces it with the chosen product's productSSID,
     * and the help page inserts it into its text.
     */
    public static String deviceHeader = ResourceUtils.getString("Device_name_header");
    public static String deviceTitle = ResourceUtils.getString("title_dev_add");

    public static String searchFailHint = "launchflow_devicesearchfail_fabriq_001_1";
    public static String directConnectHint = "deviceaddflow_directlyconnecthint_001";
    public static List wpsImages = null;
    /**
     * An instance field, unlike the others, so each page object resolves its own copy when
     * constructed.
     */
    public String goToWifiHint = ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");

    public static ProductInfo currentProduct;
    /**
     * A raw list of ProductInfo. It stays null when the speaker-list feature is off or its file is
     * missing, and every update method below then leaves the statics unchanged.
     */
    protected static List products = null;

    static {
        new ArrayList<>();
        wpsImages = AnimationHelper.getDefaultWpsImages();
        // Runs once per process when the class loads, so config or file changes made later are not
        // reloaded here.
        loadProducts();
    }

    private static void loadProducts()
    {
        if(AppConfig.isSpeakerListEnabled)
        {
            if(ProductInfo.hasSpeakerListFile())
            {
                products = ProductInfo.getProducts();
            }
        }
    }

    /**
     * Returns true when no check applies: the phone is neither on the device's access point nor
     * needing a Wi-Fi change, or there is no first master device. Otherwise it selects the product
     * for the first device and returns whether that device's netstat is 2.
     */
    protected boolean checkDeviceConnection() {
        if( (!NetworkUtils3.isConnectedToDeviceAp()) &&
                (!WiFiUtils.needChangePhoneWiFi()) )
        {
            return true;
        }

        List<DeviceItem> itmes = UpnpDeviceManager.getInstance().getMasterDeviceItems();

        if(null == itmes || 0 == itmes.size() )
        {
            return true;
        }

        final DeviceItem first;

         first = itmes.get(0);
         if (first == null) {
             return true;
         }
         String out = "";
         for (DeviceItem tmp : itmes) {
             out = out + tmp.ssidName + ":" + tmp.devStatus.netstat + ",    ";
         }

        // Both branches select the product, and only the return value depends on netstat.
        if (first.devStatus.netstat == 2) {
            selectProductForDevice(first);
            return true;
        } else {
            selectProductForDevice(first);
            return false;
        }
    }

    /**
     * Records the device as the app's selected device and stores its ssidName in both savedSsid
     * and savedPassword. It then selects the first product whose project is a prefix of the
     * device's project.
     */
    protected void selectProductForDevice(DeviceItem device)
    {
        if( null == device )
            return;

        WAApplication.instance.selectedDevice = device;
        LinkDeviceAddActivity.savedSsid = LinkDeviceAddActivity.savedPassword = device.ssidName;
        String project = device.project;

        if((products == null)||(products.size()<=0))
        {
            return;
        }

        int index = 0;
        // Any product that does not match sets index to -1, so when no product matches, the loop
        // ends at -1 and the code below falls back to 0. A match breaks out at once with its own
        // index.
        for (int i = 0; i < products.size(); i++)
        {
            ProductInfo product = (ProductInfo) products.get(i);

            // Workaround
            if(project.startsWith("ZX-1708"))
            {
                // The whole project string is replaced, dropping any suffix. For example,
                // "ZX-1708A" becomes "ZX1708" and then matches a product whose project is
                // "ZX1708".
                project = "ZX1708";
            }

            if (project.startsWith(product.project))
            {
                index = i;
                break;
            }

            index = -1;
        }

        if(index<0)
            index = 0;

        // Set the selected speaker
        selectProduct(index);
    }

    protected void onSpeakerSelected(int position)
    {
    }

    /**
     * position must be a valid index when products is set, since List.get throws otherwise. With
     * products null or a null entry, currentProduct is unchanged, and the four updates below
     * change nothing either.
     */
    protected void selectProduct(int position)
    {
        if(products != null)
        {
            if(products.get(position) != null)
            {
                currentProduct = (ProductInfo) products.get(position);
            }
        }

        updateSSID(position);
        updateTitle(position);
        updateSSIDImage(position);
        updateWpsImages(position);
    }

    /**
     * Replaces the static deviceTitle with the product name, so pages that read it afterwards show
     * the chosen model.
     */
    protected void updateTitle(int index)
    {
        if(products != null)
        {
            if(products.get(index) != null)
            {
                deviceTitle = ((ProductInfo) products.get(index)).productName;
            }
        }
    }

    protected void updateSSID(int index)
    {
        if(products != null)
        {
            if(products.get(index) != null)
            {
                deviceHeader = ((ProductInfo) products.get(index)).productSSID;
            }
        }
    }

    /**
     * Puts the product's productSSIDImage into directConnectHint, replacing the value set at class
     * load.
     */
    protected void updateSSIDImage(int index)
    {
        if(products != null)
        {
            if(products.get(index) != null)
            {
                directConnectHint = ((ProductInfo) products.get(index)).productSSIDImage;
            }
        }
    }

    /**
     * Replaces the default WPS images loaded at class load with the product's own
     * productWpsImages.
     */
    protected void updateWpsImages(int index)
    {
        if(products != null)
        {
            if(products.get(index) != null)
            {
                wpsImages = ((ProductInfo) products.get(index)).productWpsImages;
            }
        }
    }
}

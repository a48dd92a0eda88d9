package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model;

import com.galsaza.model.DeviceItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentalia.wiimu.common.utils.ResourceUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One product of the speaker list the app ships in its assets (a JSON array of these fields): the
 * project prefix it matches, what the set-up pages show for it, and how it is set up
 * ("pridalix", "directlink" or "easylink").
 */
public class ProductInfo {
    public static final String SPEAKER_LIST_FILE = "speaker_list.json";

    public String project = "";
    public String productName = "";
    public String productSSID = "";
    public String productSSIDImage = "";
    public String productImage = "";
    public List productWpsImages = new ArrayList();
    public String setupMode = "";
    public String alexaGif = "";
    public String wpsText = "";

    private static List<ProductInfo> products;

    public static boolean hasSpeakerListFile() {
        try {
            return Arrays.asList(ResourceUtils.getResources2().getAssets().list("")).contains(SPEAKER_LIST_FILE);
        } catch (Exception e) {
            return false;
        }
    }

    /** The products of the list file, read once; empty when there is none or it does not parse. */
    public static synchronized List getProducts() {
        if (products == null) {
            products = new ArrayList<>();
            try (InputStream in = ResourceUtils.getResources2().getAssets().open(SPEAKER_LIST_FILE)) {
                List<ProductInfo> read = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                        new TypeToken<List<ProductInfo>>() {}.getType());
                if (read != null) {
                    products.addAll(read);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return products;
    }

    /** The Alexa animation named for the first product whose project starts the device's project. */
    public static String getAlexaGif(DeviceItem device) {
        if (device == null || device.project == null) {
            return "";
        }
        for (Object o : getProducts()) {
            ProductInfo product = (ProductInfo) o;
            if (product.project != null && !product.project.isEmpty() && device.project.startsWith(product.project)) {
                return product.alexaGif;
            }
        }
        return "";
    }
}

/*
 * Keeps a static registry of products, each built from an id, two strings, an image resource and
 * an activity class, and answers lookups over it. The static block fills the list once when the
 * class loads. Every getter walks it in insertion order, and lookups by id or key return the first
 * match or a fallback value.
 */
package com.brilerel.robot.utils;

import android.content.Context;

import com.brilerel.robot.R;
import com.brilerel.robot.activity.MapActivity_786;
import com.brilerel.robot.entity.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductUtil {

    public static final int ID_320 = 49;
    public static final int ID_500 = 85;
    public static final int ID_V500 = 86;
    public static final int ID_610 = 103;
    public static final int ID_650 = 104;
    public static final int ID_W450 = 68;
    public static final int ID_420_CLASSIC = 67;
    public static final int ID_420_AUTO = 66;
    public static final int ID_781 = 122;
    public static final int ID_782 = 121;
    public static final int ID_786 = 123;
    public static final int ID_787 = 124;
    public static final int ID_790 = 127;
    public static final int ID_801 = 128;
    public static final int ID_800 = 141;
    public static final int ID_810 = 142;
    public static final int ID_901 = 145;

    /**
     * List order aligns the arrays from getProductIds, getProductNames, getProductKeys and
     * getProductImages: index i in each refers to the same product.
     */
    private static List<Product> products = new ArrayList<>();

    static {
        products.add(new Product(ID_420_AUTO, "a2XE4xa4otm", "15644008", R.drawable.image_x420_atuo,MapActivity_786.class));
    }

    public static int[] getProductIds() {
        int[] ids = new int[products.size()];
        for (int i = 0; i < products.size(); i++) {
            ids[i] = products.get(i).getId();
        }
        return ids;
    }

    /**
     * Returns "" for an unknown id; if ids repeated, the first registered product would win.
     */
    public static String getName(int productId) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getId() == productId) {
                return products.get(i).getName();
            }
        }
        return "";
    }

    public static String[] getProductNames(Context context) {
        String[] names = new String[products.size()];
        for (int i = 0; i < products.size(); i++) {
            names[i] = products.get(i).getName();
        }
        return names;
    }

    public static String[] getProductKeys() {
        String[] keys = new String[products.size()];
        for (int i = 0; i < products.size(); i++) {
            keys[i] = products.get(i).getKey();
        }
        return keys;
    }

    public static int[] getProductImages() {
        int[] images = new int[products.size()];
        for (int i = 0; i < products.size(); i++) {
            images[i] = products.get(i).getImage();
        }
        return images;
    }

    /**
     * productKey must not be null, as equals is called on it; the same holds for the other key
     * lookups below.
     */
    public static String getName(String productKey) {
        for (Product product : products) {
            if (productKey.equals(product.getKey())) {
                return product.getName();
            }
        }
        return "";
    }

    public static int getImageId(String productKey) {
        for (Product product : products) {
            if (productKey.equals(product.getKey())) {
                return product.getImage();
            }
        }
        // Unknown keys fall back to a generic image rather than failing.
        return R.drawable.x_series_suc;
    }

    public static Class getNavClass(String productKey) {
        for (Product product : products) {
            if (productKey.equals(product.getKey())) {
                return product.getNavClass();
            }
        }
        // Null for an unknown key, so callers starting an activity from it need to handle that
        // case.
        return null;
    }

    /**
     * True when any registered product carries this key.
     */
    public static boolean ContainsKey(String productKey){
        for (Product product : products) {
            if (productKey.equals(product.getKey())) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<String> getProductNamesArray(Context context) {
        ArrayList<String> productNames = new ArrayList<>();
        for (Product product : products) {
            productNames.add(product.getName());
        }
        return productNames;
    }
}

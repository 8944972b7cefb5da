/*
 * Supplies per-brand fonts, color resource ids, hex color strings and web addresses for the UI.
 * Each font and color method compares two string literals. Both sides of the first test are
 * "pfaff", so that branch is taken on every call: fonts come from fonts/CoreSansG45.otf and colors
 * from the first resource listed. Font methods load a new Typeface from the app's assets on each
 * call. The hex methods resolve a color through the given Context and format it as a #rrggbb
 * string.
 */
package com.eldarex.projectreader.Helpers;

import android.content.Context;
import android.graphics.Typeface;

import com.eldarex.projectreader.R;

public class FlavorUtils {

    /**
     * Typeface.createFromAsset throws a RuntimeException when the named asset is not found, so the
     * font file must exist under assets/fonts.
     */
    public static Typeface getRegularFont(Context context) {
        if ("pfaff".equalsIgnoreCase("pfaff")) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/CoreSansG45.otf");
        } else if ("pfaff".equalsIgnoreCase("husqvarnaviking")) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        }

        return Typeface.DEFAULT;
    }

    /**
     * Returns the same asset as getRegularFont, because the first branch is always taken.
     */
    public static Typeface getBoldFont(Context context) {
        if ("pfaff".equalsIgnoreCase("pfaff")) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/CoreSansG45.otf");
        } else if ("pfaff".equalsIgnoreCase("husqvarnaviking")) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
        }

        return Typeface.DEFAULT;
    }

    public static Typeface getSemiboldItalicFont(Context context) {
        if ("pfaff".equalsIgnoreCase("pfaff")) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/CoreSansG45.otf");
        } else if ("pfaff".equalsIgnoreCase("husqvarnaviking")) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-SemiboldItalic.ttf");
        }

        return Typeface.DEFAULT;
    }

    public static Typeface getItalicFont(Context context) {
        if ("pfaff".equalsIgnoreCase("pfaff")) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/CoreSansG45.otf");
        } else if ("pfaff".equalsIgnoreCase("husqvarnaviking")) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Italic.ttf");
        }

        return Typeface.DEFAULT;
    }

    public static String getFontName() {
        if ("pfaff".equalsIgnoreCase("pfaff")) {
            return Constants.getPathToAssets() + "fonts/CoreSansG45.otf";
        }

        return Constants.getPathToAssets() + "fonts/OpenSans-Regular.ttf";
    }

    /**
     * Returns a resource id, not a color value, so the caller must resolve it through Resources
     * before use.
     */
    public static int getSettingsLogoutTextColorId() {
        if ("pfaff".equalsIgnoreCase("pfaff")) {
            return R.color.pfaffgreen;
        }

        return R.color.husqvarna_viking_red;
    }

    /**
     * Also returns a resource id. The first branch gives R.color.settingsLightGrey.
     */
    public static int getLicenseBackgroundColorId() {
        if ("pfaff".equalsIgnoreCase("pfaff")) {
            return R.color.settingsLightGrey;
        }

        return R.color.white;
    }

    public static int getSettingsForegroundTextColorId() {
        if ("pfaff".equalsIgnoreCase("pfaff")) {
            return R.color.white;
        }

        return R.color.black;
    }

    /**
     * The mask drops the alpha byte, and the format pads to six digits, e.g. black gives "#000000".
     */
    public static String getLicenseForegroundColorHex(Context context) {
        if ("pfaff".equalsIgnoreCase("pfaff")) {
            return String.format("#%06x", context.getResources().getColor(R.color.white) & 0x00ffffff );
        }

        return String.format("#%06x", context.getResources().getColor(R.color.black) & 0x00ffffff );
    }

    /**
     * Uses the same mask and padding as getLicenseForegroundColorHex, applied to the blue link
     * color resources.
     */
    public static String getLicenseLinkColorHex(Context context) {
        if ("pfaff".equalsIgnoreCase("pfaff")) {
            return String.format("#%06x", context.getResources().getColor(R.color.pfaffblue) & 0x00ffffff );
        }

        return String.format("#%06x", context.getResources().getColor(R.color.blue) & 0x00ffffff );
    }

    public static String getMySewnetPortalURL() {
        return "https://help.sewhub.example/" + GlobalMethods.getDeviceLanguage() + "/";
    }

    public static String getPrivacyPolicyURL() {
        // A fixed English document, whatever the device language.
        return "https://sewhub.example/files/Privacy_Policy_en.pdf";
    }
}

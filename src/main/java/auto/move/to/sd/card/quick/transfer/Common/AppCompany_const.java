/*
 * Holds mutable static settings: a boolean switch, an int flag and five ad unit ID strings. None
 * is final, so code anywhere can reassign them at run time.
 */
package auto.move.to.sd.card.quick.transfer.Common;

public class AppCompany_const {
    public static boolean isActive_adMob = true;

    public static int is_show_open_ad=1;

    public static String BANNER_AD_PUB_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static String RECTANGLE_BANNER_AD_PUB_ID = "YOUR_RECTANGLE_BANNER_AD_UNIT_ID";
    public static String APP_OPEN_AD_PUB_ID = "YOUR_APP_OPEN_AD_UNIT_ID";
    public static String SPLASH_INTRESTITIAL_AD_PUB_ID = "YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID";
    public static String INTRESTITIAL_AD_PUB_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

}

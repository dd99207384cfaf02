/*
 * Holds the service host, the relative script paths for loading mults, and the store page link
 * that the favourites screen puts into shared text.
 */
package net.dalrotor.mult;

public class Constants {
    public static final String BASE_URL = "http://cartoon-service.example";

    public static final String LOAD_MULTS_URL = "projects/mult/mult.php";
    public static final String LOAD_MULT_ITEM_URL = "projects/mult/item.php";
    public static final String LOAD_SEARCH_MULT_URL = "projects/mult/search.php";
    public static final String LOAD_CATEGORY_MULTS_URL = "projects/mult/category.php";
    /**
     * FavFragment appends this link to the text it shares for a single favourite.
     */
    public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=net.dalrotor.mult";
}

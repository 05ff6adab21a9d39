/*
 * Test-mode connection binder in which nearly every request method only logs a TESTMODE marker and
 * returns null, 0 or nothing, so callers see empty results. Only appStart and getShopDetails load
 * canned JSON through the mock's loadJsonFromAssets, and getCookies2 reads the mock's HTTP client
 * cookie store. appStart also takes the marketplace from shared preferences and clears the flag
 * behind isOffline, which setOffline can set again afterwards. checkNetwork always reports a
 * network.
 */
package com.telbero.android.controller;

import android.util.Log;

import com.telbero.android.controller.callback.ToggleCallback;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.CatalogList2;
import com.telbero.android.model.CategoryResult;
import com.telbero.android.model.ContentTexts;
import com.telbero.android.model.FavouriteListResult;
import com.telbero.android.model.ItemDetails;
import com.telbero.android.model.LazyFields;
import com.telbero.android.model.OrderCollection;
import com.telbero.android.model.SearchResult;
import com.telbero.android.model.ShippingServices;
import com.telbero.android.model.ShopInfo;
import com.telbero.android.model.ShopListResult;
import com.telbero.android.model.UserAddress;
import com.telbero.android.model.UserAddressBundle;
import com.telbero.android.model.UserContact;
import com.telbero.android.model.UserEntity;
import com.telbero.android.model.UserInfo;
import com.telbero.android.model.UserPaymentMethod;
import com.telbero.android.model.catalog.CatalogDetails;
import com.telbero.android.view.CatalogList;
import com.telbero.android.view.ShopList;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.ShopsByCategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection binder used in test mode; most calls only log and return nothing.
 */
public final class TestModeConnectionBinder extends ConnectionServiceBinder {

    /**
     * Kept separately from the superclass reference so the test-mode methods can call mock-only
     * helpers such as loadJsonFromAssets.
     */
    private ConnectionServiceImplTestMock testMock;
    /**
     * Holds the last JSON loaded by appStart. It stays null until a load succeeds and keeps the
     * previous value if a later load fails.
     */
    private JSONObject appStartJson = null;
    /**
     * Backs isOffline and setOffline despite its name; appStart resets it to false.
     */
    private boolean initialized = false;

    public TestModeConnectionBinder(ConnectionServiceImplTestMock testMock) {
        super(testMock);
        this.testMock = testMock;
    }

    /**
     * Starts as "DE" and is replaced on each appStart by the stored or default marketplace.
     */
    private String marketplace = "DE";

    /**
     * Has an empty body, so any exception passed in is discarded without logging.
     */
    @Override
    protected void handleException(Exception e) {

    }

    /**
     * Function to return App Initialization
     * data JSON.
     */
    @Override
    public synchronized JSONObject appStart(String locale,
                                            String currency) {

        Log.e("ConnectionServiceBinder", "app_start(): TESTMODE");
        try {
            // Reloads the phone asset on every call. On JSONException the trace is printed and the
            // method still returns, handing back the previously loaded JSON, or null on the first
            // call.
            appStartJson = testMock.loadJsonFromAssets("app_start_phone.json");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TelberoActivity.isTabletMode();

        // Reads "currentMarketplace" from the "telbero" preferences opened with mode 0 (private),
        // falling back to the defaultMarketplace string resource when nothing is stored.
        marketplace =
            testMock.getSharedPreferences("telbero", 0).getString(
                "currentMarketplace",
                testMock.getString(com.telbero.android.app12535.R.string.defaultMarketplace));
        String cMktplce = "Current Marketplace: " + marketplace;

        // Clears the offline flag, so isOffline returns false after each app start until
        // setOffline(true) is called.
        initialized = false;
        return appStartJson;
    }

    /**
     * Synchronized like appStart, so it waits while another synchronized call holds this binder's
     * monitor; then it only logs and returns null.
     */
    @Override
    public synchronized JSONObject changeMail(String token) {

        Log.e("ConnectionServiceBinder", "changeEmailAddress(): TESTMODE");
        return null;
    }

    /**
     * Neither password is used or stored; the caller gets null in place of a response.
     */
    @Override
    public synchronized JSONObject changePassword2(String oldPassword, String newPassword) {

        Log.e("ConnectionServiceBinder", "changePassword(): TESTMODE");
        return null;
    }

    /**
     * None of the six address fields is kept, and the result is always null.
     */
    @Override public synchronized JSONObject changeAddress2(String firstName, String lastName,
                                                           String street, String street2,
                                                           String zipCode, String city) {

        Log.e("ConnectionServiceBinder", "changeAddress(): TESTMODE");
        return null;
    }

    /**
     * Leaves user data untouched, so a caller reading the response must handle null.
     */
    @Override public synchronized JSONObject changeUserData(String firstName, String lastName, String phone) {
        Log.e("ConnectionServiceBinder", "changeUsername(): TESTMODE");
        return null;
    }

    /**
     * getUserData Stub.
     */
    @Override
    public synchronized UserInfo getUserData2() {

        // Callers get null instead of a UserInfo, so code that dereferences the result needs a
        // null check in test mode.
        Log.e("ConnectionServiceBinder", "getUserData(): TESTMODE");
        return null;
    }

    /**
     * Unlike most methods here, it returns real data: the cookie list from the mock's HTTP client
     * cookie store as it stands at call time.
     */
    @Override public synchronized List getCookies2() {

        ConnectionServiceImplTestMock mock = testMock;
        // Reads the cookies through the mock's Apache HTTP client; nothing is filtered or added
        // here.
        return mock.httpClient.getCookieStore().getCookies();
    }

    /**
     * Returns "DE" until appStart has run, and afterwards the marketplace that appStart read from
     * preferences.
     */
    @Override
    public String getMarketplace() {

        return marketplace;
    }

    /**
     * Ignores the cache database, so no caching is set up in test mode.
     */
    @Override
    public void setCacheDb(CacheDatabase _cacheDb) {

    }

    /**
     * No-op, since this binder keeps no cache to skip.
     */
    @Override
    public void skipNextCache() {

    }

    /**
     * Only the device name, OS version and stack trace reach the log. The crash is not sent
     * anywhere, and the other arguments are ignored.
     */
    @Override
    public void logAppCrash(String osVer, String devName, String stacktrace, String exceptionType, String devManufacturer,
                            String appVersion) {

        Log.e("catched Exception", "Devicename: " + devName + "\n"
                + " OS_Version: " + osVer + "\n"
                + " exceptionType: " + stacktrace);
    }

    /**
     * No-op; the tag is ignored and no cookies are logged.
     */
    @Override
    public void logCookies(String _logTag) {

    }

    /**
     * No-op, because this binder keeps no paging state to reset.
     */
    @Override
    public void resetNoMorePages(boolean var1) {

    }

    /**
     * Returns null for any fcs and product id, with no side effect beyond the log line.
     */
    @Override
    public JSONObject getSpotlightApp2(String fcs, String productId) {

        Log.e("ConnectionServiceBinder", "getSpotlightApp(): TESTMODE");
        return null;
    }

    /**
     * The coupon code is discarded. This binder holds no cart state, so later cart calls cannot
     * see it.
     */
    @Override
    public JSONObject addCoupon2(String couponCode) {

        Log.e("ConnectionServiceBinder", "addCoupon(): TESTMODE");
        return null;
    }


    /**
     * MockTest send function.
     */
    @Override
    public JSONObject addCartItems(Map cartJSON) {

        // The cart map is neither read nor modified, and callers get null instead of an updated
        // cart.
        Log.e("ConnectionServiceBinder", "addProductToCart(): TESTMODE");
        return null;
    }

    /**
     * Starts no checkout; the null result is all the caller receives.
     */
    @Override
    public JSONObject paypalExpressCheckout(Map cartJSON) {

        Log.e("ConnectionServiceBinder", "doPaypalExpressCheckout(): TESTMODE");
        return null;
    }

    /**
     * Function enabling to remove an Item from
     * the current UserCart.
     */
    @Override
    public JSONObject deleteCartItem(String itemID) {

        // The item id is ignored and nothing is removed.
        Log.e("ConnectionServiceBinder", "deleteItemFromCart(): TESTMODE");
        return null;
    }

    /**
     * Returns a null SearchResult without consulting the cache database passed in.
     */
    @Override
    public SearchResult searchBarcodeRedirect(String _barcode, CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getRedirectURL(): TESTMODE");
        return null;
    }

    @Override
    public SearchResult searchBarcode(String _barcode, CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getBarcodeSearch(): TESTMODE");
        return null;
    }

    /**
     * All eight search, paging and filter arguments are ignored, so every search yields null.
     */
    @Override
    public SearchResult searchItems(int mode, String _searchPhrase, int page,
                                    CacheDatabase cacheDb, long productId, long productKey,
                                    String _q, boolean getProductIds) {
        Log.e("ConnectionServiceBinder", "getBarcodeSearch(): TESTMODE");
        return null;
    }

    /**
     * Takes this binder's monitor like the other account and list methods, then returns null.
     */
    @Override
    public synchronized ShippingServices getShippingServices() {

        Log.e("ConnectionServiceBinder", "getShippingMethods(): TESTMODE");
        return null;
    }

    @Override
    public synchronized FavouriteListResult getFavoriteList2() {

        Log.e("ConnectionServiceBinder", "getFavoriteList(): TESTMODE");
        return null;
    }

    /**
     * The ShopList argument is never called back, so a list waiting on it gets nothing beyond the
     * null return.
     */
    @Override
    public synchronized ShopListResult getCategories2(ShopList thread, int _idx,
                                                      CacheDatabase cacheDB) {

        Log.e("ConnectionServiceBinder", "getCategories(): TESTMODE");
        return null;
    }

    /**
     * getNewShops.
     */
    @Override
    public synchronized ShopListResult getNewShops2(ShopList thread, int i, CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getNewShops(): TESTMODE");
        return null;
    }

    @Override
    public synchronized ShopListResult getShopsByCategory2(ShopsByCategoryList thread,
                                                   int _idx, CacheDatabase cacheDB,
                                                   String _mCurrentCategoryId) {

        Log.e("ConnectionServiceBinder", "getShopsByCategory(): TESTMODE");
        return null;
    }

    /**
     * getProductDetails Stub.
     */
    @Override
    public ItemDetails getProductDetails2(String mProductId, CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getProductDetails(): TESTMODE");
        return null;
    }

    @Override
    public ItemDetails getProductDetailsByShopNumber(String putExtra, String shopitemnumber, CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getProductDetailsByShopNumberAndShopItemNumber(): TESTMODE");
        return null;
    }

    /**
     * Fixes the shop id at 30 and forwards to the seven-argument getShopCategories2, which only
     * logs and returns null. Re-entering the monitor already held is allowed for Java synchronized
     * methods.
     */
    @Override
    public synchronized CategoryResult getShopCategories3(int categoryId,
                                                          ToggleCallback callback, int page,
                                                          int sortId, String query,
                                                          CacheDatabase cacheDb) {
        return getShopCategories2(30, categoryId, callback, page, sortId, query, cacheDb);
    }

    @Override public synchronized CategoryResult getShopCategories2(int shopId, int categoryId, ToggleCallback callback, int page, int sortid, String query, CacheDatabase cacheDb) {
        Log.e("ConnectionServiceBinder", "getShopCategories(): TESTMODE");
        return null;
    }

    /**
     * Passes shop id 30 to the seven-argument overload. That overload is chosen by argument count,
     * so the call does not recurse into itself.
     */
    @Override public synchronized CategoryResult getShopCategoriesByNumber(int categoryId, ToggleCallback callback, int page, String shopnumber, String sortorder, CacheDatabase cacheDb) {
        return getShopCategoriesByNumber(30, categoryId, callback, page, shopnumber, sortorder, cacheDb);
    }

    @Override
    public synchronized CategoryResult getShopCategoriesByNumber(int shopId, int categoryId, ToggleCallback callback, int page, String shopnumber, String sortorder, CacheDatabase cacheDb) {
        Log.e("ConnectionServiceBinder", "getShopCategories(): TESTMODE");
        return null;
    }

    /**
     * Returns null for any page, pagination value or category.
     */
    @Override
    public synchronized CategoryResult getRandomItems2(int idx, int paginationtouchlistener, int categoryId) {

        Log.e("ConnectionServiceBinder", "getRandomItems(): TESTMODE");
        return null;
    }

    @Override
    public ContentTexts getShopContentTexts2(String shopNumber, CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getShopContentTexts(): TESTMODE");
        return null;
    }

    @Override
    public ContentTexts getMiscContentText(String searchMode, CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getMiscContentTextsByID(): TESTMODE");
        return null;
    }

    @Override
    public ContentTexts getMiscContentTextByType(String searchMode, CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getMiscContentTextsByID(): TESTMODE");
        return null;
    }

    /**
     * Only a non-null, non-empty id leads to a load; null or "" logs a warning and falls through
     * to the null return.
     */
    @Override
    public ShopInfo getShopDetails(String id, CacheDatabase cacheDb) {

        if (id != null && !id.equals("")) {

            try {
                // Loads the same asset whatever the id is, so every accepted id yields the same
                // shop. A JSONException prints its trace and ends in the null return below.
                ShopInfo mShopDetails = new ShopInfo(testMock.loadJsonFromAssets("shop_get_shop_details.json"));
                Log.e("Connection:getShopDetails", "Got shop with id " + id + " from API.");
                return mShopDetails;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.w("Connection:getShopDetails", "ID == null");
        }
        return null;
    }

    @Override
    public ShopInfo getShopDetailsByShopNumber2(String shopNumberFull, CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getShopDetailsByShopNumber(): TESTMODE");
        return null;
    }

    /**
     * Logs its own marker and then delegates to getShopDetails, so it gets the same id check and
     * the same asset.
     */
    @Override public ShopInfo getShopDetailsById(String id, CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getShop(): TESTMODE");
        return getShopDetails(id, cacheDb);
    }

    /**
     * Returns 0 as the shop id for any number; because the return type is int, there is no null to
     * signal a missing shop.
     */
    @Override
    public int getShopIdByNumber(String sNumber, CacheDatabase cacheDb) {
        Log.e("ConnectionServiceBinder", "getShopIDByNumber(): TESTMODE");
        return 0;
    }

    @Override
    public ContentTexts getPlatformAgb(CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getTelberoAGB(): TESTMODE");
        return null;
    }

    @Override
    public LazyFields getPlatformImprint2(CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getTelberoImprint(): TESTMODE");
        return null;
    }

    /**
     * getTestShops stub.
     */
    @Override
    public synchronized ShopListResult getTestShops2(ShopList thread, int i,
                                                   CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getTestShops(): TESTMODE");
        return null;
    }

    /**
     * getShops stub.
     */
    @Override
    public synchronized ShopListResult getShops2(ShopList thread, int i, CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getShops(): TESTMODE");
        return null;
    }

    /**
     * getCatalogList stub.
     */
    @Override
    public synchronized CatalogList2 getCatalogList2(CatalogList thread, int _idx,
                                                   CacheDatabase cacheDb,
                                                   int catalogId) {

        Log.e("ConnectionServiceBinder", "getCatalogList(): TESTMODE");
        return null;
    }

    /**
     * getTopShops stub.
     */
    @Override
    public ShopListResult getTopShops2(ShopList thread, int i,
                                     CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getTopShops(): TESTMODE");
        return null;
    }

    /**
     * Returns no orders; callers receive null rather than an empty collection.
     */
    @Override
    public OrderCollection getRecentOrders() {

        Log.e("ConnectionServiceBinder", "getUnpayedAndUnshippedOrders(): TESTMODE");

        return null;
    }

    /**
     * Ignores the zip code, so no city lookup result is ever available in test mode.
     */
    @Override
    public JSONObject getCity2(int _zip, CharSequence _ct) {
        Log.e("ConnectionServiceBinder", "getCity(): TESTMODE");
        return null;
    }

    @Override
    public OrderCollection getArchivedOrders() {

        Log.e("ConnectionServiceBinder", "getPayedAndShippedOrders(): TESTMODE");
        return null;
    }

    @Override
    public UserAddressBundle getUserSpiInfos(CacheDatabase cacheDb) {

        Log.e("ConnectionServiceBinder", "getUserSPIInfos(): TESTMODE");
        return null;
    }

    /**
     * login Stub.
     */
    @Override
    public String login2(String userid, String password) {

        // Creates no session, and the returned string is null.
        Log.e("ConnectionServiceBinder", "login(): TESTMODE");
        return null;
    }

    /**
     * logout Stub.
     */
    @Override
    public JSONObject logout2() {

        Log.e("ConnectionServiceBinder", "logout(): TESTMODE");
        return null;
    }

    /**
     * None of the contact, shop or id arguments is kept; the result is null.
     */
    @Override
    public JSONObject register(UserContact userContact, String shopName, String UID,
                               String UN) {

        Log.e("ConnectionServiceBinder", "telberoConnect_register_user(): TESTMODE");
        return null;
    }

    @Override
    public JSONObject registerUser(UserContact userContact) {

        Log.e("ConnectionServiceBinder", "register_user(): TESTMODE");
        return null;
    }

    /**
     * No-op, since this binder tracks no home offset.
     */
    @Override
    public void resetHomeOffset() {

    }

    @Override
    public void resetRequestCount() {

    }

    @Override
    public JSONObject sendRequest(UserEntity usrEntity) {

        Log.e("ConnectionServiceBinder", "sendToApi(): TESTMODE");
        return null;
    }

    /**
     * Neither the request name nor the data map is sent anywhere; returns null.
     */
    @Override
    public JSONObject sendData(String sRequestName, AttributeMap sendDataMap) {

        Log.e("ConnectionServiceBinder", "sendToApi(): TESTMODE");
        return null;
    }

    @Override
    public JSONObject sendJson(String _sRequestName, JSONObject sendDataMap) {

        Log.e("ConnectionServiceBinder", "sendToApi(): TESTMODE");
        return null;
    }

    /**
     * delete Useraddress request stub.
     */
    @Override
    public JSONObject deleteAddress(int addressID) {

        Log.e("ConnectionServiceBinder", "deleteUserAddress(): TESTMODE");
        return null;
    }

    @Override
    public JSONObject deleteCreditCard(int _creditCardID) {

        Log.e("ConnectionServiceBinder", "deleteUserAddress(): TESTMODE");
        return null;
    }

    @Override
    public JSONObject deleteBankAccount(int bankAccountID) {

        Log.e("ConnectionServiceBinder", "deleteUsersBankAccount(): TESTMODE");
        return null;
    }

    /**
     * saveUserAddress Stub.
     */
    @Override
    public JSONObject sendRequest(UserAddress _address) {

        // One of three sendRequest overloads, picked at compile time by the argument's declared
        // type. The address is not saved.
        Log.e("ConnectionServiceBinder", "saveUserAddress(): TESTMODE");
        return null;
    }

    /**
     * saveNewPaymentMethod Stub.
     */
    @Override
    public JSONObject sendRequest(UserPaymentMethod paymentEntity) {

        Log.e("ConnectionServiceBinder", "saveNewPaymentMethod(): TESTMODE");
        return null;
    }

    /**
     * sendOrder Stub.
     */
    @Override
    public JSONObject orderCart(HashMap _shippingAddr) {

        Log.e("ConnectionServiceBinder", "sendOrder(): TESTMODE");
        return null;
    }

    /**
     * set_AutologinKey Stub.
     */
    @Override
    public void setAutologinKey(String _val) {

        Log.e("ConnectionServiceBinder", "set_AutologinKey(): TESTMODE");
    }

    /**
     * Stores the offline flag in the same field that appStart clears, so a later appStart undoes
     * setOffline(true).
     */
    @Override
    public void setOffline(boolean initialized) {

        this.initialized = initialized;
    }

    /**
     * Reports the flag last written by setOffline or appStart; it is false on a new binder.
     */
    @Override
    public boolean isOffline() {

        return initialized;
    }

    /**
     * Always true, so a network check never blocks a request in test mode.
     */
    @Override
    public boolean checkNetwork() {

        return true;
    }

    @Override
    public JSONObject deleteCoupon(String couponId) {

        Log.e("ConnectionServiceBinder", "deleteCouponFromCart(): TESTMODE");
        return null;
    }

    @Override
    public JSONObject addCartInput(HashMap submitMap) {

        Log.e("ConnectionServiceBinder", "addItemToProduct(): TESTMODE");
        return null;
    }

    @Override
    public String getCmsPage(int shopID) {

        Log.e("ConnectionServiceBinder", "getCMSPage(): TESTMODE");
        return null;
    }

    @Override
    public String getCmsPageByKey(int shopID, String mSystemPageKey) {

        Log.e("ConnectionServiceBinder", "getCMSPage(): TESTMODE");
        return null;
    }

    @Override
    public JSONObject addReview(int productId, int receivedRatingValue, String editreview) {

        Log.e("ConnectionServiceBinder", "sendReview(): TESTMODE");
        return null;
    }

    /**
     * Returns null, not an empty list, so iterating the result without a check throws
     * NullPointerException.
     */
    @Override
    public ArrayList getReviews2(int productId) {

        Log.e("ConnectionServiceBinder", "getReviews(): TESTMODE");
        return null;
    }

    @Override
    public JSONObject getCatalogPage2(int idx, int paginationtouchlistener, int catalogId) {

        Log.e("ConnectionServiceBinder", "getCatalogPage(): TESTMODE");
        return null;
    }

    @Override
    public CatalogDetails getCatalogInfos(int catalogId) {

        Log.e("ConnectionServiceBinder", "getCatalogDetails(): TESTMODE");
        return null;
    }

    /**
     * The image bytes are neither read nor uploaded; returns null.
     */
    @Override
    public JSONObject searchByPhoto(byte[] imgbytearray) {

        Log.e("ConnectionServiceBinder", "getPageByPhoto(): TESTMODE");
        return null;
    }

    @Override
    public JSONObject editCartItems(Map modifyCartMap) {

        Log.e("ConnectionServiceBinder", "editCart(): TESTMODE");
        return null;
    }

    /**
     * Ignores the scanned value and logs nothing.
     */
    @Override
    public void logQrScan(String val) {

    }
}

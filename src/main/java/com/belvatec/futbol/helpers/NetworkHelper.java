/*
 * Fetches JSON from a REST service with Retrofit, keeps each answer in a local table through
 * ServiceResultRepository, and hands both stored and fresh results to listeners. Each public
 * getServiceData overload writes the service id, adapter and service type into fields, then calls
 * one private fetch method. Outside the online paging path, that method first sends any stored
 * copy, then, if online, sends an asynchronous request with this object as the callback. success()
 * reads the headers, ignores not-modified answers, merges schedule arrays, stores the result and
 * notifies listeners. Because the callbacks read those fields when the reply arrives, a request
 * should finish before the same instance starts another.
 */
package com.belvatec.futbol.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.model.ServiceResult;
import com.belvatec.futbol.model.ServiceResultDao;
import com.belvatec.futbol.model.ServiceResultRepository;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.http.EncodedPath;
import retrofit.http.GET;

public class NetworkHelper implements Callback<JsonElement>
{
    /**
     * Name the result is stored under outside paging, and the id carried by every
     * NetworkHelperResult; overwritten by each getServiceData call and read again in success() and
     * failure().
     */
    private String mServiceId;
    /**
     * Turns a JSON string into the object passed to listeners. When null, the ETag, last-modified
     * and host fetches skip the stored copy, and resultObject stays null.
     */
    private INetworkHelperAdapter mAdapter;
    private Context mContext;
    /**
     * The constructor adds one listener; sendResultToListeners skips null entries.
     */
    private ArrayList<NetworkHelperListener> mListerners = new ArrayList<NetworkHelperListener>();
    /**
     * Read in success() to choose whether the answer is stored under mPageServiceId or mServiceId.
     */
    private ServiceType mServiceType;
    // A PAGING page is stored and read offline under this name, e.g. id "matches" from 0 count 5 is "matches_0_5".
    private String mPageServiceId;

    /**
     * When true, the non-paging fetches first send the stored copy and reuse its hash or date as
     * the conditional header. When false, that header is sent as "". Being a boxed Boolean,
     * setting it to null makes the && test throw on unboxing.
     */
    private Boolean mCheckLocalDB;
    // Constructor
    public NetworkHelper(Context context, NetworkHelperListener listener) 
    {
        this.mContext = context;
        this.mListerners.add(listener);
        // The stored-copy check is on unless setmCheckLocalDB(false) is called before fetching.
        this.mCheckLocalDB = true;
    }
    
    /**
     * Uses the given host as the endpoint instead of the application's API host, and passes null
     * in place of an ETag. The type is HASHED, so success() stores the answer under the id.
     */
    public void getServiceData(String id, String host, String url, INetworkHelperAdapter adapter)
    {
    	this.mServiceId = id;
    	this.mAdapter = adapter;
        this.mServiceType = ServiceType.HASHED;
    	getServiceData(host, url);
    }
    
    /**
     * Same as the host overload, but goes to the application's API host with the stored hash as
     * If-None-Match.
     */
    public void getServiceData(String id, String url, INetworkHelperAdapter adapter)
    {
        Log.d("Network", "URL " + url);
        this.mServiceId = id;
        this.mAdapter = adapter;
        this.mServiceType = ServiceType.HASHED;
        getServiceDataForETag(url);
    }

    /**
     * Chooses the fetch by type; PAGING starts with the first page of 5. A null serviceType
     * matches no branch, so the fields are set but no request is sent and no listener is called.
     */
    public void getServiceData(String id, String url, INetworkHelperAdapter adapter, ServiceType serviceType)
    {
        this.mServiceId = id;
        this.mAdapter = adapter;
        this.mServiceType = serviceType;

        if (this.mServiceType == ServiceType.LAST_MODIFIED_DATE) {
            getServiceDataForLastModifiedDate(url);
        }
        else  if (this.mServiceType == ServiceType.HASHED) {
            getServiceDataForETag(url);
        }
        else  if (this.mServiceType == ServiceType.PAGING) {
            getServiceDataForPaging(url, 0, 5);
        }
    }

    /**
     * Paging with an explicit window; each window is stored under its own page name.
     */
    public void getServiceData(String id, String url, INetworkHelperAdapter adapter, int from, int count)
    {
        this.mServiceId = id;
        this.mAdapter = adapter;
        this.mServiceType = ServiceType.PAGING;

        getServiceDataForPaging(url, from, count);
    }

    /**
     * Online, no stored page is sent first, only the request. Offline, a stored page is sent and
     * then a NO_INTERNET_CONNECTION error follows.
     */
    private void getServiceDataForPaging(String url, int from, int count) {
        mPageServiceId = mServiceId + "_" + from + "_" + count;
        if (isNetworkAvailable()) {
            // Only a first page clears the stored pages of its own list (same id and count), and
            // only when online. The match uses LIKE, so "%" or "_" in the id act as wildcards, and
            // a count that ends another list's count (5 in 15) matches that list's pages too.
            if (from == 0) {
                ServiceResultRepository.getServiceResultsDao(mContext)
                        .queryBuilder()
                        .where(ServiceResultDao.Properties.Name.like(mServiceId + "_%_" + count))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

            // Appends the window to the query. "scores" from 10 count 5 becomes "scores?10,5", and
            // "scores?team=3" becomes "scores?team=3,10,5".
            String paginedUrl = url.contains("?") ? url + "," + from + "," + count : url + "?" + from + "," + count;
            // The endpoint comes from the application object, so mContext's application must be a
            // SoccerAppApplication or the cast throws.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(((SoccerAppApplication) mContext.getApplicationContext()).getmRestApiHost())
                    .build();

            PagingServiceInterface service = restAdapter.create(PagingServiceInterface.class);
            // Asynchronous; the answer comes back to success() or failure() of this instance.
            service.GetServiceResults(paginedUrl, this);
        }
        else {

            // Offline reads look up the page name, not the plain id.
            ServiceResult result = ServiceResultRepository.getServiceResultsForName(mContext, mPageServiceId);
            if (result != null) {
                String resultString = result.getResult();
                Object resultObject = null;

                // Without an adapter, listeners still get the string but a null object.
                if (this.mAdapter != null)
                    resultObject = this.mAdapter.convertFromString(resultString);

                // Return the info that we have stored
                for (NetworkHelperListener l : this.mListerners) {
                    NetworkHelperResult nResult = new NetworkHelperResult(this.mServiceId, true, resultString, resultObject);
                    l.networkHelperCallback(nResult);
                }
                // If no Internet Connection available then say so.
                sendResultToListeners(new NetworkHelperResult(mServiceId, false, new NetworkHelperError("", this.mServiceId, NetworkErrorType.NO_INTERNET_CONNECTION)));
            }
            else {
                // Without a stored page, listeners get only the error.
                sendResultToListeners(new NetworkHelperResult(mServiceId, false, new NetworkHelperError("", this.mServiceId, NetworkErrorType.NO_INTERNET_CONNECTION)));
            }
        }
    }

    /**
     * If-Modified-Since carries the date from the stored record, or "" when there is no record, no
     * adapter or the cache check is off.
     */
    private void getServiceDataForLastModifiedDate(String url) {
        String lastModifiedDate = "";

        // The stored copy needs the adapter to convert it, so both must be present.
        if (this.mCheckLocalDB && (this.mAdapter != null)) {
            ServiceResult result = ServiceResultRepository.getServiceResultsForName(this.mContext, this.mServiceId);
            if (result != null) {
                lastModifiedDate = result.getLastModifiedDate();
                String resultString = result.getResult();

                Log.d("Network-Database", "-> URL:/n " + url + "/n Stored:/n " + resultString);
                // Send The result if we have internet or not! This return the info that we have stored
                for (NetworkHelperListener l : this.mListerners) {
                    // Sent before the network check, so offline listeners get this success and
                    // then the NO_INTERNET_CONNECTION error.
                    NetworkHelperResult nResult = new NetworkHelperResult(this.mServiceId, true, resultString, this.mAdapter.convertFromString(resultString));
                    l.networkHelperCallback(nResult);
                }
            } else {
                Log.d("soccerapp", "DB menu is null, waiting for service");
            }
        }

        if (isNetworkAvailable()) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(((SoccerAppApplication) mContext.getApplicationContext()).getmRestApiHost())
                    .build();

            LastModifiedDateServiceInterface service = restAdapter.create(LastModifiedDateServiceInterface.class);
            // A server that finds nothing newer answers 304; failure() passes that to success(),
            // which stores nothing.
            service.GetServiceResults(url, lastModifiedDate, this);
        }
        else {
            sendResultToListeners(new NetworkHelperResult(mServiceId, false, new NetworkHelperError("", this.mServiceId, NetworkErrorType.NO_INTERNET_CONNECTION)));
        }
    }

    /**
     * Same shape as the last-modified fetch, but the stored hash goes into If-None-Match.
     */
    private void getServiceDataForETag(String url) {
        String etag = "";

        if (this.mCheckLocalDB && (this.mAdapter != null))
        {
            ServiceResult result = ServiceResultRepository.getServiceResultsForName(this.mContext, this.mServiceId);
            if (result != null) {
                // An empty hash here leads to an If-None-Match of "" on the request.
                etag = result.getHash();
                String resultString = result.getResult();

                Log.d("Network-Database", "-> URL:/n " + url + "/n Stored:/n " + resultString);
                // Send The result if we have internet or not! This return the info that we have stored
                sendResultToListeners(new NetworkHelperResult(this.mServiceId, true, resultString, this.mAdapter.convertFromString(resultString)));
            } else {
                Log.d("soccerapp", "DB is null, waiting for service");
            }
        }

        if (isNetworkAvailable())
        {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(((SoccerAppApplication) mContext.getApplicationContext()).getmRestApiHost())
                    .build();

            HashingServiceInterface service = restAdapter.create(HashingServiceInterface.class);
            service.GetServiceResults(url, etag, this);
        }
        else
        {
            sendResultToListeners(new NetworkHelperResult(mServiceId, false, new NetworkHelperError("", this.mServiceId, NetworkErrorType.NO_INTERNET_CONNECTION)));
        }
    }

    /**
     * Used only by the overload that takes a host. It reads the stored copy like the other fetches
     * but never sends a conditional value.
     */
    private void getServiceData(String host, String url) {
        if (this.mCheckLocalDB && (this.mAdapter != null))
        {
            ServiceResult result = ServiceResultRepository.getServiceResultsForName(this.mContext, this.mServiceId);
            if (result != null) {
                String resultString = result.getResult();

                Log.d("Network-Database", "-> URL:/n " + url + "/n Stored:/n " + resultString);
                // Send The result if we have internet or not! This return the info that we have stored
                sendResultToListeners(new NetworkHelperResult(this.mServiceId, true, resultString, this.mAdapter.convertFromString(resultString)));
            } else {
                Log.d("soccerapp", "DB menu is null, waiting for service");
            }
        }

        if (isNetworkAvailable())
        {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(host)
                    .build();

            HashingServiceInterface service = restAdapter.create(HashingServiceInterface.class);
            // Null stands where the stored ETag would go.
            service.GetServiceResults(url, null, this);
        }
        else
        {
            sendResultToListeners(new NetworkHelperResult(mServiceId, false, new NetworkHelperError("", this.mServiceId, NetworkErrorType.NO_INTERNET_CONNECTION)));
        }
    }


    /**
     * Runs the listeners in order on the caller's thread, each with the same result object.
     */
    private void sendResultToListeners(NetworkHelperResult result)
    {
        for (NetworkHelperListener listener : this.mListerners) {
            if (listener != null ) {
                listener.networkHelperCallback(result);
            }
        }
    }

    /**
     * Also reached from failure() with a null jsonElement for 401 and 304 answers. Those two cases
     * never read the body.
     */
    @Override
    public void success(JsonElement jsonElement, Response response) {
        long startTime = System.currentTimeMillis();
        String statusCode = "";
        String Etag = "";
        String lastModifiedDate = "";
        boolean isModifiedDate = false;

        // A 401 skips header parsing, clears the token and reports SERVER_ERROR.
        if (response.getStatus() != 401) {
            // Header names are matched case-sensitively with equals, so only these exact spellings
            // are taken.
            for (int i = 0; i < response.getHeaders().size(); i++) {
                Header h = response.getHeaders().get(i);
                // A "Status Code" header of "304" is treated like an HTTP 304 below.
                if (h.getName().equals("Status Code")) {
                    statusCode = h.getValue();
                } else if (h.getName().equals("ETag")) {
                    Etag = h.getValue();
                } else if (h.getName().equals("Last-Modified")) {
                    isModifiedDate = true;
                    lastModifiedDate = h.getValue();
                    Log.e("LASTMODIFIEDDATE","RETURN HEADER -> " +  lastModifiedDate + " <-");
                }
            }

            // If result vas not modified do nothing, if not Processes the result and stores. Not
            // modified comes as the "Status Code" header, or as an HTTP 304 handed on by failure().
            if (!statusCode.equals("304") && response.getStatus() != 304) {

                // Safe to call here: the only null bodies come from 304 and 401, both excluded
                // above.
                String responseStr = jsonElement.toString();
                // An empty body is reported as SERVER_ERROR and not stored.
                if (!responseStr.isEmpty()) {
                    Log.e("Network-Service", "-> URL:\n " + response.getUrl() + "\n Response:\n " + responseStr + ".");

                    String newResult = responseStr;
                    // A merge happens only when the answer had a Last-Modified header and an
                    // earlier record exists; otherwise the new answer replaces the old one whole.
                    if (isModifiedDate) {
                        ServiceResult result = ServiceResultRepository.getServiceResultsForName(mContext, mServiceId);
                        if (result != null) {
                            String previousJsonArray = result.getResult();
                            // Old and new array entries count as the same game when their GameId
                            // values are equal.
                            String [] ids = {"GameId"};
                            newResult = mergeJSonArrayStr(previousJsonArray, responseStr, ids);
                        }
                    }


                    // A missing ETag or Last-Modified header is stored as "", which becomes the
                    // next request's conditional value.
                    ServiceResult result = new ServiceResult();
                    // Paging pages go under their page name, such as "matches_0_5", which the
                    // offline path later reads.
                    result.setName(mServiceType == ServiceType.PAGING ? mPageServiceId : mServiceId);
                    result.setHash(Etag);
                    result.setLastModifiedDate(lastModifiedDate);
                    result.setResult(newResult);
                    ServiceResultRepository.insertOrUpdate(this.mContext, result);

                    Object resultObject = null;
                    if (mAdapter != null) {
                        // The object is built from the merged string, while the result below
                        // carries the raw response string.
                        resultObject = mAdapter.convertFromString(newResult);
                    }

                    sendResultToListeners(new NetworkHelperResult(mServiceId, true, responseStr, resultObject));

                } else {
                    sendResultToListeners(new NetworkHelperResult(mServiceId, false, new NetworkHelperError("Service return empty array.", this.mServiceId, NetworkErrorType.SERVER_ERROR)));
                }
            } else {
                // Nothing reaches listeners on not-modified. In the ETag and last-modified paths
                // they already got the stored copy before the request.
                Log.e("Network-Service", "-> URL:\n " + response.getUrl() + "Status code: " + statusCode);
            }
        }
        else {
            Log.e("Network","Token Expired");
            // Deletes Token.
            ((SoccerAppApplication) mContext.getApplicationContext()).setmToken("");
            // The caller sees the request as failed and may retry after a new token is set.
            sendResultToListeners(new NetworkHelperResult(mServiceId, false, new NetworkHelperError("Token Expired. Try Again?", this.mServiceId, NetworkErrorType.SERVER_ERROR)));
        }

        // Elapsed time covers header parsing, merging, the database write and all listener
        // callbacks.
        long endTime = System.currentTimeMillis();
        Log.d("ServicePerformance", mServiceId + " IN MILISECONDS "  + (endTime - startTime));
    }

    @Override
    public void failure(RetrofitError error) {
       // Retrofit hands only 2xx answers to success(), so a 401 (token expired) or an HTTP 304
       // (not modified) is handed on to it here.
       if (error.getResponse() != null && (error.getResponse().getStatus() == 401 || error.getResponse().getStatus() == 304)) {
           success(null, error.getResponse());
           return;
       }
       // Every other Retrofit failure, including network I/O errors, is reported as SERVER_ERROR.
       NetworkHelperError networkHelperErrror = new NetworkHelperError(error, mServiceId);
       sendResultToListeners(new NetworkHelperResult(mServiceId, false, networkHelperErrror));
    }

    /**
     * Tags the result with the id of the most recent getServiceData call.
     */
    public NetworkHelperResult CreateNetworkHelperResult(Boolean result, String resultString, Object resultObject) {

      return new  NetworkHelperResult(this.mServiceId, result, resultString, resultObject);
    }

    public NetworkHelperResult CreateNetworkHelperResult(Boolean result, NetworkHelperError error) {
        return new NetworkHelperResult(this.mServiceId, result, error);
    }

    /**
     * Unlike the result factories, the id here is the caller's, not mServiceId.
     */
    public NetworkHelperError CreateNetworkHelperError(RetrofitError error, String serviceId) {
        return new NetworkHelperError(error, serviceId);
    }

    public NetworkHelperError CreateNetworkHelperError(String error, String serviceId, NetworkErrorType type) {
        return new NetworkHelperError(error, serviceId, type);
    }

    /**
     * True only when an active network exists and reports connected; reading it needs the
     * network-state permission.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public Boolean getmCheckLocalDB() {
        return mCheckLocalDB;
    }

    /**
     * Set to false before getServiceData to skip the stored copy and send unconditional requests.
     */
    public void setmCheckLocalDB(Boolean mCheckLocalDB) {
        this.mCheckLocalDB = mCheckLocalDB;
    }


    public interface HashingServiceInterface {
        @GET("/{url}")
        void GetServiceResults(@EncodedPath("url") String url, @retrofit.http.Header("IF-NONE-MATCH") String eTag, Callback<JsonElement> callback);
    }



    /**
     * The stored Last-Modified value is sent back as If-Modified-Since.
     */
    public interface LastModifiedDateServiceInterface {
        @GET("/{url}")
        void GetServiceResults(@EncodedPath("url") String url, @retrofit.http.Header("IF-MODIFIED-SINCE") String lastModifiedDate, Callback<JsonElement> callback);
    }

    /**
     * Sends no conditional header; the page window travels inside the url.
     */
    public interface PagingServiceInterface {
        @GET("/{url}")
        void GetServiceResults(@EncodedPath("url") String url, Callback<JsonElement> callback);
    }

    /**
     * Picks the conditional header and the storage name used for a request.
     */
    public static  enum ServiceType
    {
        HASHED,
        LAST_MODIFIED_DATE,
        PAGING
    }

    /**
     * Every failure is one of these two; a 401 and an empty body are also reported as
     * SERVER_ERROR.
     */
    public static  enum NetworkErrorType
    {
      NO_INTERNET_CONNECTION,
      SERVER_ERROR
    };


    /**
     * Holds either a success, with a string and a converted object, or a failure, with an error.
     * Stored copies also come with a true mResult. As an inner class, it is created through a
     * NetworkHelper instance.
     */
    public class NetworkHelperResult
    {
        String mServiceId;
        Boolean mResult;
        NetworkHelperError mError;
        Object mResultObject;
        String mResultString;

        /**
         * Success form; mError stays null.
         */
        public NetworkHelperResult(String serviceId, Boolean result, String resultString, Object resultObject)
        {
            this.mServiceId = serviceId;
            this.mResult = result;
            this.mResultObject = resultObject;
            this.mResultString = resultString;
        }

        /**
         * Failure form; the string and object stay null.
         */
        public NetworkHelperResult(String serviceId, Boolean result, NetworkHelperError error)
        {
            this.mServiceId = serviceId;
            this.mResult = result;
            this.mError = error;
        }

        public String getmServiceId() {
            return mServiceId;
        }

        public Boolean getmResult() {
            return mResult;
        }

        public void setmResult(Boolean mResult) {
            this.mResult = mResult;
        }

        public Object getmResultObject() {
            return mResultObject;
        }

        public void setmResultObject(Object mResultObject) {
            this.mResultObject = mResultObject;
        }

        public NetworkHelperError getmError() {
            return mError;
        }

        public void setmError(NetworkHelperError mError) {
            this.mError = mError;
        }

        public String getmResultString() { return mResultString; }
    }

    /**
     * Describes one failed request. mUrl is set only when the error comes from Retrofit.
     */
    public class NetworkHelperError
    {
        String mUrl;
        String mMessage;
        NetworkErrorType mErrorType;
        String mServiceId;

        /**
         * Any RetrofitError becomes SERVER_ERROR, including I/O and conversion failures.
         */
        public  NetworkHelperError(RetrofitError error, String serviceId)
        {
            this.mUrl = error.getUrl();
            this.mMessage = error.getMessage();
            this.mServiceId = serviceId;
            this.mErrorType = NetworkErrorType.SERVER_ERROR;
            Log.e("soccerapplog", "Network Error in URL:" + error.getUrl() + " Message:" + error.getMessage());
        }

        /**
         * The message may be "", as it is for the no-connection errors sent by the fetches.
         */
        public  NetworkHelperError(String error, String serviceId, NetworkErrorType type)
        {
            this.mMessage = error;
            this.mServiceId = serviceId;
            this.mErrorType = type;
            Log.e("soccerapplog", "Network Error Message:" + error + this.mErrorType );
        }

        public String getmUrl() {
            return mUrl;
        }

        public void setmUrl(String mUrl) {
            this.mUrl = mUrl;
        }

        public String getmMessage() {
            return mMessage;
        }

        public void setmMessage(String mMessage) {
            this.mMessage = mMessage;
        }

        public String getmServiceId() {
            return mServiceId;
        }

        public void setmServiceId(String mServiceId) {
            this.mServiceId = mServiceId;
        }

        public NetworkErrorType getmErrorType() {
            return mErrorType;
        }

        public void setmErrorType(NetworkErrorType mErrorType) {
            this.mErrorType = mErrorType;
        }
    }

    /**
     * May be called more than once per request: a stored copy and then the fresh answer, or a
     * stored copy and then an error.
     */
    public interface NetworkHelperListener
    {
        void networkHelperCallback(NetworkHelperResult networkHelperResult);
    }


    /**
     * Both strings are parsed first, so malformed JSON throws even when no merge happens. Only ids
     * containing "schedule" are merged; for any other id the new string is returned as is.
     * getAsJsonArray throws when either side is not an array.
     */
    public String mergeJSonArrayStr(String arrayLh, String arrayRh, String[] ids)
    {
        JsonParser parser = new JsonParser();
        JsonElement elementLh = parser.parse(arrayLh);
        JsonElement elementRh = parser.parse(arrayRh);
        if (mServiceId.contains("schedule")) {
            JsonArray arrayElementLh = elementLh.getAsJsonArray();
            JsonArray arrayElementRh = elementRh.getAsJsonArray();

            if ((arrayElementLh != null) && (arrayElementRh != null)) {
               return mergeJsonArray(arrayElementLh, arrayElementRh, ids);
            }
            return arrayLh;
        }

        return arrayRh;
    }

    /**
     * Keeps the old order and swaps in new entries with the same ids, then appends new ones that
     * had no match. Old [{GameId:1},{GameId:2,s:0}] and new [{GameId:2,s:1},{GameId:3}] give
     * [{GameId:1},{GameId:2,s:1},{GameId:3}]. arrayElementRh is emptied of matched entries, and
     * entries that are not objects fail the cast.
     */
    public String mergeJsonArray(JsonArray arrayElementLh, JsonArray arrayElementRh, String[] ids)
    {
        JsonArray result = new JsonArray();
        for (JsonElement elementLh : arrayElementLh) {
            boolean found = false;
            for (int i = 0, rhCount = arrayElementRh.size(); i < rhCount; i++) {
                if (compareElements((JsonObject) elementLh, (JsonObject) arrayElementRh.get(i), ids)) {
                    found = true;
                    // The new entry wins over the old one with the same id.
                    result.add(arrayElementRh.get(i));
                    // Removing the match makes each new entry used at most once, so an old entry
                    // whose id appears twice in the new array takes only the first copy.
                    arrayElementRh.remove(i);
                    break;
                }
            }
            if (!found) {
                result.add(elementLh);
            }
        }

        // Whatever is left of the new array after matching is new and goes at the end.
        if (arrayElementRh.size() > 0) {
            for (int i = 0, rhCount = arrayElementRh.size(); i < rhCount; i++) {
                result.add(arrayElementRh.get(i));
            }
        }
        return result.toString();
    }

    /**
     * Two objects match only when every listed id matches. An id missing from lh throws on
     * isJsonPrimitive. A number and a string with the same digits do not match.
     */
    private boolean compareElements(JsonObject lh, JsonObject rh, String[] ids)
    {
        boolean result = false;

        for (int i=0, count = ids.length; i < count; i++) {

            JsonElement id = lh.get(ids[i]);
            // A non-primitive id leaves result false on the first id, so those objects never
            // match.
            if (id.isJsonPrimitive()) {
                result = id.equals(rh.get(ids[i]));
            }

            if (!result) {
                return false;
            }
        }

        return true;
    }
}

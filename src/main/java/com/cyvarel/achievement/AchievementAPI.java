/*
 * Static client for an achievement web service, with results delivered by polling. Each request
 * method draws a random request ID and checks its context and the network. It then either starts
 * an asynchronous HTTP call whose callback gets that ID, or queues an AchievementError with the
 * same ID through add; callers poll pvr_PopMessage and match results by ID. registerNetwork should
 * run first, because it sets prefUtil and baseUrl, and init expects baseUrl to be set. AddCount,
 * AddFields and Unlock calls made while offline are stored as a JSON array under CATCH_KEY, and
 * updateCatch sends them again once connectivity changes.
 */
package com.cyvarel.achievement;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.picovr.achievement.bean.AchievementError;
import com.picovr.achievement.bean.MessageType;
import com.picovr.achievement.bean.PvrMessage;
import com.picovr.achievement.utils.CommonUtil;
import com.picovr.achievement.utils.HttpUtils;
import com.picovr.achievement.utils.NetWorkStateReceiver;
import com.picovr.achievement.utils.SharedPrefUtil;
import com.picovr.initserver.jar.InitServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementAPI {
    /**
     * Queue of finished results, oldest first. It is filled by DelayedMessageEnqueueTask on
     * the executor thread and drained by pvr_PopMessage; the list is synchronized.
     */
    public static List<PvrMessage> handleList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set by the first registerNetwork call with a non-null context and replaced by each init call
     * with a non-null context. Request methods without a Context parameter check it for null and
     * use it for their network checks.
     */
    private static Context appContext = null;
    /**
     * Error codes placed on queued AchievementError messages: -1 for a null context, a missing
     * URL, an empty name array or non-numeric fields, and -2 when the device is offline.
     */
    public static final int PARAM_INVALIDE = -1;
    public static final int NETWORK_INVALIDE = -2;
    public static final int NOT_INTIALIZE = -3;
    /**
     * jsonerror uses this together with HTTP code 10000 to report that the request went through
     * but the reply could not be parsed.
     */
    public static final int NETWORK_OK = 0;

    /**
     * Fair lock around add(). It orders the hand-off to the single-thread executor, which keeps
     * that order when it inserts into handleList.
     */
    private static ReentrantLock messageLock = new ReentrantLock(true);

    /**
     * Instance field, so it exists only when the class is instantiated. The no-argument Handler
     * constructor binds to the Looper of the thread that creates the instance.
     */
    public Handler mhandler = new Handler();

    /**
     * Created once on the first registerNetwork call and reused for every later registration.
     */
    private static NetWorkStateReceiver networkReceiver = null;

    /**
     * Runs the enqueue tasks one at a time in submission order, so messages reach handleList in
     * the order add was called.
     */
    private static ExecutorService executor = Executors
            .newSingleThreadExecutor();
    /**
     * True from registerReceiver until unregisterReceiver. It stops the receiver from being
     * registered twice and stops an unregister call when nothing is registered.
     */
    private static boolean networkRegistered = false;
    /**
     * Context that holds the receiver registration. Unregistering must use this same context,
     * which can differ from appContext.
     */
    private static Context receiverContext = null;
    /**
     * Empty until registerNetwork, GetDefinitionsByName or GetAllDefinitions loads it. The other
     * requests prepend it as it stands.
     */
    private static String baseUrl = "";
    /**
     * Created only in registerNetwork; the cache methods read and write CATCH_KEY through it.
     */
    private static SharedPrefUtil prefUtil = null;
    /**
     * Set by init. Cache entries are keyed by it, and updateCatch compares each entry's open_id
     * against it.
     */
    static String openId = "";
    /**
     * Written into every new cache entry, so an entry can later be sent with the token of the user
     * who created it.
     */
    static String accessToken = "";
    /**
     * NetworkRecoveryListener holds this lock around updateCatch, so replay passes run one at a
     * time.
     */
    static ReentrantLock catchLock = new ReentrantLock(true);

    /**
     * Returns the oldest queued result and removes it, or null when nothing is waiting. The get
     * and remove hold the list's lock, so they are atomic with the enqueue thread.
     */
    public static PvrMessage pvr_PopMessage() {
        PvrMessage poped = null;
        // synchronizedList makes each single call atomic but not a sequence of calls; this block
        // keeps size, get and remove together.
        synchronized (handleList) {
            if (handleList.size() > 0) {
                poped = handleList.get(0);
                handleList.remove(0);
            }
        }
        return poped;
    }

    /**
     * The first non-null context becomes appContext and is kept afterwards. Each call with a
     * context reloads the server URL and moves the receiver to that context, so unregisterNetwork
     * always removes the one registration.
     */
    public static void registerNetwork(Context c) {
        // Only the first non-null context is kept here; later calls leave appContext unchanged.
        if (appContext == null && c != null)
            appContext = c;
        if (c != null) {
            if (networkReceiver == null)
                networkReceiver = new NetWorkStateReceiver();
            // Built on appContext rather than c, so preferences stay tied to the first context
            // even when c differs.
            prefUtil = new SharedPrefUtil(appContext);
            // Loads server settings for c and then derives the achievement base URL from the
            // "Achievement" suffix.
            InitServer.init(c);
            baseUrl = InitServer.GetUrlWithSuffix("Achievement");
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Removes the earlier registration before registering again, so the receiver is never
            // registered twice.
            if (networkRegistered)
                unregisterNetwork();
            c.registerReceiver(networkReceiver, mFilter);
            receiverContext = c;
            // Each call attaches a new NetworkRecoveryListener, which triggers updateCatch on
            // connectivity changes.
            networkReceiver.registerNetworkCallback(new NetworkRecoveryListener());
            networkRegistered = true;
            Log.i("AchievementAPI", "registerNetwork ");
        }
    }

    public static void unregisterNetwork() {
        // Does nothing before any registration or after an earlier unregister.
        if (appContext != null && networkRegistered) {
            Log.i("AchievementAPI", "unregisterNetwork ");

            receiverContext.unregisterReceiver(networkReceiver);
            networkRegistered = false;
        }
    }

    /**
     * init Achievement Api,must be exected before other api;
     *
     * @param access_token
     * @param openid
     * @return requestID
     */
    public static long init(String access_token, String openid, Context c) {
        // Credentials are stored before any check, so even an init that fails leaves openId and
        // accessToken set for the offline cache.
        openId = openid;
        accessToken = access_token;
        long requestID = pvrRequest();
        Log.e("AchievementAPI", "Achievement version 0.0.1.1");
        if (c != null) {
            // A non-null context here replaces whatever appContext held before.
            appContext = c;
            // baseUrl comes only from an earlier registerNetwork or definitions call. Without one,
            // init queues PARAM_INVALIDE with "Achievementurl is not available".
            if (baseUrl != null && !baseUrl.equals("")) {
                Log.i("AchievementAPI", "url  " + baseUrl);
                if (CommonUtil.isNetworkAvailable(c)) {
                    Map params = new HashMap();
                    params.put("access_token", access_token);
                    params.put("open_id", openid);
                    // The verify result is reported through VerifyTokenCallback under the same
                    // requestID that init returns.
                    HttpUtils.doPostAsyn(baseUrl
                            + "/pps/authorization/verify_access_token", params,
                            new VerifyTokenCallback(requestID));
                } else {
                    // Checks run in this order: a null context gives -1, a missing URL gives -1,
                    // and an offline device gives -2.
                    AchievementError e = new AchievementError();
                    e.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
                    e.setId(requestID);
                    e.setMessage_IsError(true);
                    e.setCode(NETWORK_INVALIDE);
                    e.setMessage("network is not available");
                    add(e);
                }
            } else {
                AchievementError e = new AchievementError();
                e.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
                e.setId(requestID);
                e.setMessage_IsError(true);
                e.setCode(PARAM_INVALIDE);
                e.setMessage("Achievementurl is not available");
                add(e);
            }
        } else {
            AchievementError e = new AchievementError();
            e.setHandleType(MessageType.pvrMessage_Achievements_verify_access_token);
            e.setId(requestID);
            e.setMessage_IsError(true);
            e.setCode(PARAM_INVALIDE);
            e.setMessage("context is null");
            add(e);
        }
        return requestID;
    }

    /**
     * This API will return defined Achievements for a particular game.
     *
     * @param arrayOfAchievemnts
     * @param c
     * @return: requestID
     */
    public static long pvr_Achievements_GetDefinitionsByName(
            String[] arrayOfAchievemnts, Context c) {
        long requestID = pvrRequest();
        // A null context is reported at once as PARAM_INVALIDE; no HTTP call is made.
        if (c == null) {
            AchievementError e = new AchievementError();
            e.setHandleType(MessageType.pvrMessage_Achievements_GetDefinitionsByName);
            e.setId(requestID);
            e.setMessage_IsError(true);
            e.setCode(PARAM_INVALIDE);
            e.setMessage("globalContext  is null");
            add(e);
            return requestID;
        }
        if (!CommonUtil.isNetworkAvailable(c)) {
            AchievementError e = new AchievementError();
            e.setHandleType(MessageType.pvrMessage_Achievements_GetDefinitionsByName);
            e.setId(requestID);
            e.setMessage_IsError(true);
            e.setCode(NETWORK_INVALIDE);
            e.setMessage("network is not available");
            add(e);
            return requestID;
        }
        // Builds a JSON-like list, for example ["a","b"] gives api_names=["a","b"]. The names are
        // not escaped or URL-encoded. An empty array gives "api_names=[]".
        String param = "api_names=[";
        if (arrayOfAchievemnts.length > 0) {

            for (int i = 0; i < arrayOfAchievemnts.length; i++) {
                if (i == (arrayOfAchievemnts.length - 1)) {
                    param += "\"" + arrayOfAchievemnts[i] + "\"]";
                } else {
                    param += "\"" + arrayOfAchievemnts[i] + "\",";
                }
            }
        } else {
            param += "]";
        }
        // The URL is reloaded from c on every call, so this request works even if registerNetwork
        // was never called, and it also refreshes baseUrl for other methods.
        InitServer.init(c);
        baseUrl = InitServer.GetUrlWithSuffix("Achievement");
        // The device language code is appended so the service can return localized definitions.
        HttpUtils.doGetAsyn(baseUrl
                + "/pps/achievement/get_definitions_by_name?" + param
                + "&language_code=" + CommonUtil.getLocalLanguage(),
                new DefinitionsByNameCallback(requestID));
        return requestID;
    }

    /**
     * This API will return progress of the user for particular achievements.
     *
     * @param arrayOfAchievemnts
     * @param access_token
     * @return: requestID
     */
    public static long pvr_Achievements_GetProgressByName(
            String[] arrayOfAchievemnts, String access_token) {
        long requestID = pvrRequest();
        // An empty name array or a missing appContext both lead to the PARAM_INVALIDE branch; the
        // network is checked only after both pass.
        if (arrayOfAchievemnts.length > 0 && appContext != null) {
            if (!CommonUtil.isNetworkAvailable(appContext)) {
                AchievementError e = new AchievementError();
                e.setHandleType(MessageType.pvrMessage_Achievements_GetProgressByName);
                e.setId(requestID);
                e.setMessage_IsError(true);
                e.setCode(NETWORK_INVALIDE);
                e.setMessage("network is not available");
                add(e);
                return requestID;
            }
            String param = "api_names=[";
            // The outer check already guarantees at least one name, so the last loop pass closes
            // the list. For example, {"x"} gives api_names=["x"].
            if (arrayOfAchievemnts.length > 0) {

                for (int i = 0; i < arrayOfAchievemnts.length; i++) {
                    if (i == (arrayOfAchievemnts.length - 1)) {
                        param += "\"" + arrayOfAchievemnts[i] + "\"]";
                    } else {
                        param += "\"" + arrayOfAchievemnts[i] + "\",";
                    }
                }
            }
            // Uses the access_token argument, not the stored accessToken, together with whatever
            // baseUrl was last loaded.
            HttpUtils.doGetAsyn(baseUrl
                    + "/pps/achievement/get_progress_by_name?" + param
                    + "&access_token=" + access_token, new ProgressByNameCallback(
                    requestID));
        } else {
            AchievementError e = new AchievementError();
            e.setHandleType(MessageType.pvrMessage_Achievements_GetProgressByName);
            e.setId(requestID);
            e.setMessage_IsError(true);
            e.setCode(PARAM_INVALIDE);
            e.setMessage("api_name array  length <=0 or globalContext is null");
            add(e);
        }
        return requestID;
    }

    /**
     * This API will add counts to the progress of the users for particular
     * Achievement.
     *
     * @param apiName
     * @param count
     * @param access_token
     * @return: requestID
     */
    public static long pvr_Achievements_AddCount(String apiName, long count,
                                                 String access_token) {
        long requestID = pvrRequest();
        // A missing appContext means neither registerNetwork nor init has run with a context, so
        // the request is rejected.
        if (appContext != null) {
            if (!CommonUtil.isNetworkAvailable(appContext)) {
                // While offline, the count is cached under the openId from init, not under the
                // access_token argument. The caller still receives NETWORK_INVALIDE.
                catchCount(openId, apiName, count);
                AchievementError e = new AchievementError();
                e.setHandleType(MessageType.pvrMessage_Achievements_AddCount);
                e.setId(requestID);
                e.setMessage_IsError(true);
                e.setCode(NETWORK_INVALIDE);
                e.setMessage("network is not available");
                add(e);
                return requestID;
            }
            Map params = new HashMap();
            params.put("api_name", apiName);
            // count goes into the map as a Long; HttpUtils decides how it is encoded in the body.
            params.put("count", count);
            params.put("access_token", access_token);
            HttpUtils.doPostAsyn(baseUrl + "/pps/achievement/add_count", params,
                    new AddCountCallback(requestID));
        } else {
            AchievementError e = new AchievementError();
            e.setId(requestID);
            e.setHandleType(MessageType.pvrMessage_Achievements_AddCount);
            e.setMessage_IsError(true);
            e.setCode(PARAM_INVALIDE);
            e.setMessage("globalContext  is null");
            add(e);
        }
        return requestID;
    }

    /**
     * This API will add field to the progress of the users for particular
     * Achievement.
     *
     * @param apiName
     * @param fields
     * @param access_token
     * @return: requestID
     */
    public static long pvr_Achievements_AddFields(String apiName,
                                                  String fields, String access_token) {
        long requestID = pvrRequest();
        if (appContext != null) {
            // The fields value is validated before the network check, so non-numeric values are
            // never cached.
            if (!CommonUtil.isNumber(fields)) {
                AchievementError e = new AchievementError();
                e.setHandleType(MessageType.pvrMessage_Achievements_AddFields);
                e.setId(requestID);
                e.setMessage_IsError(true);
                e.setCode(PARAM_INVALIDE);
                e.setMessage("fields is error");
                add(e);
                return requestID;
            }
            if (!CommonUtil.isNetworkAvailable(appContext)) {
                // While offline, catchBitfields merges these fields into any cached entry for the
                // same user and name.
                catchBitfields(openId, apiName, fields);
                AchievementError e = new AchievementError();
                e.setHandleType(MessageType.pvrMessage_Achievements_AddFields);
                e.setId(requestID);
                e.setMessage_IsError(true);
                e.setCode(NETWORK_INVALIDE);
                e.setMessage("network is not available");
                add(e);
                return requestID;
            }
            Map params = new HashMap();
            params.put("api_name", apiName);
            params.put("fields", fields);
            params.put("access_token", access_token);
            HttpUtils.doPostAsyn(baseUrl + "/pps/achievement/add_fields", params,
                    new AddFieldsCallback(requestID));
        } else {
            AchievementError e = new AchievementError();
            e.setHandleType(MessageType.pvrMessage_Achievements_AddFields);
            e.setId(requestID);
            e.setMessage_IsError(true);
            e.setCode(PARAM_INVALIDE);
            e.setMessage("globalContext  is null");
            add(e);
        }
        return requestID;
    }

    /**
     * This API will return Achievement definitions for all achievements.
     *
     * @return requestID
     */
    public static long pvr_Achievements_GetAllDefinitions(String app_id, Context c) {
        long requestID = pvrRequest();
        // Same flow as GetDefinitionsByName: check context, check network, reload baseUrl from c,
        // then send the GET.
        if (c != null) {
            if (!CommonUtil.isNetworkAvailable(c)) {
                AchievementError e = new AchievementError();
                e.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
                e.setId(requestID);
                e.setMessage_IsError(true);
                e.setCode(NETWORK_INVALIDE);
                e.setMessage("network is not available");
                add(e);
                return requestID;
            }
            InitServer.init(c);
            baseUrl = InitServer.GetUrlWithSuffix("Achievement");
            // app_id is trimmed only when CommonUtil.isNull reports it as non-null. It is then
            // appended to the URL without encoding.
            if (!CommonUtil.isNull(app_id))
                app_id = app_id.trim();
            HttpUtils.doGetAsyn(baseUrl + "/pps/achievement/get_all_definitions" +
                            "?app_id=" + app_id + "&language_code=" + CommonUtil.getLocalLanguage(),
                    new AllDefinitionsCallback(requestID));
        } else {
            AchievementError e = new AchievementError();
            e.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
            e.setId(requestID);
            e.setMessage_IsError(true);
            e.setCode(PARAM_INVALIDE);
            e.setMessage("globalContext  is null");
            add(e);
        }
        return requestID;
    }

    /**
     * This API will return Achievement definitions for all achievements.
     *
     * @return requestID
     */
    public static long pvr_Achievements_GetAllDefinitionsByUrl(String url, Context c) {
        long requestID = pvrRequest();
        // Only the network is checked; the caller's url is used exactly as given.
        if (c != null) {
            if (!CommonUtil.isNetworkAvailable(c)) {
                AchievementError e = new AchievementError();
                // Errors reuse the GetAllDefinitions message type, so callers can tell the two
                // apart only by request ID.
                e.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
                e.setId(requestID);
                e.setMessage_IsError(true);
                e.setCode(NETWORK_INVALIDE);
                e.setMessage("network is not available");
                add(e);
                return requestID;
            }
            // Results use the same AllDefinitionsCallback as GetAllDefinitions.
            HttpUtils.doGetAsyn(url,
                    new AllDefinitionsCallback(requestID));
        } else {
            AchievementError e = new AchievementError();
            e.setHandleType(MessageType.pvrMessage_Achievements_GetAllDefinitions);
            e.setId(requestID);
            e.setMessage_IsError(true);
            e.setCode(PARAM_INVALIDE);
            e.setMessage("globalContext  is null");
            add(e);
        }
        return requestID;
    }

    /**
     * This API will return progress of the user for all achievements.
     *
     * @return requestID
     */
    public static long pvr_Achievements_GetAllProgress(String access_token) {
        long requestID = pvrRequest();
        // Depends on appContext and on a baseUrl loaded earlier, because nothing here reloads the
        // URL.
        if (appContext != null) {
            if (!CommonUtil.isNetworkAvailable(appContext)) {
                AchievementError e = new AchievementError();
                e.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
                e.setId(requestID);
                e.setMessage_IsError(true);
                e.setCode(NETWORK_INVALIDE);
                e.setMessage("network is not available");
                add(e);
                return requestID;
            }
            // Uses AllProgressPagedCallback, whereas GetAllProgressByUrl uses AllProgressCallback.
            HttpUtils.doGetAsyn(baseUrl + "/pps/achievement/get_all_progress" +
                            "?access_token=" + access_token,
                    new AllProgressPagedCallback(requestID));
        } else {
            AchievementError e = new AchievementError();
            e.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
            e.setId(requestID);
            e.setMessage_IsError(true);
            e.setCode(PARAM_INVALIDE);
            e.setMessage("globalContext  is null");
            add(e);
        }
        return requestID;
    }

    /**
     * This API will return progress of the user for all achievements.
     *
     * @return requestID
     */
    public static long pvr_Achievements_GetAllProgressByUrl(String url) {
        long requestID = pvrRequest();
        // Like GetAllProgress, but the whole URL comes from the caller.
        if (appContext != null) {
            if (!CommonUtil.isNetworkAvailable(appContext)) {
                AchievementError e = new AchievementError();
                e.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
                e.setId(requestID);
                e.setMessage_IsError(true);
                e.setCode(NETWORK_INVALIDE);
                e.setMessage("network is not available");
                add(e);
                return requestID;
            }
            HttpUtils.doGetAsyn(url,
                    new AllProgressCallback(requestID));
        } else {
            AchievementError e = new AchievementError();
            e.setHandleType(MessageType.pvrMessage_Achievements_GetAllProgress);
            e.setId(requestID);
            e.setMessage_IsError(true);
            e.setCode(PARAM_INVALIDE);
            e.setMessage("globalContext  is null");
            add(e);
        }
        return requestID;
    }

    /**
     * This API will unlock an Achievement.
     *
     * @param apiName
     * @param access_token
     * @return requestID
     */
    public static long pvr_Achievements_Unlock(String apiName,
                                               String access_token) {
        long requestID = pvrRequest();
        // Same checks as AddCount: appContext must be set, and an offline device caches the
        // unlock.
        if (appContext != null) {
            if (!CommonUtil.isNetworkAvailable(appContext)) {
                // catchUnlock keeps at most one cached unlock per user and api name, so repeated
                // offline unlocks do not pile up.
                catchUnlock(openId, apiName);
                AchievementError e = new AchievementError();
                e.setHandleType(MessageType.pvrMessage_Achievements_Unlock);
                e.setId(requestID);
                e.setMessage_IsError(true);
                e.setCode(NETWORK_INVALIDE);
                e.setMessage("network is not available");
                add(e);
                return requestID;
            }
            Map params = new HashMap();
            params.put("api_name", apiName);
            params.put("access_token", access_token);
            HttpUtils.doPostAsyn(baseUrl + "/pps/achievement/unlock", params,
                    new UnlockCallback(requestID));
        } else {
            AchievementError e = new AchievementError();
            e.setHandleType(MessageType.pvrMessage_Achievements_Unlock);
            e.setId(requestID);
            e.setMessage_IsError(true);
            e.setCode(PARAM_INVALIDE);
            e.setMessage("globalContext  is null");
            add(e);
        }
        return requestID;
    }

    /**
     * Random ID from 1000 up to 99,999,999. IDs are not unique, so two requests may in rare
     * cases share one.
     */
    public static long pvrRequest() {
        try {
            // nextDouble lies in [0,1), so the product is below 99,999,000 and the cast cuts off
            // the fraction. For example, 0.5 gives 1000 + 49,999,500 = 50,000,500.
            return 1000L
                    + (long) (new Random().nextDouble() * 9.9999E07);
        } catch (Exception e) {
            e.printStackTrace();
            // 0 is returned only if random generation throws.
            return 0L;
        }
    }

    /**
     * Messages are not queued directly; a task on the executor enqueues them, so a result can
     * show up in handleList after the call has returned.
     */
    public static void add(PvrMessage msg) {
        // The fair lock makes concurrent callers hand their tasks to the executor in the order
        // they arrived.
        messageLock.lock();
        Log.i("AchievementAPI", "add msg " + msg.getId() + "  " + msg.getHandleType());
        // The executor has one thread, so tasks run in the order they were submitted.
        executor.execute(new DelayedMessageEnqueueTask(msg));
        messageLock.unlock();
    }

    /**
     * 网络传回数据解析错误
     *
     * @param id
     * @param commandType
     */
    public static void jsonerror(long id, MessageType commandType) {
        // Callback code calls this when a reply cannot be parsed; it queues an error under the
        // original request ID and type.
        final AchievementError e = new AchievementError();
        e.setHandleType(commandType);
        e.setId(id);
        e.setMessage_IsError(true);
        e.setCode(NETWORK_OK);
        // 10000 together with NETWORK_OK marks a parse failure, as opposed to the -1 and -2 codes
        // used for local failures.
        e.setHttpCode(10000);
        e.setMessage("json data from service is incorrect format");
        add(e);
    }

    public static JSONObject getCatch(JSONArray jsonArray, String openId, String api_name, String type) {
        // Returns the first entry whose type, open_id and api_name all match, or null when there
        // is no match or the array is null.
        JSONObject result = null;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = null;
                try {
                    obj = jsonArray.getJSONObject(i);
                    // getString throws when a key is missing. The catch below then skips that
                    // entry, and the scan continues with the next index.
                    String typeStr = obj.getString("type");
                    String apiNameStr = obj.getString("api_name");
                    String openIdStr = obj.getString("open_id");
                    if (obj != null && CommonUtil.isEquals(typeStr, type) && CommonUtil.isEquals(openIdStr, openId) && CommonUtil.isEquals(apiNameStr, api_name)) {
                        result = obj;
                        // The match is removed and the shortened array is saved at once; callers
                        // then append the updated entry, which moves it to the end of the cache.
                        jsonArray.remove(i);
                        prefUtil.setValue("CATCH_KEY", jsonArray.toString());
                        break;
                    }
                    Log.i("AchievementAPI", "jsonarray   " + jsonArray.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Sends the operations cached while the network was unavailable.
     */
    public static void updateCatch(String access_token) {
        // Nothing is sent while offline; the cache stays in preferences for the next connectivity
        // change.
        if (CommonUtil.isNetworkAvailable(appContext)) {
            String catchStr = prefUtil.getValue("CATCH_KEY", "");
            Log.i("AchievementAPI", "networkStateChanged: catch");
            // Needs a non-empty cache, a token and an openId from init; otherwise the pass is
            // skipped.
            if (!CommonUtil.isNull(catchStr) && !CommonUtil.isNull(access_token)
                    && !CommonUtil.isNull(openId)) {
                try {
                    JSONArray jsonArray = new JSONArray(catchStr);
                    // One request is sent per entry. This method does not change the cache; each
                    // callback gets the parsed array and the api name.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject val = jsonArray.getJSONObject(i);
                        // Entries without open_id are skipped. Type strings must match what the
                        // cache methods write: "AddCount", "Unlock" and "AddFileds".
                        if (val.has("open_id")) {
                            String operateType = val.getString("type");
                            String entryOpenId = val.getString("open_id");
                            if (CommonUtil.isEquals(operateType, "AddCount")) {
                                String param_access_token = access_token;
                                // entries cached for another user are sent with their own token
                                if (!CommonUtil.isEquals(entryOpenId, openId)) {
                                    param_access_token = val.getString("access_token");
                                }
                                String name = val.getString("api_name");
                                // The count is read back as a string and posted in that form.
                                String countStr = val.getString("count");
                                Map params = new HashMap();
                                params.put("api_name", name);
                                params.put("count", countStr);
                                params.put("access_token", param_access_token);
                                Log.i("AchievementAPI", "add catch count ");
                                HttpUtils.doPostAsyn(baseUrl + "/pps/achievement/add_count", params,
                                        new AddCountCatchCallback(jsonArray, name));

                            } else if (CommonUtil.isEquals(operateType, "Unlock")) {
                                String param_access_token = access_token;
                                // Same rule as AddCount: entries cached for another user are sent
                                // with their stored token.
                                if (!CommonUtil.isEquals(entryOpenId, openId)) {
                                    param_access_token = val.getString("access_token");
                                }
                                String name = val.getString("api_name");
                                Map params = new HashMap();
                                params.put("api_name", name);
                                params.put("access_token", param_access_token);
                                HttpUtils.doPostAsyn(baseUrl + "/pps/achievement/unlock", params,
                                        new UnlockCatchCallback(jsonArray, name));
                            } else if (CommonUtil.isEquals(operateType, "AddFileds")) {
                                String param_access_token = access_token;
                                String fields = "";
                                // For another user's entry, the stored token replaces the current
                                // one.
                                if (!CommonUtil.isEquals(entryOpenId, openId)) {
                                    param_access_token = val.getString("access_token");
                                }
                                String name = val.getString("api_name");
                                fields = val.getString("fields");
                                Map params = new HashMap();
                                params.put("api_name", name);
                                params.put("fields", fields);
                                params.put("access_token", param_access_token);
                                HttpUtils.doPostAsyn(baseUrl + "/pps/achievement/add_fields", params,
                                        new AddFieldsCatchCallback(jsonArray, name));
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A malformed entry throws out of the loop, so entries after it are not sent
                    // in this pass.
                    e.printStackTrace();
                }

            }

        }

    }


    public static void catchCount(String open_id, String api_name, long count) {
        // Without an openId, which init sets, nothing is cached.
        if (CommonUtil.isNull(open_id))
            return;
        JSONArray jsonArray = null;
        String catchStr = prefUtil.getValue("CATCH_KEY", "");
        JSONObject obj = null;
        try {
            // An empty cache starts a new array; otherwise any entry for the same user and name is
            // taken out by getCatch.
            if (CommonUtil.isNull(catchStr)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(catchStr);
                obj = getCatch(jsonArray, open_id, api_name, "AddCount");
            }
            if (obj != null) {
                // Counts add up. For example, a cached 3 plus an offline AddCount of 2 gives one
                // entry with count 5, placed at the end.
                long countVal = obj.getLong("count");
                countVal += count;
                obj.put("count", countVal);
                jsonArray.put(obj);
            } else {
                JSONObject val = new JSONObject();
                val.put("api_name", api_name);
                val.put("open_id", open_id);
                val.put("count", count);
                val.put("type", "AddCount");
                // The current token is saved with the entry so updateCatch can send it even after
                // another user calls init.
                val.put("access_token", accessToken);
                jsonArray.put(val);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole array is written back under CATCH_KEY, replacing what getCatch saved.
        prefUtil.setValue("CATCH_KEY", jsonArray.toString());
    }


    public static void catchBitfields(String open_id, String api_name, String fields) {
        // Like catchCount, this needs an openId from init.
        if (CommonUtil.isNull(open_id))
            return;
        String catchStr = prefUtil.getValue("CATCH_KEY", "");
        JSONArray jsonArray = null;
        JSONObject obj = null;
        try {
            if (CommonUtil.isNull(catchStr)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(catchStr);
                obj = getCatch(jsonArray, open_id, api_name, "AddFileds");
            }
            if (obj != null) {
                String fieldsVal = obj.getString("fields");
                // Existing and new fields are combined by CommonUtil.mergeBit into a single cached
                // entry.
                String newFields = CommonUtil.mergeBit(fieldsVal, fields);
                obj.put("fields", newFields);
                jsonArray.put(obj);
            } else {
                JSONObject val = new JSONObject();
                val.put("api_name", api_name);
                val.put("open_id", open_id);
                val.put("fields", fields);
                // The type string "AddFileds" must match the check in updateCatch.
                val.put("type", "AddFileds");
                val.put("access_token", accessToken);
                jsonArray.put(val);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefUtil.setValue("CATCH_KEY", jsonArray.toString());
    }


    public static void catchUnlock(String open_id, String api_name) {
        // Like catchCount, this needs an openId from init.
        if (CommonUtil.isNull(open_id))
            return;
        String catchStr = prefUtil.getValue("CATCH_KEY", "");
        JSONArray jsonArray = null;
        JSONObject obj = null;
        try {
            if (CommonUtil.isNull(catchStr)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(catchStr);
                obj = getCatch(jsonArray, open_id, api_name, "Unlock");
            }
            if (obj != null) {
                // A repeated unlock only moves the existing entry to the end, so each user and
                // name keeps a single unlock entry.
                jsonArray.put(obj);
            } else {
                JSONObject val = new JSONObject();
                val.put("api_name", api_name);
                val.put("open_id", open_id);
                val.put("type", "Unlock");
                val.put("access_token", accessToken);
                jsonArray.put(val);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is saved back under CATCH_KEY for updateCatch to replay.
        prefUtil.setValue("CATCH_KEY", jsonArray.toString());
    }


}

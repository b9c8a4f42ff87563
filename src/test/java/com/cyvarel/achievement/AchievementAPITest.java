/*
 * Drives AchievementAPI end to end under Robolectric against a small HTTP server on a loopback
 * socket. Per-path answers are set with answer, and each request is recorded as method, target and
 * body. setUp points the API at the server through the initserver.url property, clears the API's
 * static context and drains the message queue. Tests then call API methods and poll pvr_PopMessage
 * for the result with that id and type. Connectivity is faked by swapping the ConnectivityManager
 * shadow's active network, and broadcasts drive the replay of the offline cache.
 */
package com.cyvarel.achievement;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.picovr.achievement.bean.AchievementDefinitionArray;
import com.picovr.achievement.bean.AchievementError;
import com.picovr.achievement.bean.AchievementProgressArray;
import com.picovr.achievement.bean.AchievementUpdate;
import com.picovr.achievement.bean.MessageType;
import com.picovr.achievement.bean.Pvr_AchievementEnum;
import com.picovr.achievement.bean.PvrMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs of AchievementAPI against a fake service on a loopback port. The fake is a plain socket
 * server because the JDK's HttpServer refuses the unencoded JSON list in the by-name queries.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementAPITest {
    /**
     * Token check path; setUp answers it with a passing result so signIn succeeds unless a test
     * replaces the answer.
     */
    private static final String VERIFY = "/pps/authorization/verify_access_token";
    /**
     * A count definition and a bitfield definition of length 4. %s fills _next_url: empty for a
     * last page, or a /page2 link for the paging tests.
     */
    private static final String DEFS = "{\"data\":[{\"api_name\":\"a\",\"achievement_type\":\"count\",\"target\":5,"
            + "\"bitfield_length\":0,\"title\":\"A\"},{\"api_name\":\"b\",\"achievement_type\":\"bitfield\",\"target\":2,"
            + "\"bitfield_length\":4}],\"_next_url\":\"%s\"}";
    /**
     * Progress with count 3 for a, and bits 0101 unlocked for b; %s is the next url as in DEFS.
     */
    private static final String PROGRESS = "{\"data\":[{\"api_name\":\"a\",\"count_progress\":3},"
            + "{\"api_name\":\"b\",\"bitfield_progress\":\"0101\",\"is_unlocked\":true}],\"_next_url\":\"%s\"}";

    /**
     * Maps a path without its query to {status, body}; concurrent because the accept thread reads
     * the map while tests write it.
     */
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();
    /**
     * Copy-on-write so sent can iterate while the server thread appends.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private ServerSocket socket;
    private String base;
    private Context ctx;
    private ConnectivityManager cm;
    private NetworkInfo online;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks any free port; binding to loopback keeps the server local.
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Serves one connection at a time. Once tearDown closes the socket, accept throws,
        // isClosed turns true and the loop ends.
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    serve(s);
                } catch (IOException e) {
                    // closed at the end of the test
                }
            }
        });
        // Daemon, so a thread still blocked in accept cannot keep the JVM alive.
        accept.setDaemon(true);
        accept.start();
        base = "http://127.0.0.1:" + socket.getLocalPort();
        // Every request in a test goes to this base unless the test changes the property later, as
        // initReportsEachFailure and badRepliesBecomeErrors do.
        System.setProperty("initserver.url", base);
        answer(VERIFY, 200, "{\"verify_result\":true}");
        ctx = RuntimeEnvironment.getApplication();
        cm = ctx.getSystemService(ConnectivityManager.class);
        // Kept so setOnline(true) can restore the network that setOnline(false) cleared.
        online = cm.getActiveNetworkInfo();
        // AchievementAPI keeps the first context of the process; each test has a new one.
        Field appContext = AchievementAPI.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        // Static field, so the instance argument is null.
        appContext.set(null, null);
        // Lets late results from earlier work land before the loop drops every queued message, so
        // expect sees only this test's results.
        Thread.sleep(50);
        while (AchievementAPI.pvr_PopMessage() != null) {
        }
    }

    @After
    public void tearDown() throws IOException {
        // Undoes registerNetwork, so broadcasts from later tests do not reach this test's
        // callback.
        AchievementAPI.unregisterNetwork();
        socket.close();
    }

    private void serve(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
        // The request line "METHOD target HTTP/1.1" is split on spaces. The raw JSON lists in
        // by-name queries hold quotes and brackets but no spaces, so [1] is always the whole
        // target.
        String[] line = in.readLine().split(" ");
        int length = 0;
        // Reads headers up to the blank line, keeping only Content-Length; 15 is the length of
        // "content-length:".
        for (String h; !(h = in.readLine()).isEmpty(); ) {
            if (h.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(h.substring(15).trim());
        }
        // Reads exactly that many chars. Form bodies are URL-encoded ASCII, so chars and bytes
        // agree.
        char[] body = new char[length];
        for (int n = 0; n < length; )
            n += in.read(body, n, length - n);
        requests.add(line[0] + " " + line[1] + " " + new String(body));
        // The query is cut off for the lookup, so get_all_definitions?app_id=7&... finds the
        // get_all_definitions entry. Unknown paths get 404 with a msg body.
        String[] a = answers.getOrDefault(line[1].split("\\?")[0], new String[]{"404", "{\"msg\":\"no such path\"}"});
        byte[] out = a[1].getBytes(UTF_8);
        OutputStream os = s.getOutputStream();
        // Exact Content-Length plus Connection: close lets HttpURLConnection read the whole body.
        // try-with-resources in the accept loop then closes the socket.
        os.write(("HTTP/1.1 " + a[0] + " X\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
        os.write(out);
    }

    private void answer(String path, int status, String body) {
        answers.put(path, new String[]{String.valueOf(status), body});
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 seconds, since results arrive from the HTTP worker
     * thread.
     */
    private static PvrMessage next() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            PvrMessage m = AchievementAPI.pvr_PopMessage();
            if (m != null)
                return m;
            Thread.sleep(20);
        }
        throw new AssertionError("no message came");
    }

    /**
     * Checks type first, then id, then casts; a wrong result class fails with ClassCastException.
     */
    private static <T extends PvrMessage> T expect(long id, MessageType type, Class<T> kind) throws InterruptedException {
        PvrMessage m = next();
        assertEquals(type, m.getHandleType());
        assertEquals(id, m.getId());
        return kind.cast(m);
    }

    private static AchievementError expectError(long id, MessageType type) throws InterruptedException {
        AchievementError e = expect(id, type, AchievementError.class);
        assertTrue(e.isMessage_IsError());
        return e;
    }

    /** Requests to a path that start with the given text, after waiting for at least n of them. */
    private List<String> sent(String prefix, int n) throws InterruptedException {
        // Each pass rescans all requests, every 20 ms, until n match or about 5 seconds pass. It
        // can return fewer than n, which makes a caller's size check or get(0) fail.
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 250 && found.size() < n; i++) {
            Thread.sleep(20);
            found.clear();
            for (String r : requests)
                if (r.startsWith(prefix))
                    found.add(r);
        }
        return found;
    }

    private void signIn() throws InterruptedException {
        // The receiver is registered before init; the verify result for this id must not be an
        // error.
        AchievementAPI.registerNetwork(ctx);
        long id = AchievementAPI.init("tok", "open", ctx);
        assertFalse(expect(id, MessageType.pvrMessage_Achievements_verify_access_token, PvrMessage.class).isMessage_IsError());
    }

    private void setOnline(boolean on) {
        // A null active network makes the API see no connection; the saved info brings it back.
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
    }

    private void connectivityChanged() {
        // The broadcast is delivered on the main looper, so idling it runs the receiver before
        // this returns.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String cache() {
        // The offline cache as JSON text, or "" when nothing has been stored yet.
        return ctx.getSharedPreferences("achievement", Context.MODE_PRIVATE).getString("CATCH_KEY", "");
    }

    @Test
    public void demoStartVerifiesTokenThenShowsFirstPageOfApp1() throws Exception {
        // The two startup results may arrive in either order, so they are keyed by type. The
        // asserts below expect MainActivity to use token 11111 and app id 1.
        answer("/pps/achievement/get_all_definitions", 200, String.format(DEFS, ""));
        Robolectric.buildActivity(MainActivity.class).setup();
        Map<MessageType, PvrMessage> got = new ConcurrentHashMap<>();
        for (int i = 0; i < 2; i++) {
            PvrMessage m = next();
            got.put(m.getHandleType(), m);
        }
        assertFalse(got.get(MessageType.pvrMessage_Achievements_verify_access_token).isMessage_IsError());
        AchievementDefinitionArray page = (AchievementDefinitionArray) got.get(MessageType.pvrMessage_Achievements_GetAllDefinitions);
        assertEquals(2, page.getAchilist().size());
        assertTrue(sent("POST " + VERIFY, 1).get(0).contains("access_token=11111"));
        assertEquals(1, sent("GET /pps/achievement/get_all_definitions?app_id=1&", 1).size());
    }

    @Test
    public void connectivityBroadcastReplaysCacheUntilUnregistered() throws Exception {
        signIn();
        setOnline(false);
        // An offline unlock reports an error at once; the replay below shows it was also cached.
        expectError(AchievementAPI.pvr_Achievements_Unlock("u", "tok"), MessageType.pvrMessage_Achievements_Unlock);
        setOnline(true);
        // The broadcast with the network back replays the cached unlock.
        connectivityChanged();
        assertEquals(1, sent("POST /pps/achievement/unlock", 1).size());

        // After unregistering, a second offline unlock must stay unsent: after 300 ms there is
        // still exactly one unlock POST.
        AchievementAPI.unregisterNetwork();
        setOnline(false);
        expectError(AchievementAPI.pvr_Achievements_Unlock("v", "tok"), MessageType.pvrMessage_Achievements_Unlock);
        setOnline(true);
        connectivityChanged();
        Thread.sleep(300);
        assertEquals(1, sent("POST /pps/achievement/unlock", 1).size());
    }

    @Test
    public void initSendsTokenAndOpenId() throws Exception {
        signIn();
        String body = sent("POST " + VERIFY, 1).get(0);
        // The body is the form text, so both params appear as name=value.
        assertTrue(body.contains("access_token=tok") && body.contains("open_id=open"));
    }

    @Test
    public void initReportsEachFailure() throws Exception {
        MessageType verify = MessageType.pvrMessage_Achievements_verify_access_token;
        AchievementAPI.registerNetwork(ctx);
        // A 200 reply with verify_result false still fails, with httpCode 200 and its own message.
        answer(VERIFY, 200, "{\"verify_result\":false}");
        AchievementError e = expectError(AchievementAPI.init("bad", "open", ctx), verify);
        assertEquals(200, e.getHttpCode());
        assertEquals("access_token is error", e.getMessage());

        setOnline(false);
        assertEquals("network is not available", expectError(AchievementAPI.init("t", "o", ctx), verify).getMessage());
        // This runs while still offline, so the context check comes before the network check.
        assertEquals("context is null", expectError(AchievementAPI.init("t", "o", null), verify).getMessage());

        // An empty server url makes init fail with its own message.
        System.setProperty("initserver.url", "");
        AchievementAPI.registerNetwork(ctx);
        assertEquals("Achievementurl is not available", expectError(AchievementAPI.init("t", "o", ctx), verify).getMessage());
    }

    @Test
    public void definitionsByNameListsTheNamedDefinitions() throws Exception {
        answer("/pps/achievement/get_definitions_by_name", 200, String.format(DEFS, ""));
        // Definitions by name need a context but no sign-in; the names go into the query as a raw
        // JSON list.
        long id = AchievementAPI.pvr_Achievements_GetDefinitionsByName(new String[]{"a", "b"}, ctx);
        AchievementDefinitionArray defs = expect(id, MessageType.pvrMessage_Achievements_GetDefinitionsByName, AchievementDefinitionArray.class);
        assertEquals("a", defs.getAchilist().get(0).getName());
        assertEquals(Pvr_AchievementEnum.BITFILED_TYPE, defs.getAchilist().get(1).getType());
        assertEquals(4, defs.getAchilist().get(1).getBitfieldLength());
        assertEquals(1, sent("GET /pps/achievement/get_definitions_by_name?api_names=[\"a\",\"b\"]&", 1).size());

        // An empty name list is still sent, as api_names=[], and succeeds, unlike progress by name
        // below.
        id = AchievementAPI.pvr_Achievements_GetDefinitionsByName(new String[0], ctx);
        expect(id, MessageType.pvrMessage_Achievements_GetDefinitionsByName, AchievementDefinitionArray.class);
        assertEquals(1, sent("GET /pps/achievement/get_definitions_by_name?api_names=[]&", 1).size());
    }

    @Test
    public void progressByNameGivesTheUsersProgress() throws Exception {
        signIn();
        answer("/pps/achievement/get_progress_by_name", 200, String.format(PROGRESS, ""));
        long id = AchievementAPI.pvr_Achievements_GetProgressByName(new String[]{"a", "b"}, "tok");
        AchievementProgressArray p = expect(id, MessageType.pvrMessage_Achievements_GetProgressByName, AchievementProgressArray.class);
        assertEquals(3, p.getAchilist().get(0).getCount_progress());
        assertEquals("0101", p.getAchilist().get(1).getBitfield_progress());
        assertTrue(p.getAchilist().get(1).isUnlocked());
        assertEquals(1, sent("GET /pps/achievement/get_progress_by_name?api_names=[\"a\",\"b\"]&access_token=tok", 1).size());

        id = AchievementAPI.pvr_Achievements_GetProgressByName(new String[0], "tok");
        // Empty names for progress are refused with PARAM_INVALIDE.
        assertEquals(AchievementAPI.PARAM_INVALIDE, expectError(id, MessageType.pvrMessage_Achievements_GetProgressByName).getCode());
    }

    @Test
    public void addCountReportsTheUnlock() throws Exception {
        signIn();
        // just_unlocked and api_name in the reply fill the AchievementUpdate.
        answer("/pps/achievement/add_count", 200, "{\"just_unlocked\":true,\"api_name\":\"a\"}");
        long id = AchievementAPI.pvr_Achievements_AddCount("a", 3, "tok");
        AchievementUpdate u = expect(id, MessageType.pvrMessage_Achievements_AddCount, AchievementUpdate.class);
        assertTrue(u.isJustUnlocked());
        assertEquals("a", u.getName());
        String body = sent("POST /pps/achievement/add_count", 1).get(0);
        assertTrue(body.contains("count=3") && body.contains("api_name=a") && body.contains("access_token=tok"));
    }

    @Test
    public void addFieldsReportsTheUnlock() throws Exception {
        signIn();
        answer("/pps/achievement/add_fields", 200, "{\"just_unlocked\":false,\"api_name\":\"b\"}");
        long id = AchievementAPI.pvr_Achievements_AddFields("b", "0110", "tok");
        AchievementUpdate u = expect(id, MessageType.pvrMessage_Achievements_AddFields, AchievementUpdate.class);
        assertFalse(u.isJustUnlocked());
        assertEquals("b", u.getName());
        assertTrue(sent("POST /pps/achievement/add_fields", 1).get(0).contains("fields=0110"));
    }

    @Test
    public void allDefinitionsFollowTheNextUrl() throws Exception {
        answer("/pps/achievement/get_all_definitions", 200, String.format(DEFS, base + "/page2"));
        answer("/page2", 200, String.format(DEFS, ""));
        // The app id " 7 " is sent trimmed as app_id=7.
        long id = AchievementAPI.pvr_Achievements_GetAllDefinitions(" 7 ", ctx);
        AchievementDefinitionArray first = expect(id, MessageType.pvrMessage_Achievements_GetAllDefinitions, AchievementDefinitionArray.class);
        assertTrue(first.isHasNextPage());
        assertEquals("A", first.getAchilist().get(0).getTitle());
        assertEquals(1, sent("GET /pps/achievement/get_all_definitions?app_id=7&", 1).size());

        // The next page by url reuses the GetAllDefinitions type; its empty _next_url ends paging.
        id = AchievementAPI.pvr_Achievements_GetAllDefinitionsByUrl(first.getNextUrl(), ctx);
        AchievementDefinitionArray last = expect(id, MessageType.pvrMessage_Achievements_GetAllDefinitions, AchievementDefinitionArray.class);
        assertFalse(last.isHasNextPage());
        assertEquals(2, last.getAchilist().size());
    }

    @Test
    public void allProgressFollowsTheNextUrl() throws Exception {
        signIn();
        answer("/pps/achievement/get_all_progress", 200, String.format(PROGRESS, base + "/page2"));
        answer("/page2", 200, String.format(PROGRESS, ""));
        long id = AchievementAPI.pvr_Achievements_GetAllProgress("tok");
        AchievementProgressArray first = expect(id, MessageType.pvrMessage_Achievements_GetAllProgress, AchievementProgressArray.class);
        assertTrue(first.isHasNextPage());
        assertEquals("a", first.getAchilist().get(0).getName());
        assertEquals(1, sent("GET /pps/achievement/get_all_progress?access_token=tok", 1).size());

        id = AchievementAPI.pvr_Achievements_GetAllProgressByUrl(first.getNextUrl());
        AchievementProgressArray last = expect(id, MessageType.pvrMessage_Achievements_GetAllProgress, AchievementProgressArray.class);
        assertFalse(last.isHasNextPage());
        assertEquals(2, last.getAchilist().size());
    }

    @Test
    public void unlockReportsTheUnlock() throws Exception {
        signIn();
        answer("/pps/achievement/unlock", 200, "{\"just_unlocked\":true,\"api_name\":\"u\"}");
        long id = AchievementAPI.pvr_Achievements_Unlock("u", "tok");
        assertEquals("u", expect(id, MessageType.pvrMessage_Achievements_Unlock, AchievementUpdate.class).getName());
        assertTrue(sent("POST /pps/achievement/unlock", 1).get(0).contains("api_name=u"));
    }

    @Test
    public void popMessageGivesOldestFirstThenNull() throws Exception {
        // With a null context, init fails without a request yet still queues an error under the
        // returned id. The sleeps keep the two results in call order.
        long first = AchievementAPI.init("t", "o", null);
        Thread.sleep(100);
        long second = AchievementAPI.pvr_Achievements_GetDefinitionsByName(new String[]{"a"}, null);
        Thread.sleep(100);
        assertEquals(first, AchievementAPI.pvr_PopMessage().getId());
        assertEquals(second, AchievementAPI.pvr_PopMessage().getId());
        assertNull(AchievementAPI.pvr_PopMessage());

        // Twenty quick calls must pop in the order they were made.
        long[] burst = new long[20];
        for (int i = 0; i < burst.length; i++)
            burst[i] = AchievementAPI.init("t", "o", null);
        for (long id : burst)
            assertEquals(id, next().getId());
    }

    @Test
    public void offlineCallsAreCachedMergedAndReplayedByAVerifiedInit() throws Exception {
        AchievementAPI.registerNetwork(ctx);
        setOnline(false);
        // Init fails offline; the calls that follow while offline are cached, as the checks below
        // show.
        expectError(AchievementAPI.init("tok", "open", ctx), MessageType.pvrMessage_Achievements_verify_access_token);
        AchievementAPI.pvr_Achievements_AddCount("a", 3, "tok");
        AchievementAPI.pvr_Achievements_AddCount("a", 2, "tok");
        AchievementAPI.pvr_Achievements_AddFields("b", "1000", "tok");
        AchievementAPI.pvr_Achievements_AddFields("b", "0010", "tok");
        AchievementAPI.pvr_Achievements_Unlock("u", "tok");
        AchievementAPI.pvr_Achievements_Unlock("u", "tok");
        // "1x" is not a bit string, so this call is refused with "fields is error" and not cached.
        long refused = AchievementAPI.pvr_Achievements_AddFields("b", "1x", "tok");
        // Seven calls give seven errors; only the refused one's text is checked.
        for (int i = 0; i < 7; i++) {
            AchievementError e = (AchievementError) next();
            if (e.getId() == refused)
                assertEquals("fields is error", e.getMessage());
        }
        JSONArray cached = new JSONArray(cache());
        // Repeats merge per kind and name. Counts add, 3+2=5; fields are ORed, 1000 with 0010
        // gives 1010; the two unlocks become one entry. That leaves three.
        assertEquals(3, cached.length());
        assertEquals(5, cached.getJSONObject(0).getLong("count"));
        assertEquals("1010", cached.getJSONObject(1).getString("fields"));

        setOnline(true);
        answer("/pps/achievement/add_count", 200, "{}");
        answer("/pps/achievement/add_fields", 200, "{}");
        answer("/pps/achievement/unlock", 200, "{}");
        // A verified init with the network back replays each cached entry with its merged values.
        signIn();
        assertTrue(sent("POST /pps/achievement/add_count", 1).get(0).contains("count=5"));
        assertTrue(sent("POST /pps/achievement/add_fields", 1).get(0).contains("fields=1010"));
        assertTrue(sent("POST /pps/achievement/unlock", 1).get(0).contains("access_token=tok"));
        // Entries leave the cache as their replays succeed; this waits up to about 1 second for
        // "[]".
        for (int i = 0; i < 50 && !cache().equals("[]"); i++)
            Thread.sleep(20);
        assertEquals("[]", cache());
        // No log line under the AchievementAPI tag may contain the token as a whole word.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AchievementAPI"))
            assertFalse(item.msg, item.msg.matches("(?s).*\\btok\\b.*"));
    }

    @Test
    public void badRepliesBecomeErrors() throws Exception {
        signIn();
        // A 200 reply without the expected keys becomes an error with httpCode 10000.
        answer("/pps/achievement/get_all_progress", 200, "{\"items\":[]}");
        AchievementError e = expectError(AchievementAPI.pvr_Achievements_GetAllProgress("tok"), MessageType.pvrMessage_Achievements_GetAllProgress);
        assertEquals(10000, e.getHttpCode());
        answer("/pps/achievement/add_count", 200, "{}");
        e = expectError(AchievementAPI.pvr_Achievements_AddCount("a", 1, "tok"), MessageType.pvrMessage_Achievements_AddCount);
        assertEquals(10000, e.getHttpCode());
        answer("/pps/achievement/unlock", 200, "{\"api_name\":\"x\"}");
        e = expectError(AchievementAPI.pvr_Achievements_Unlock("x", "tok"), MessageType.pvrMessage_Achievements_Unlock);
        assertEquals(10000, e.getHttpCode());
        // A verify_result that is not a boolean also gives 10000.
        answer(VERIFY, 200, "{\"verify_result\":\"maybe\"}");
        e = expectError(AchievementAPI.init("tok", "open", ctx), MessageType.pvrMessage_Achievements_verify_access_token);
        assertEquals(10000, e.getHttpCode());

        // A non-2xx status passes through as httpCode, with the body's msg as the message.
        answer("/pps/achievement/unlock", 404, "{\"msg\":\"unknown api_name\"}");
        e = expectError(AchievementAPI.pvr_Achievements_Unlock("x", "tok"), MessageType.pvrMessage_Achievements_Unlock);
        assertEquals(404, e.getHttpCode());
        assertEquals("unknown api_name", e.getMessage());

        // A port bound and then closed refuses connections, so the request throws and HttpUtils
        // reports httpCode -1.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("initserver.url", "http://127.0.0.1:" + closed.getLocalPort());
        AchievementAPI.registerNetwork(ctx);
        e = expectError(AchievementAPI.pvr_Achievements_Unlock("x", "tok"), MessageType.pvrMessage_Achievements_Unlock);
        assertEquals(-1, e.getHttpCode());
    }
}

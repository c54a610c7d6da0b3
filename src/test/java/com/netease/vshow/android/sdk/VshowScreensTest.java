package com.netease.vshow.android.sdk;

import static com.netease.huatian.server.LiveShowServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.SearchActivity;
import com.netease.vshow.android.sdk.activity.VshowMainActivity;
import com.netease.vshow.android.sdk.http.ApiResponseListener;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The live-show screens against a local server: the main screen's anchor grid, a room entered
 * from it over the room socket, and search.
 */
@RunWith(RobolectricTestRunner.class)
public class VshowScreensTest {

    private static final String ANCHOR = "{\"userId\":1001,\"ownerId\":1001,\"roomId\":8001,\"nick\":\"Lily\","
            + "\"location\":\"Hangzhou\",\"live\":true,\"duration\":\"10\",\"crowd\":12,\"cover\":\"\","
            + "\"anchorType\":1,\"badge\":\"\",\"sex\":0,\"level\":3,\"avatar\":\"\",\"userNum\":5001,\"roomType\":0}";

    private HttpServer server;
    private ServerSocket roomServer;
    private final Map<String, String> responses = new HashMap<String, String>();
    private final AtomicReference<String> enterMessage = new AtomicReference<String>();

    @Before
    public void startServers() throws Exception {
        roomServer = new ServerSocket(0, 10, InetAddress.getByName("localhost"));
        responses.put("/spe-data/api/index/sdk-typelist.htm", "[{\"typeId\":\"1\",\"name\":\"Singing\"}]");
        responses.put("/spe-data/api/index/sdk-anchorlist.htm", "[" + ANCHOR + "]");
        responses.put("/spe-data/api/search.htm", "[" + ANCHOR + "]");
        responses.put("/api/accessToken", "{\"userId\":\"900\",\"token\":\"tk\"}");
        responses.put("/spe-data/api/room/server.htm",
                "{\"data\":{\"domain\":\"localhost\",\"port\":" + roomServer.getLocalPort() + "}}");
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String body = responses.get(exchange.getRequestURI().getPath());
                byte[] bytes = (body == null ? "{}" : body).getBytes("UTF-8");
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        AppConfig.setServer("http://localhost:" + server.getAddress().getPort());
        Thread room = new Thread(new Runnable() {
            @Override
            public void run() {
                serveRoom();
            }
        });
        room.setDaemon(true);
        room.start();
    }

    /** Answers the enter message of one connection with the room's info. */
    private void serveRoom() {
        try {
            Socket socket = roomServer.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            enterMessage.set(in.readLine());
            String roomInfo = "{\"respType\":\"roomInfo\",\"code\":200,\"respBody\":{"
                    + "\"room\":{\"roomId\":8001,\"name\":\"Lily's room\",\"liveId\":77},"
                    + "\"user\":{\"userId\":\"900\",\"nick\":\"guest\",\"type\":-1},"
                    + "\"anchor\":{\"userId\":\"1001\",\"nick\":\"Lily\",\"anchorLevel\":3,\"avatar\":\"\"},"
                    + "\"guardPrince\":\"\",\"roomNum\":12,\"anchorLevelConfig\":{}}}\n";
            OutputStream out = socket.getOutputStream();
            out.write(roomInfo.getBytes("UTF-8"));
            out.flush();
            in.readLine();
            socket.close();
        } catch (Exception e) {
            // the test ended and closed the server
        }
    }

    @After
    public void stopServers() throws Exception {
        server.stop(0);
        roomServer.close();
    }

    @Test
    public void mainScreenShowsAnchorsAndOpensTheirRoom() throws Exception {
        ActivityController<VshowMainActivity> controller = Robolectric.buildActivity(VshowMainActivity.class).setup();
        final VshowMainActivity main = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = findGrid(main.getWindow().getDecorView());
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        GridView grid = findGrid(main.getWindow().getDecorView());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertTrue(textOf(cell).contains("Lily"));

        grid.performItemClick(cell, 0, 0);
        Intent roomIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), roomIntent.getComponent().getClassName());
        assertEquals(8001, roomIntent.getIntExtra("roomId", -1));

        // The room is built without a layout pass, so its pager makes no page fragments and the
        // room is entered by hand, as the repeat-login dialog does.
        final LiveActivity live = Robolectric.buildActivity(LiveActivity.class, roomIntent).create().start().resume().get();
        live.enterRoom();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) live.findViewById(R.id.live_anchor_name);
                return name.getText().toString().contains("Lily");
            }
        });
        assertTrue(enterMessage.get().contains("\"roomId\":8001"));
        assertEquals("Lily", live.getAnchor().getNick());
    }

    @Test
    public void searchShowsServerResults() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = (EditText) search.findViewById(R.id.search_edit_view);
        edit.setText("Lily");
        search.submitQuery("Lily");
        final ListView results = (ListView) search.findViewById(R.id.search_query_list_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter().getCount() > 0;
            }
        });
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(textOf(results.getAdapter().getView(0, null, results)).contains("Lily"));
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    @Test
    public void failedRequestsReachOnFailure() throws Exception {
        responses.put("/spe-data/api/banner.htm", "not json");
        final int[] codes = {-1, -1};
        HttpClient.get(AppConfig.baseUrl + "/spe-data/api/missing.htm", null, new JsonResponseHandler() {
            @Override
            public void onSuccess(String url, int statusCode, Header[] headers, JSONObject response) {
            }

            @Override
            public void onFailure(String url, int statusCode, Header[] headers, Throwable t, String body) {
                codes[0] = statusCode;
            }
        });
        HttpClient.get(AppConfig.baseUrl + "/spe-data/api/banner.htm", null, new ApiResponseListener() {
            @Override
            public void onSuccess(String url, int statusCode, Header[] headers, JSONArray response) {
            }

            @Override
            public void onFailure(String url, int statusCode, Header[] headers, Throwable t, String body) {
                codes[1] = statusCode;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return codes[0] != -1 && codes[1] != -1;
            }
        });
        assertEquals(404, codes[0]);
        assertEquals(200, codes[1]);
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView && view.getId() == R.id.main_anchor_grid_view) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView grid = findGrid(group.getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    private static String textOf(View view) {
        assertNotNull(view);
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(textOf(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}

// Stand-in for the SDK's log host (GLOG_LOG_HOST): POST /report/ge/app takes a JSON array of
// analytics/error records and keeps each record; it answers 200, 400 for a body that is no JSON
// array, or the status a test asked for with failNext.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class LogEndpoints {
    private final List<JSONObject> records = new CopyOnWriteArrayList<>();
    private final AtomicInteger requests = new AtomicInteger();
    private int failCount;
    private int failStatus;

    public LogEndpoints(StubServer server) {
        server.route("/report/ge/app", this::report);
    }

    /** The records accepted so far, in arrival order. */
    public List<JSONObject> records() {
        return new ArrayList<>(records);
    }

    /** How many POSTs arrived, failed ones included. */
    public int requests() {
        return requests.get();
    }

    /** The next count POSTs are answered with status and their records are not kept. */
    public synchronized void failNext(int count, int status) {
        failCount = count;
        failStatus = status;
    }

    private synchronized int nextFailure() {
        return failCount-- > 0 ? failStatus : 0;
    }

    private void report(HttpExchange exchange) throws IOException {
        String body = StubServer.body(exchange);
        requests.incrementAndGet();
        int failure = nextFailure();
        if (failure != 0) {
            StubServer.reply(exchange, failure, "text/plain", "failure asked by the test");
            return;
        }
        List<JSONObject> received = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++) {
                received.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            StubServer.reply(exchange, 400, "text/plain", "not a JSON array of records: " + e.getMessage());
            return;
        }
        records.addAll(received);
        StubServer.reply(exchange, 200, "application/json", "{\"code\":0}");
    }
}

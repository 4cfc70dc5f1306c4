/*
 * Calls APIServer directly against the local backend server and checks the reply rules the screens
 * depend on: an added department shows in the department list, complaint pages skip as many rows
 * as the offset asks, a refusal still arrives through onSuccess with type "error", and a stopped
 * server reaches onFailure. The call helper clears the two result fields, hands one listener to
 * the request and blocks until either field is set, so calls must be made one after another.
 */
package com.brinodex.mymandirmyseva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.function.Consumer;

/** APIServer against the running backend stand-in: the rules the screens rest on. */
public class APIServerTest extends BackendTestSupport {

    /**
     * Written by the listener built in call and read by the tests; one call at a time uses them.
     */
    private JSONObject reply;
    private String failure;

    /** Makes one call and waits for its answer on the main thread. */
    private JSONObject call(Consumer<APIResponse> request) {
        // Cleared first so the wait below ends only on this call's own answer and not a leftover
        // from the last one.
        reply = null;
        failure = null;
        request.accept(new APIResponse() {
            @Override
            public void onSuccess(JSONObject result) {
                reply = result;
            }

            @Override
            public void onFailure(String error) {
                failure = error;
            }
        });
        // Returns null when the failure callback fired, so a test checks the failure field in that
        // case.
        waitUntil(() -> reply != null || failure != null);
        return reply;
    }

    @Test
    public void addedDepartmentIsListedAndPagesFollowTheOffset() throws Exception {
        APIServer api = new APIServer(context);
        assertEquals("success", call(r -> api.addDepartment(r, "Garden", "T1", "U1")).getString("type"));
        JSONArray departments = call(r -> api.departmentList(r, "T1")).getJSONArray("data");
        assertTrue(departments.toString().contains("\"Garden\""));

        // The last argument is the row offset: with N rows at offset 0, offset 1 gives N-1 rows
        // starting at the old second row, e.g. 3 rows become 2.
        JSONArray all = call(r -> api.complaintListAdmin(r, "T1", "1", "0")).getJSONArray("data");
        JSONArray rest = call(r -> api.complaintListAdmin(r, "T1", "1", "1")).getJSONArray("data");
        assertEquals(all.length() - 1, rest.length());
        assertEquals(all.getJSONObject(1).getString("uniqid"), rest.getJSONObject(0).getString("uniqid"));
        // An offset equal to the full row count lies past the end and must give an empty page.
        String end = String.valueOf(all.length());
        assertEquals(0, call(r -> api.complaintListAdmin(r, "T1", "1", end)).getJSONArray("data").length());
    }

    @Test
    public void refusalReachesOnSuccessAndADeadServerOnFailure() throws Exception {
        APIServer api = new APIServer(context);
        JSONObject refused = call(r -> api.verifyMobile(r, "1234567890"));
        assertEquals("error", refused.getString("type"));
        assertTrue(refused.getString("message").length() > 0);

        // With the server stopped the reply stays null and only the failure message is set.
        server.stop();
        assertEquals(null, call(r -> api.departmentList(r, "T1")));
        assertNotNull(failure);
        // Restarted on the port of base_url so later tests find the backend where the app's
        // requests go.
        server = backend.BackendServer.start(android.net.Uri.parse(context.getString(R.string.base_url)).getPort());
    }
}

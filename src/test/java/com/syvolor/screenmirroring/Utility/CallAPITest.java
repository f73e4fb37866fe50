/*
 * Checks CallAPI.callGet against a local AppListServer: a 200 reply reaches onSuccess with its
 * body, a missing list gives onFailure with 404, and no server at all gives onFailure with -1. The
 * get helper records each callback as one line, in call order.
 */
package com.syvolor.screenmirroring.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appserver.AppListServer;

import com.syvolor.screenmirroring.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallAPITest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static List<String> get(String path) {
        List<String> results = new ArrayList<>();
        // get(0) is read right after this returns, so the test relies on the callback having run
        // by then; otherwise the list is empty and get(0) throws.
        CallAPI.callGet("", path, false, new CallAPI.ResultCallBack() {
            public void onCancelled() {
                results.add("cancelled");
            }

            public void onSuccess(int code, String body) {
                results.add("success " + code + " " + body);
            }

            public void onFailure(int code, String body) {
                results.add("failure " + code);
            }
        });
        return results;
    }

    @Test
    public void successOnlyOnTwoHundredsAndFailureOnErrorsAndNoServer() throws Exception {
        AppListServer server = TestSupport.startServer(folder.getRoot().toPath());
        assertTrue(get("exit_12/12").get(0).startsWith("success 200 {"));
        assertEquals("failure 404", get("no_such_list/12").get(0));
        // Once stopped, the same URL no longer answers, giving code -1.
        server.stop();
        assertEquals("failure -1", get("main_12/12").get(0));
    }
}

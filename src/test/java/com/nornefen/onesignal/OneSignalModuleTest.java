/*
 * Tests OneSignalModule's JS-facing methods, collecting each callback answer in a list. The tests
 * check the fields of init's answer, and that a notice-click listener registered before init
 * answers error and gets no tap. They also check that after init a tapped notification arrives as
 * its JSON text and getUserId yields a non-null id. The app proxy's start-up log entry is checked
 * as well.
 */
package com.nornefen.onesignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;
import com.onesignal.OneSignal;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneSignalModuleTest {
    private final OneSignalModule module = new OneSignalModule();
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test wires the module to the Robolectric application before calling it, as the host
        // would.
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
    }

    private void init() {
        JSONObject options = new JSONObject();
        options.put("appid", "app-1");
        options.put("eid", "user@example.com");
        // JUnit makes a new instance for each test, so answers starts empty and init's answer is
        // always at index 0.
        module.init(options, answers::add);
    }

    @Test
    public void initAnswersWithGivenValues() {
        init();
        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals("success", answer.getString("status"));
        assertEquals("app-1", answer.getString("appid"));
        assertEquals("user@example.com", answer.getString("externalUserId"));
    }

    @Test
    public void noticeClickNeedsInitThenDeliversTappedNotification() throws Exception {
        module.addListenerNoticeClick(answers::add);
        // remove(0) takes out the error answer, so the size check below sees only what the tap
        // might add.
        assertEquals("error", ((JSONObject) answers.remove(0)).getString("status"));
        OneSignal.tapNotification(new org.json.JSONObject("{\"id\":\"n1\"}"));
        // Zero answers means the listener registered before init never received the tap.
        assertEquals(0, answers.size());

        init();
        // Clearing drops init's answer, so the tapped notification lands at index 0.
        answers.clear();
        module.addListenerNoticeClick(answers::add);
        OneSignal.tapNotification(new org.json.JSONObject("{\"id\":\"n2\"}"));
        // The notification is delivered as its JSON string, not as an object.
        assertEquals("{\"id\":\"n2\"}", answers.get(0));
    }

    @Test
    public void getUserIdAfterInitGivesRegisteredId() {
        init();
        module.getUserId(answers::add);
        // Index 1, because index 0 holds init's answer.
        assertNotNull(answers.get(1));
    }

    @Test
    public void appProxyLogsOnCreate() {
        new OneSignalModuleAppProxy().onCreate(RuntimeEnvironment.getApplication());
        assertEquals("on created", ShadowLog.getLogsForTag("初始化").get(0).msg);
    }
}

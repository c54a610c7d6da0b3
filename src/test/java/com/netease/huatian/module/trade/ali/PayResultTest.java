/*
 * Parses three inputs: a written string whose braces hold status 9000 and the result text, the
 * string PayTask.pay returns in the test environment (status 6001), and null, which gives a null
 * status.
 */
package com.netease.huatian.module.trade.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Alipay's result string splits into the status the pay flow checks and the result text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayResultTest {

    @Test
    public void splitsStatusAndResult() {
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("partner=\"1\"&success=\"true\"", paid.getResultInfo());

        PayResult unpaid = new PayResult(new PayTask(null).pay("order", true));
        assertEquals("6001", unpaid.getResultStatus());

        assertNull(new PayResult(null).getResultStatus());
    }
}

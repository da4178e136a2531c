package com.weltetor.core.sdk;

import static org.junit.Assert.assertEquals;

import com.weltetor.HostTest;
import com.weltetor.sdk.common.utils.SdkSPUtils;

import org.junit.Test;

public class SdkTest extends HostTest {

    @Test
    public void initStoresTheAppAndAnswersInitSuccess() throws Exception {
        init();
        assertEquals("app1", SdkSPUtils.getSdkAppId());
        assertEquals("oaid1", SdkSPUtils.getOAID());
    }
}

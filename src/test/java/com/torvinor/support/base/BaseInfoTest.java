package com.torvinor.support.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class BaseInfoTest {

    @Test
    public void getStringReadsTheAssetTableAndFallsBackToTheKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseInfo info = BaseInfo.Companion.getInstance();
        info.init(app);
        assertEquals("人脸验证失败，请重试", info.getString("real_people_verify_fail"));
        assertEquals("no_such_key", info.getString("no_such_key"));
    }
}

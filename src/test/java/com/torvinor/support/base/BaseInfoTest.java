package com.torvinor.support.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BaseInfoTest {

    private static final String TABLE = "sdk/s/zh-cn.json";

    @Test
    public void getStringReadsTheAssetTableAndFallsBackToTheKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric 4.18 reads no assets folder from test_config.properties; it does read an
        // apk-shaped zip, so the table is handed over as one.
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/" + TABLE));
            Files.copy(Paths.get("src/main/assets", TABLE), out);
            out.closeEntry();
        }
        app.getAssets().addAssetPath(zip.getPath());

        BaseInfo info = BaseInfo.Companion.getInstance();
        info.init(app);
        assertEquals("认证失败，请重试", info.getString("real_people_verify_fail"));
        assertEquals("no_such_key", info.getString("no_such_key"));
    }
}

/*
 * Tests DBManager's account store on a Robolectric activity registered with MDKConfig. Accounts go
 * in through saveOrUpdate. A raw query through DbUtils, on the same database name and version,
 * shows which columns are stored as AESUtils cipher text. getFirst returns the plain values, a
 * repeated login name updates its row instead of adding one, and deleteById removes it.
 */
package com.landaRen.sdk.platform.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.support.db.DbUtils;
import com.torvinor.support.base.utils.AESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void storesAccountsWithTheirPrivateFieldsEncrypted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is registered before getInstance, and it is also the context that the raw
        // query and the expected cipher text below use.
        MDKConfig.getInstance().setActivity(activity);
        DBManager db = DBManager.getInstance();

        Account account = new Account();
        account.setLoginAccount("13800001111");
        account.setType(Account.TYPE_PHONE);
        account.setUid("1001");
        account.setMobile("138****1111");
        account.setToken("token-1");
        account.setLoginTime(1000);
        // Marks the account as new so the flag can be read and cleared below.
        account.setNewAccount();
        assertEquals("token-1", db.saveOrUpdate(account).getToken());

        // The table holds the cipher text of the marked fields, the login name in plain.
        try (Cursor row = DbUtils.create(activity, "mihoyo_account", 5, null)
                .execQuery("select login_account, mobile, token from mihoyoSdkAccount")) {
            assertTrue(row.moveToFirst());
            assertEquals("13800001111", row.getString(0));
            assertEquals(AESUtils.encrypt(activity, "138****1111"), row.getString(1));
            assertEquals(AESUtils.encrypt(activity, "token-1"), row.getString(2));
        }

        Account read = db.getFirst();
        assertEquals("1001", read.getUid());
        assertEquals("138****1111", read.getMobile());
        assertEquals("token-1", read.getToken());
        // Reading the new-account flag with clearing removes it from the stored row.
        assertTrue(read.isNewAccount(true));
        // Reading with false leaves the flag alone, so this false shows that the earlier clearing
        // reached the stored row.
        assertFalse(db.getFirst().isNewAccount(false));

        // A new login of the same name updates its row.
        Account again = new Account();
        again.setLoginAccount("13800001111");
        again.setType(Account.TYPE_PHONE);
        again.setUid("1001");
        again.setToken("token-2");
        again.setLoginTime(2000);
        // The login name is the same, so this overwrites the row: one account remains and it holds
        // the new token.
        db.saveOrUpdate(again);
        assertEquals(1, db.getAllByLoginTime().size());
        assertEquals("token-2", db.getFirst().getToken());

        db.deleteById(db.getFirst().getId());
        assertTrue(db.getAllByLoginTime().isEmpty());
    }
}

/*
 * Keeps the SDK's saved login accounts in a local SQLite database opened through DbUtils, storing
 * each Account in field-encrypted form and handing decrypted copies back to callers. One lazily
 * built instance opens the database at version 5 when first requested, but only if MDKConfig
 * already holds an activity; otherwise the queries return null and nothing is written. A schema
 * version change runs updateTable, which adds missing columns and raises a preference flag. init
 * must then be called so that checkAesSecret encrypts the old plain rows once and clears that
 * flag. Encryption and decryption failures are reported to Kibana through MDKTools.
 */
package com.landaRen.sdk.platform.common.utils;

import android.database.Cursor;

import com.torvinor.support.base.utils.ClassFieldAESUtils;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.support.db.DbException;
import com.landaRen.support.db.DbUtils;
import com.landaRen.support.db.sqlite.Selector;
import com.landaRen.support.db.sqlite.WhereBuilder;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作
 */

public class DBManager {

    /**
     * Stays null when no activity was available at construction; every method that uses it checks
     * it first through checkNotNull.
     */
    private DbUtils mDBUtils;
    private static final String KIBANA_MDK_DB_ERROR = "kibana_mdk_db_error";

    /**
     * The holder class delays construction until the first call, so MDKConfig must have its
     * activity set before then; a null activity at that moment leaves the database unopened for as
     * long as this instance lives.
     */
    public static DBManager getInstance() {
        return Inner.INSTANCE;
    }

    private DBManager() {
        if (MDKConfig.getInstance().getActivity() != null) {
            // A version difference in either direction runs the column check for Account, using
            // the DbUtils passed to the callback rather than the field.
            mDBUtils = DbUtils.create(MDKConfig.getInstance().getActivity(), "mihoyo_account", 5, (dbUtils, oldVersion, newVersion) -> {
                if (newVersion != oldVersion) {
                    updateTable(dbUtils, Account.class);
                }
            });
        }
    }

    /**
     * Call after getInstance so that rows left unencrypted by a schema upgrade are converted; it
     * does nothing unless updateTable raised the upgrade flag.
     */
    public void init() {
        checkAesSecret();
    }

    private static class Inner {
        private static final DBManager INSTANCE = new DBManager();
    }

    /**
     * 保存账号
     */
    public Account saveOrUpdate(Account account) {
        if (account == null) return null;
        // encrypt marks the caller's Account as aes before encrypting, so the argument is changed
        // even when the save fails.
        Account aesAccount = encrypt(account);
        if (aesAccount == null) {
            Map<String, Object> param = new HashMap<>();
            param.put(KIBANA_MDK_DB_ERROR, "saveOrUpdate error");
            MDKTools.kibanaReport(param);
            return null;
        }
        // Without a database the encrypted copy is not stored, but it is still decrypted and
        // returned, so callers get an Account back either way.
        if (checkNotNull()) {
            // login_account is not an encrypted field, so the row is found by the plain name.
            Account old = (Account) mDBUtils.findFirst(Selector.from(Account.class).where("login_account", "=", aesAccount.getLoginAccount()));
            // Reusing the old id makes saveOrUpdate update that row instead of inserting a
            // duplicate, and the new ext is merged into the stored one through addExt before it is
            // written back.
            if (old != null) {
                aesAccount.setId(old.getId());
                old.addExt(aesAccount.getExt());
                aesAccount.setExt(old.getExt());
            }
            mDBUtils.saveOrUpdate(aesAccount);
        }
        // Null here means decryption failed.
        return decrypt(aesAccount);
    }

    /**
     * 保存或更新 TapTap的账号
     */
    public Account saveTapTapAccount(Account account) {
        if (account == null) return null;
        Account aesAccount = encrypt(account);
        if (aesAccount == null) {
            Map<String, Object> param = new HashMap<>();
            param.put(KIBANA_MDK_DB_ERROR, "saveTapTapAccount error");
            MDKTools.kibanaReport(param);
            return null;
        }
        if (checkNotNull()) {
            // Matches on the TapTap type rather than the login name, so a new TapTap account takes
            // over the id of the first stored TapTap row and overwrites it.
            Account old = (Account) mDBUtils.findFirst(Selector.from(Account.class).where("type", "=", Account.TYPE_TAPTAP));
            if (old != null) {
                aesAccount.setId(old.getId());
                old.addExt(aesAccount.getExt());
                aesAccount.setExt(old.getExt());
            }
            mDBUtils.saveOrUpdate(aesAccount);
        }
        return decrypt(aesAccount);
    }

    /**
     * 保存游客账号
     */
    public Account saveGuestAccount(Account account) {
        Account aesAccount = encrypt(account);

        if (aesAccount == null) {
            Map<String, Object> param = new HashMap<>();
            param.put(KIBANA_MDK_DB_ERROR, "saveGuestAccount error");
            MDKTools.kibanaReport(param);
            return null;
        }
        if (checkNotNull()) {
            // As with TapTap, the match is on the guest type, so each new guest account reuses the
            // id of the first stored guest row.
            Account old = (Account) mDBUtils.findFirst(Selector.from(Account.class).where("type", "=", Account.TYPE_GUEST));
            if (old != null) {
                aesAccount.setId(old.getId());
                old.addExt(aesAccount.getExt());
                aesAccount.setExt(old.getExt());
            }
            mDBUtils.saveOrUpdate(aesAccount);
        }

        return decrypt(aesAccount);
    }


    /**
     * 登陆时更新账号扩展字段
     */
    public void updataExtByUsername(String username, String ext) {
        if (checkNotNull()) {
            try {
                // The given ext replaces the stored value outright instead of being merged. When
                // no row has this login_account, old is null, and the exception that follows is
                // caught and reported like any other failure.
                Account old = (Account) mDBUtils.findFirst(Selector.from(Account.class)
                        .where("login_account", "=", username));
                old.setExt(ext);
                mDBUtils.saveOrUpdate(old);
            } catch (Exception e) {
                Map<String, Object> param = new HashMap<>();
                param.put(KIBANA_MDK_DB_ERROR, "updateExByUsername error ," + e.getMessage());
                MDKTools.kibanaReport(param);
            }
        }
    }


    /**
     * 根据登录顺序倒排获得第一位
     */
    public Account getFirst() {
        if (checkNotNull()) {
            // The true flag gives the reverse order the javadoc describes, so findFirst returns
            // the most recent login of any type, TapTap included.
            Account account = (Account) mDBUtils.findFirst(Selector.from(Account.class).orderBy("login_time", true));
            return decrypt(account);
        }
        return null;
    }

    /**
     * 获取除了 TapTap以外的最后一次登录账号
     *
     * @return 账号信息
     */
    public Account getFirstNotTapTap() {
        if (checkNotNull()) {
            // <> leaves out only TapTap rows; guest and all other types stay in.
            Account account = (Account) mDBUtils.findFirst(
                    Selector.from(Account.class)
                            .where("type", "<>", Account.TYPE_TAPTAP)
                            .orderBy("login_time", true));
            return decrypt(account);
        }
        return null;
    }

    /**
     * 根据登录顺序倒排，获取对应登录类型的的账号
     *
     * @param type 登录类型
     * @return 账号
     */
    public Account getFirstByType(int type) {
        if (checkNotNull()) {
            Account account = (Account) mDBUtils.findFirst(Selector.from(Account.class)
                    .where("type", "=", type)
                    .orderBy("login_time", true));
            return decrypt(account);
        }
        return null;
    }

    /**
     * 删除游客账号
     */
    public void deleteGuest() {

        if (checkNotNull()) {
            // Removes every guest row, not just the latest one.
            mDBUtils.delete(Account.class, WhereBuilder.b("type", "=", Account.TYPE_GUEST));
        }
    }

    /**
     * 根据数据库 id 的删除
     *
     * @param id 数据库ID
     */
    public void deleteById(int id) {
        if (checkNotNull()) {
            mDBUtils.deleteById(Account.class, id);
        }
    }


    /**
     * 获得所有账号并排序倒序
     */
    public List<Account> getAllByLoginTime() {

        if (checkNotNull()) {
            // TapTap rows are left out here, as in getFirstNotTapTap.
            List<Account> list = mDBUtils.findAll(Selector.from(Account.class)
                    .where("type", "<>", Account.TYPE_TAPTAP)
                    .orderBy("login_time", true));
            List<Account> realList = new ArrayList<>();
            for (Account account : list) {
                Account temp = decrypt(account);
                // A row that no longer decrypts is deleted from the table while the list is built,
                // so a failed read drops that account for good; three stored rows with one
                // unreadable give a two-item list and a two-row table.
                if (temp == null) {
                    mDBUtils.delete(account);
                } else {
                    realList.add(temp);
                }
            }
            return realList;
        }
        // Null rather than an empty list when the database was never opened.
        return null;
    }

///////////////  加解密，数据库升级  /////////

    private boolean checkNotNull() {
        return mDBUtils != null;
    }

    private Account encrypt(Account account) {
        // Setting aes before encrypting is what lets checkAesSecret tell converted rows from old
        // plain ones.
        account.setAes(true);
        try {
            return ClassFieldAESUtils.encrypt(MDKConfig.getInstance().getActivity(), account);
        } catch (Exception e) {
            Map<String, Object> param = new HashMap<>();
            param.put(KIBANA_MDK_DB_ERROR, "encrypt error," + e.getMessage());
            MDKTools.kibanaReport(param);
            // Null tells the save methods to report and stop without writing.
            return null;
        }

    }

    private Account decrypt(Account account) {
        Account desAccount = null;
        try {
            // On failure desAccount stays null, which callers treat as an unreadable account.
            desAccount = ClassFieldAESUtils.decrypt(MDKConfig.getInstance().getActivity(), account);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> param = new HashMap<>();
            param.put(KIBANA_MDK_DB_ERROR, "decrypt error," + e.getMessage());
            MDKTools.kibanaReport(param);
        }
        return desAccount;
    }

    /**
     * 数据库升级表检查
     */
    private void updateTable(DbUtils dbUtils, Class<?> clazz) {
        try {
            if (dbUtils.tableIsExist(clazz)) {
                // Raising this flag is what makes the next init re-encrypt the stored rows.
                PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "mihoyo_db_update", true);
                // The cursor is read only for its column names, which it has even when the table
                // holds no rows.
                String sql = "select * from " + "mihoyoSdkAccount";
                Map<String, String> filedMap = new HashMap<>();
                Cursor cursor = dbUtils.execQuery(sql);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    LogUtils.i("find in table push_info column " + cursor.getColumnName(i));
                    filedMap.put(cursor.getColumnName(i), cursor.getColumnName(i));
                }
                cursor.close();
                // For example, with table columns id and uid and an entity map of id, uid and ext,
                // only ext is added; existing columns are not altered or dropped.
                Map<String, Integer> propertys = Account.getColumn();
                for (String key : propertys.keySet()) {
                    LogUtils.i("find in entity field " + key);
                    if (filedMap.containsKey(key)) {
                        continue;
                    } else {
                        filedMap.put(key, key);
                        LogUtils.i("need add field " + key);
                        // Column kinds map as follows: TYPE_STRING becomes TEXT, and TYPE_INT,
                        // TYPE_LONG and TYPE_BOOLEAN become INTEGER. Any other kind is skipped.
                        if (Account.TYPE_STRING == propertys.get(key)) {
                            dbUtils.execNonQuery("alter table mihoyoSdkAccount add " + key + " TEXT ");

                            LogUtils.i("exec sql:alter table mihoyoSdkAccount add " + key + " TEXT ");
                        } else if (propertys.get(key) == Account.TYPE_INT || Account.TYPE_LONG == propertys.get(key) || Account.TYPE_BOOLEAN == propertys.get(key)) {
                            dbUtils.execNonQuery("alter table mihoyoSdkAccount add " + key + " INTEGER ");
                            LogUtils.i("exec sql:alter table mihoyoSdkAccount add " + key + " INTEGER ");
                        } else
                            continue;

                    }

                }
            }
        } catch (DbException e) {
            // Only DbException is caught; it is printed, and any columns not yet added stay
            // missing.
            e.printStackTrace();
        }
    }

    private void checkAesSecret() {
        // Runs only after an upgrade raised the flag, and only when the database is open.
        if (PreferenceTools.getBoolean(MDKConfig.getInstance().getActivity(), "mihoyo_db_update") && checkNotNull()) {
            List<Account> list = mDBUtils.findAll(Account.class);
            List<Account> updateList = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                for (Iterator<Account> it = list.iterator(); it.hasNext(); ) {
                    Account account = it.next();
                    // Only rows not yet marked aes are encrypted and saved again.
                    // A row whose encryption fails (null) is left as it is.
                    if (!account.isAes()) {
                        Account aesAccount = encrypt(account);
                        if (aesAccount != null) updateList.add(aesAccount);
                        // it.remove trims only the in-memory list; nothing is deleted from the
                        // table.
                        it.remove();
                    }
                }
            }
            if (!updateList.isEmpty()) {
                mDBUtils.saveOrUpdateAll(updateList);
            }
            // The flag is cleared even when some rows failed to encrypt, so the conversion runs
            // once per upgrade.
            PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "mihoyo_db_update", false);
        }
    }
}

/*
 * Tests DbUtils, the annotation-driven SQLite helper, on the Note entity, whose ids are assigned
 * on save, whose title is unique and whose scratch field is never stored. One database file is
 * created at version 1, then filled, queried through Selector and WhereBuilder, and emptied. It is
 * then reopened at version 2, where the upgrade listener changes the table with raw SQL.
 */
package com.landaRen.support.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.IgnoreField;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;
import com.landaRen.support.db.sqlite.Selector;
import com.landaRen.support.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    @Table(name = "note")
    public static class Note {
        @Id
        @Column(column = "id")
        int id;
        @Unique
        @Column(column = "title")
        String title;
        @Column(column = "kind")
        int kind;
        @Column(column = "is_done")
        boolean done;
        @Column(column = "at")
        long at;
        @IgnoreField
        String scratch;

        public Note() {
        }

        Note(String title, int kind, long at) {
            this.title = title;
            this.kind = kind;
            this.at = at;
        }
    }

    @Test
    public void savesFindsUpdatesAndDeletesEntities() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> upgrades = new ArrayList<>();
        // The listener also fires when the file is first created, reporting 0>1.
        DbUtils db = DbUtils.create(context, "notes.db", 1, (d, from, to) -> upgrades.add(from + ">" + to));
        assertFalse(db.tableIsExist(Note.class));
        assertNull(db.findFirst(Selector.from(Note.class)));

        Note a = new Note("it's a", 2, 100);
        a.scratch = "not stored";
        Note b = new Note("b", 2, 300);
        Note c = new Note("c", 1, 200);
        db.saveOrUpdate(a);
        db.saveOrUpdateAll(Arrays.asList(b, c));
        // Ids are assigned on save and written back into the objects, rising in save order.
        assertTrue(a.id > 0 && b.id > a.id && c.id > b.id);
        // Title "b" is already taken, so this adds no row and leaves b unchanged: three rows
        // remain, and b still matches kind 2 below.
        db.saveOrUpdate(new Note("b", 1, 400));

        // orderBy with true sorts descending. Of the kind 2 rows, a at 100 and b at 300, b comes
        // first.
        Note latest = db.findFirst(Selector.from(Note.class).where("kind", "=", 2).orderBy("at", true));
        assertEquals(b.id, latest.id);
        assertEquals("b", latest.title);
        // A value holding an apostrophe still matches its row.
        Note quoted = db.findFirst(Selector.from(Note.class).where("title", "=", "it's a"));
        assertEquals(a.id, quoted.id);
        assertNull(quoted.scratch);

        a.title = "a2";
        a.done = true;
        // a already has an id, so this updates its row and the count stays at 3.
        db.saveOrUpdate(a);
        assertEquals(3, db.findAll(Note.class).size());
        // A boolean true matches the row stored with done set.
        Note done = db.findFirst(Selector.from(Note.class).where("is_done", "=", true));
        assertEquals(a.id, done.id);
        assertEquals("a2", done.title);

        // This removes c, the only row of another kind; b then goes by id, leaving only a.
        db.delete(Note.class, WhereBuilder.b("kind", "<>", 2));
        db.deleteById(Note.class, b.id);
        List<Note> left = db.findAll(Selector.from(Note.class).orderBy("at", false));
        assertEquals(1, left.size());
        assertEquals(a.id, left.get(0).id);
        db.delete(a);
        assertTrue(db.findAll(Note.class).isEmpty());

        // A new version tells the listener, which mends the table with the raw SQL calls.
        DbUtils upgraded = DbUtils.create(context, "notes.db", 2, (d, from, to) -> {
            upgrades.add(from + ">" + to);
            try {
                assertTrue(d.tableIsExist(Note.class));
                // Any DbException is rethrown as an AssertionError, so a failing statement fails
                // the test.
                d.execNonQuery("alter table note add extra TEXT");
            } catch (DbException e) {
                throw new AssertionError(e);
            }
        });
        // The listener ran once per version step, with the old version first.
        assertEquals(Arrays.asList("0>1", "1>2"), upgrades);
        try (Cursor cursor = upgraded.execQuery("select * from note")) {
            assertTrue(cursor.getColumnIndex("extra") >= 0);
        }
    }
}

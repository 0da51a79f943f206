/*
 * Exercises DatabaseHandler on the Robolectric application context. The first test covers
 * per-number history: trimming, newest-first reads, updating one row and dropping the table. The
 * second covers removing entries by name and number from the allowed-user, contact and
 * incoming-request lists.
 */
package com.telbero;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * JUnit makes a new instance for each test method, so each test builds its own handler.
     */
    DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void historyIsTrimmedToFiveNewestPerNumberAndReadNewestFirst() {
        // Seven rows for 0401 are inserted with t1 first and t7 last, so trimming to five must
        // drop t1 and t2.
        for (int i = 1; i <= 7; i++) {
            db.addHistory(new History("t" + i, "received", "0401", i + ",1", i + ",1"));
        }
        // A row for another number shows that trimming 0401 leaves 0402 untouched.
        db.addHistory(new History("other", "received", "0402", "9,9", "9,9"));
        db.ClearHistoryKeepTop5RecordsOnly_perContact("0401");

        List<History> rows = db.getAllHistoryRecordsBasedOnContactNumber("0401");
        assertEquals(5, rows.size());
        // Newest first reverses insertion order, so index 0 holds t7 and index 4 holds t3.
        assertEquals("t7", rows.get(0).get_time());
        assertEquals("t3", rows.get(4).get_time());
        assertEquals(1, db.getAllHistoryRecordsBasedOnContactNumber("0402").size());

        History newest = rows.get(0);
        newest.set_longlat_human("1 Main St");
        // Only the row read back as t7 is changed; index 1 (t6) keeps the "6,1" it was inserted
        // with.
        db.updateHistory(newest);
        assertEquals("1 Main St", db.getAllHistoryRecordsBasedOnContactNumber("0401").get(0).get_longlat_human());
        assertEquals("6,1", db.getAllHistoryRecordsBasedOnContactNumber("0401").get(1).get_longlat_human());

        // After the drop and re-create, the table exists but holds no rows, so the read gives an
        // empty list.
        db.DropAndCreateHistoryTable();
        assertTrue(db.getAllHistoryRecordsBasedOnContactNumber("0401").isEmpty());
    }

    @Test
    public void listsRemoveByNameAndNumberAndAllowedCheckMatchesTheNumber() {
        db.addAllowedUser(new Contact("Ann (0401)", "0401"));
        assertTrue(db.CheckIfThisUserIsInTheList("0401"));
        assertFalse(db.CheckIfThisUserIsInTheList("0402"));
        // Removal needs both the name and the number to match, so a wrong name with Ann's number
        // leaves her in the list.
        db.RemoveSingleAllowedUserBasedOnPhoneNumberAndName("Bob (0401)", "0401");
        assertTrue(db.CheckIfThisUserIsInTheList("0401"));
        db.RemoveSingleAllowedUserBasedOnPhoneNumberAndName("Ann (0401)", "0401");
        assertFalse(db.CheckIfThisUserIsInTheList("0401"));

        db.addContact(new Contact("Ann", "0401"));
        db.addContact(new Contact("Bob", "0402"));
        db.RemoveSingleContactBasedOnPhoneNumberAndName("Ann", "0401");
        assertEquals(1, db.getAllContacts().size());
        assertEquals("0402", db.getAllContacts().get(0).getPhoneNumber());
        // The allowed-user list stays empty from the earlier removal; removing and adding contacts
        // did not touch it.
        assertTrue(db.getAllAllowedUsers().isEmpty());

        // Both requests have an empty name, so removal with an empty name and 0403 matches one row
        // and leaves 0404.
        db.addIncomingRequest(new Contact("", "0403"));
        db.addIncomingRequest(new Contact("", "0404"));
        db.Remove_IR_BasedOnPhoneNumberAndName("", "0403");
        assertEquals(1, db.getAllIncomingRequests().size());
        assertEquals("0404", db.getAllIncomingRequests().get(0).getPhoneNumber());
    }
}

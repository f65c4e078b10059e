/*
 * Exercises Database, Table and ActiveRecord against the in-memory HSQLDB database jobs. setUp
 * creates PEOPLE, with a NOT NULL ID, plus PETS, and maps only PEOPLE. tearDown drops the whole
 * PUBLIC schema so the next test starts empty. Tests write rows through Table or plain SQL, then
 * check reads, updates, deletes, uniqueness refusals, value binding, and records used as host
 * objects and rebuilt from their ids. assertRefused accepts a failure when its message contains
 * the given fragment. newDatabase and values are package-visible for reuse by other tests.
 */
package com.vmware.o11n.plugin.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.dunes.login.Base64;
import ch.dunes.util.NoSuchPropertyException;

import com.thoughtworks.xstream.security.ForbiddenClassException;

import com.vmware.o11n.plugin.database.dao.ActiveRecordDAO;
import com.vmware.o11n.plugin.database.jdbc.ActiveRecordDAOImpl;
import com.vmware.o11n.plugin.database.jdbc.statements.DeleteRecordCall;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of Database, Table and ActiveRecord on an HSQLDB database in memory.
 */
public class DatabaseJobsTest {

    /**
     * Recreated by setUp before each test.
     */
    private Database database;
    private Table people;

    /**
     * Builds a definition that is never stored, connecting as SA with an empty password; its name
     * is set to the URL.
     */
    static Database newDatabase(String type, String url) {
        Database database = new Database();
        database.setName(url);
        database.setType(type);
        database.setConnectionURL(url);
        database.setUsername("SA");
        database.setPassword("");
        return database;
    }

    /**
     * Takes key and value pairs; each key must be a String, an odd count throws, and a repeated
     * key keeps its last value.
     */
    static Map<String, Object> values(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Before
    public void setUp() {
        // An in-memory HSQLDB database lives on after its connections close, which is why tearDown
        // must drop what setUp creates.
        database = newDatabase("HSQLDB", "jdbc:hsqldb:mem:jobs");
        database.executeCustomQuery("CREATE TABLE PEOPLE (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(50),"
                + " ACTIVE BOOLEAN, BORN DATE)");
        database.executeCustomQuery("CREATE TABLE PETS (ID INTEGER)");
        // Only PEOPLE is mapped, so PETS is the unmapped table mapsTables expects.
        people = database.addTables("PEOPLE").get(0);
    }

    @After
    public void tearDown() {
        // CASCADE removes both tables and anything a test added, such as USER_OBJECTS, so setUp's
        // CREATE TABLE statements do not collide next time.
        database.executeCustomQuery("DROP SCHEMA PUBLIC CASCADE");
    }

    /**
     * Two of the three rows are named Bob, which the uniqueness tests rely on. ACTIVE is given as
     * the strings YES, NO and true, which are bound as booleans.
     */
    private void insertPeople() {
        people.createRecord(values("ID", 1, "NAME", "Ann", "ACTIVE", "YES"), false);
        people.createRecord(values("ID", 2, "NAME", "Bob", "ACTIVE", "NO"), false);
        people.createRecord(values("ID", 3, "NAME", "Bob", "ACTIVE", "true"), false);
    }

    /**
     * fail throws an AssertionError, which is not a RuntimeException, so a job that does not throw
     * escapes the catch and fails the test.
     */
    private static void assertRefused(Runnable job, String message) {
        try {
            job.run();
            fail("expected a refusal: " + message);
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void connectsByTypeAndRefusesBadSettings() {
        // The count comes back as a Number whose exact class is left to the driver, hence
        // intValue.
        assertEquals(0, ((Number) database.readCustomQuery("SELECT COUNT(*) AS N FROM PEOPLE")[0].getFields().get("N")).intValue());

        // A blank URL and an empty type are both refused on connecting, DB2 is refused as an
        // unknown type name, and a URL without the jdbc: prefix fails validation for HSQLDB. The
        // PostgreSQL line passes only if it returns without an exception.
        assertRefused(() -> newDatabase("HSQLDB", " ").executeCustomQuery("SELECT 1"), "properties are empty");
        assertRefused(() -> newDatabase("", "jdbc:hsqldb:mem:jobs").executeCustomQuery("SELECT 1"), "properties are empty");
        assertRefused(() -> newDatabase("DB2", "jdbc:hsqldb:mem:jobs").executeCustomQuery("SELECT 1"), "No such enum element:DB2");
        assertRefused(() -> newDatabase("HSQLDB", "hsqldb:mem:jobs").validateDatabaseConnectionURL(), "doesn't match");
        newDatabase("PostgreSQL", "jdbc:postgresql://localhost/test").validateDatabaseConnectionURL();
    }

    @Test
    public void mapsTables() {
        // All table names include unmapped ones; here they come back as PEOPLE, PETS.
        assertEquals(Arrays.asList("PEOPLE", "PETS"), database.getAllTableNames());
        assertEquals(Arrays.asList("PETS"), database.getUnmappedTableNames());

        // A name with no matching table is skipped, not refused, so only PETS is added.
        assertEquals(1, database.addTables("PETS", "NO_SUCH_TABLE").size());
        assertEquals(Arrays.asList("PEOPLE", "PETS"), database.getMappedTableNames());
        // Columns keep the order of the CREATE TABLE statement.
        assertEquals(Arrays.asList("ID", "NAME", "ACTIVE", "BORN"), Arrays.asList(columnNames(people)));
        // NOT NULL in the schema makes the column mandatory.
        assertTrue(people.getColumnByName("ID").isMandatory());

        // Within a database a table's id is its name, and removeTable returns the table it
        // removed.
        assertEquals("PETS", database.getTableById("PETS").getName());
        assertEquals(database.getTableById("PETS"), database.removeTable("PETS"));
        assertEquals(Arrays.asList(people), database.getTables());
    }

    private static String[] columnNames(Table table) {
        String[] names = new String[table.getColumns().size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = table.getColumns().get(i).getName();
        }
        return names;
    }

    @Test
    public void listsOracleTablesFromUserObjects() {
        // An Oracle definition lists tables from USER_OBJECTS. Here that is an ordinary HSQLDB
        // table, so the INDEX row EMP_IDX is left out, and the two TABLE rows come back sorted as
        // DEPT, EMP.
        Database oracle = newDatabase("Oracle", "jdbc:hsqldb:mem:jobs");
        oracle.executeCustomQuery("CREATE TABLE USER_OBJECTS (OBJECT_NAME VARCHAR(30), OBJECT_TYPE VARCHAR(30))");
        oracle.executeCustomQuery("INSERT INTO USER_OBJECTS VALUES ('EMP', 'TABLE'), ('DEPT', 'TABLE'), ('EMP_IDX', 'INDEX')");

        assertEquals(Arrays.asList("DEPT", "EMP"), oracle.getAllTableNames());
    }

    @Test
    public void writesAndReadsRecordsThroughTable() {
        insertPeople();

        // findUniqueRecord takes one value for each column in column order, with null for columns
        // not searched; ID 1 picks Ann.
        ActiveRecord ann = people.findUniqueRecord(new Object[] { 1, null, null, null });
        assertEquals("Ann", ann.getFields().get("NAME"));
        assertEquals(2, people.readRecords(values("NAME", "Bob"), false).length);

        // updateRecord returns the number of rows changed; the record ann identifies which row.
        assertEquals(1, people.updateRecord(ann, values("NAME", "Anna")));
        assertEquals("Anna", people.readRecords(values("ID", 1), true)[0].getFields().get("NAME"));

        // Without the uniqueness check both Bob rows go, leaving only Ann; a null filter then
        // reads every row.
        assertEquals(2, people.deleteRecords(values("NAME", "Bob"), false));
        assertEquals(1, people.readRecords(null, false).length);
    }

    @Test
    public void refusesWhatIsNotUnique() {
        insertPeople();

        // Creating with the check on is refused because ID 1 already exists.
        assertRefused(() -> people.createRecord(values("ID", 1, "NAME", "Ann"), true), "already such a record");
        // Two rows named Bob break the uniqueness check for both read and delete.
        assertRefused(() -> people.readRecords(values("NAME", "Bob"), true), Table.ERROR_MESSAGE_NOT_UNIQUE_RESULT);
        assertRefused(() -> people.deleteRecords(values("NAME", "Bob"), true), Table.ERROR_MESSAGE_NOT_UNIQUE_RESULT);
        // Unlike readRecords, findUniqueRecord answers two matches with null rather than an
        // exception.
        assertNull(people.findUniqueRecord(new Object[] { null, "Bob", null, null }));
        // The value array must have one entry for each of the four columns; one entry is refused.
        assertRefused(() -> people.findUniqueRecord(new Object[] { 1 }), "Invalid param count");
        // None of the refused calls changed the table: all three rows remain.
        assertEquals(3, people.readRecords(null, false).length);

        // With exactly one match, unique mode succeeds for both create and delete.
        people.createRecord(values("ID", 4, "NAME", "Cy"), true);
        assertEquals(1, people.deleteRecords(values("NAME", "Cy"), true));
    }

    @Test
    public void passesTheRowLimitToTheQuery() {
        insertPeople();
        // The DAO is used directly because it takes a row limit: 1 returns one of three rows,
        // UNLIMITED_NUM_OF_RECORDS returns all three.
        ActiveRecordDAO dao = new ActiveRecordDAOImpl(database);

        assertEquals(1, dao.readRecords(people, Collections.<String, Object> emptyMap(), 1).size());
        assertEquals(3, dao.readRecords(people, Collections.<String, Object> emptyMap(),
                ActiveRecordDAO.UNLIMITED_NUM_OF_RECORDS).size());
    }

    @Test
    public void leavesEmptyValuesOutOfInsertsAndFilters() {
        // The empty string and null are left out of the INSERT, so NAME and ACTIVE stay NULL in
        // the row.
        people.createRecord(values("ID", 1, "NAME", "", "ACTIVE", null), false);

        // The same values are left out of the filter, so only ID 1 is matched; the NULL NAME read
        // back shows the empty string was never stored.
        ActiveRecord[] found = people.readRecords(values("ID", 1, "NAME", "", "ACTIVE", null), true);
        assertEquals(1, found.length);
        assertNull(found[0].getFields().get("NAME"));
        // A filter made only of empty values yields no WHERE clause at all.
        assertEquals("DELETE FROM PEOPLE", new DeleteRecordCall(people, values("NAME", "")).createSqlQuery());
    }

    @Test
    public void bindsBooleansAndDates() {
        Date born = Timestamp.valueOf("1990-05-17 00:00:00");
        // YES is bound as true, and the Boolean false in the next row is bound as given.
        people.createRecord(values("ID", 1, "ACTIVE", "YES", "BORN", born), false);
        people.createRecord(values("ID", 2, "ACTIVE", false), false);

        // Both conditions must hold, so only row 1 matches; ACTIVE reads back as Boolean.TRUE.
        ActiveRecord[] active = people.readRecords(values("ACTIVE", "true", "BORN", born), false);
        assertEquals(1, active.length);
        assertEquals(Boolean.TRUE, active[0].getFields().get("ACTIVE"));
        // The dates are compared as milliseconds because the class read back may differ from
        // Timestamp.
        assertEquals(born.getTime(), ((Date) active[0].getFields().get("BORN")).getTime());

        assertEquals(1, people.updateRecord(active[0], values("ACTIVE", "NO", "BORN", new Date(0))));
        // After the update both rows have ACTIVE false.
        assertEquals(2, people.readRecords(values("ACTIVE", "NO"), false).length);
        // Row 2 has a NULL BORN, so only row 1, now at the epoch date, matches and is deleted.
        assertEquals(1, people.deleteRecords(values("ACTIVE", "false", "BORN", new Date(0)), false));
        // YES, NO, true and false are accepted, but Yes in mixed case cannot be mapped to a
        // boolean and is refused.
        assertRefused(() -> people.readRecords(values("ACTIVE", "Yes"), false), "Cannot map the passed argument");
    }

    @Test
    public void refusesAnUnknownColumnInAnUpdate() {
        insertPeople();
        ActiveRecord ann = people.readRecords(values("ID", 1), true)[0];

        // An update naming a column the table lacks is refused with that name, and an empty update
        // map is refused as well.
        assertRefused(() -> people.updateRecord(ann, values("NICKNAME", "An")), "Unknown column 'NICKNAME'");
        assertRefused(() -> people.updateRecord(ann, values()), "Update values should not be empty");
    }

    @Test
    public void updatesAndDeletesWithARecordHoldingEmptyValues() {
        // Plain SQL leaves NAME as an empty string and ACTIVE and BORN as NULL.
        database.executeCustomQuery("INSERT INTO PEOPLE (ID, NAME) VALUES (1, '')");
        ActiveRecord record = people.readRecords(values("ID", 1), true)[0];
        assertNull(record.getFields().get("ACTIVE"));

        // A record holding empty and null fields still identifies its one row. A null update map,
        // an update from a freshly read copy, and a delete with the record as its filter each
        // touch exactly one row.
        assertEquals(1, people.updateRecord(record, null));
        assertEquals(1, people.updateRecord(record, people.readRecords(values("ID", 1), true)[0]));
        assertEquals(1, people.deleteRecords(record, true));
        assertEquals(0, people.readRecords(null, false).length);
    }

    @Test
    public void runsCustomSql() {
        insertPeople();

        // executeCustomQuery returns the update count, here the two Bob rows.
        assertEquals(2, database.executeCustomQuery("UPDATE PEOPLE SET ACTIVE = FALSE WHERE NAME = 'Bob'"));
        ActiveRecord[] rows = database.readCustomQuery("SELECT NAME AS WHO, ACTIVE FROM PEOPLE ORDER BY ID");
        assertEquals(3, rows.length);
        assertEquals("Ann", rows[0].getFields().get("WHO"));
        // rows[2] is ID 3, a Bob row just set to false.
        assertEquals(Boolean.FALSE, rows[2].getFields().get("ACTIVE"));
    }

    @Test
    public void servesRecordsAsHostObjects() throws NoSuchPropertyException {
        insertPeople();
        ActiveRecord ann = people.readRecords(values("ID", 1), true)[0];

        // The names are sorted before comparing because the order of field names is not fixed.
        String[] names = ann.getFieldNames();
        Arrays.sort(names);
        assertArrayEquals(new String[] { "ACTIVE", "BORN", "ID", "NAME" }, names);
        // setProperty changes the field on this record only, and the property getId() is answered
        // with the record id.
        ann.setProperty("NAME", "Anna");
        assertEquals("Anna", ann.getProperty("NAME"));
        assertEquals(ann.getId(), ann.getProperty("getId()"));
        try {
            // Setting a field the record does not have throws NoSuchPropertyException.
            ann.setProperty("NICKNAME", "An");
            fail();
        } catch (NoSuchPropertyException expected) {
        }

        // The id encodes the current field values, including Anna from setProperty. So the rebuilt
        // copy carries the same fields and key fields, and updating with it writes Anna to the
        // row.
        ActiveRecord copy = ActiveRecord.deseriallize(ann.getId());
        assertEquals(ann.getFields(), copy.getFields());
        assertEquals(ann.getKeyFields(), copy.getKeyFields());
        assertEquals(1, people.updateRecord(copy, null));
        assertEquals("Anna", people.readRecords(values("ID", 1), true)[0].getFields().get("NAME"));

        // The id is Base64 text of XML. Replacing the NAME value with an element naming another
        // class makes deseriallize refuse it with ForbiddenClassException.
        String foreign = new String(Base64.decode(ann.getId().toCharArray()), StandardCharsets.UTF_8)
                .replace("<string>Anna</string>", "<java.text.SimpleDateFormat/>");
        try {
            ActiveRecord.deseriallize(new String(Base64.encode(foreign.getBytes(StandardCharsets.UTF_8))));
            fail();
        } catch (ForbiddenClassException expected) {
        }
    }
}

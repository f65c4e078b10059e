/*
 * Tests ConfigurationServiceImpl against an in-process EndpointConfigurationService and a
 * temporary resource-element folder. startHost runs once: it creates the HSQLDB databases the
 * definitions point to and copies legacy.xml into Library/SQL. It then points the persister at the
 * store, registers a listener that records events, and triggers the first load, which migrates the
 * legacy definition. The store, the event list and the service are static and shared by every
 * test, and clearEvents empties the list before each test.
 */
package com.vmware.o11n.plugin.database.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.sdk.ServiceRegistry;
import ch.dunes.vso.sdk.endpoints.EndpointConfigurationService;
import ch.dunes.vso.sdk.endpoints.IEndpointConfiguration;
import ch.dunes.vso.sdk.impl.AbstractResourceElementConfigPersister;

import com.vmware.o11n.plugin.database.Database;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ConfigurationServiceImpl on the stand-in configuration store and resource elements; the tables
 * live in HSQLDB databases in memory.
 */
public class ConfigurationServiceTest {

    /**
     * Tests read entries here to check what the service wrote, and write entries here to change
     * definitions behind the service's back.
     */
    private static final EndpointConfigurationService STORE = new EndpointConfigurationService();
    private static final List<String> EVENTS = new ArrayList<String>();
    /**
     * Kept so a test can check that migration removed the file.
     */
    private static File legacyFile;
    private static ConfigurationService service;

    private static Database newDatabase(String name, String url, String password) {
        Database database = new Database();
        database.setName(name);
        database.setType("HSQLDB");
        database.setConnectionURL(url);
        database.setUsername("SA");
        database.setPassword(password);
        return database;
    }

    @BeforeClass
    public static void startHost() throws IOException {
        // The first connection to a new database in memory sets the password of its SA user.
        newDatabase("legacy", "jdbc:hsqldb:mem:legacy", "secret").executeCustomQuery("CREATE TABLE LEGACY_PEOPLE (ID INTEGER)");
        // The config database holds PEOPLE with two columns and PETS, which most tests map.
        Database live = newDatabase("live", "jdbc:hsqldb:mem:config", "");
        live.executeCustomQuery("CREATE TABLE PEOPLE (ID INTEGER, NAME VARCHAR(20))");
        live.executeCustomQuery("CREATE TABLE PETS (ID INTEGER)");

        File root = Files.createTempDirectory("resource-elements").toFile();
        File folder = new File(root, "Library/SQL");
        // mkdirs must succeed, since the folder does not exist yet in a fresh temporary directory.
        assertTrue(folder.mkdirs());
        legacyFile = new File(folder, "legacy.xml");
        Files.copy(ConfigurationServiceTest.class.getResourceAsStream("/legacy.xml"), legacyFile.toPath());
        // The folder property must be set before the first load, which looks for legacy
        // definitions under it.
        System.setProperty(AbstractResourceElementConfigPersister.FOLDER_PROPERTY, root.getPath());

        // The persister must know the registry before getInstance and getAll use it.
        DataBaseConfigPersister.setRegistry(new ServiceRegistry(STORE));
        service = ConfigurationServiceImpl.getInstance();
        service.addChangeListener(new DatabaseListener() {
            public void elementUpdated(String type, String id) {
                EVENTS.add("updated " + type + " " + id);
            }

            public void elementRemoved(String type, String id) {
                EVENTS.add("removed " + type + " " + id);
            }

            public void invalidateFactories() {
                EVENTS.add("invalidateFactories");
            }
        });
        // The host's first load, which migrates the legacy definitions.
        service.getAll();
    }

    @Before
    public void clearEvents() {
        EVENTS.clear();
    }

    @Test
    public void migratesLegacyDefinitionsOnTheFirstLoad() throws IOException {
        // The migrated definition is looked up by the fixed id legacy-id.
        Database legacy = service.findById("legacy-id");

        assertEquals("legacy", legacy.getName());
        // The password carries over, matching the one set for SA in startHost, so the migrated
        // definition can still connect.
        assertEquals("secret", legacy.getPassword());
        assertEquals(Arrays.asList("LEGACY_PEOPLE"), legacy.getMappedTableNames());
        // The single ID column is read from the live legacy database.
        assertEquals(1, legacy.getTableById("LEGACY_PEOPLE").getColumns().size());
        // Mapped tables are stored one per numbered key, starting at tables1.
        assertEquals("LEGACY_PEOPLE", STORE.getEndpointConfiguration("legacy-id").getString("tables1"));
        // Migration removes the legacy file once its definition is in the store.
        assertFalse(legacyFile.exists());
    }

    @Test
    public void storesADefinitionAndRewritesItsEntry() throws IOException {
        Database database = newDatabase("stored", "jdbc:hsqldb:mem:config", "");
        database.addTables("PEOPLE", "PETS");

        // store returns the same instance, assigns an id and records the store entry's native id
        // as the configuration id.
        assertSame(database, service.store(database));
        assertNotNull(database.getId());
        assertEquals(STORE.getEndpointConfiguration(database.getId()).getNativeId(), database.getConfigurationId());
        // A first store fires only invalidateFactories.
        assertEquals(Arrays.asList("invalidateFactories"), EVENTS);

        // After PEOPLE is removed and the URL changed, storing again rewrites the entry: tables1
        // becomes PETS and tables2 is gone, so old keys do not linger.
        database.removeTable("PEOPLE");
        database.setConnectionURL("jdbc:hsqldb:mem:config;ifexists=true");
        service.store(database);

        IEndpointConfiguration entry = STORE.getEndpointConfiguration(database.getId());
        assertEquals("PETS", entry.getString("tables1"));
        assertNull(entry.getString("tables2"));
        assertEquals("jdbc:hsqldb:mem:config;ifexists=true", entry.getString("url"));
        // An empty password is kept as an empty string, not dropped.
        assertEquals("", entry.getPassword("password"));
        assertEquals(Arrays.asList("invalidateFactories", "updated Database " + database.getId()), EVENTS);
    }

    @Test
    public void reloadsOnlyWhenTheStoreVersionMoves() throws IOException {
        // changed reports whether the store's version differs from the one the persister last
        // loaded.
        DataBaseConfigPersister persister = DataBaseConfigPersister.getInstance();
        Database database = service.store(newDatabase("cached", "jdbc:hsqldb:mem:config", ""));
        // A store through the service leaves changed false, and findById returns the cached
        // instance.
        assertFalse(persister.changed());
        assertSame(database, service.findById(database.getId()));

        // Saving an entry straight into the store moves its version. getAll then reloads and
        // clears the flag, and each call returns a new list that still contains the definition.
        STORE.saveEndpointConfiguration(STORE.getEndpointConfiguration(database.getId()));
        assertTrue(persister.changed());
        List<Database> all = service.getAll();
        assertFalse(persister.changed());
        assertTrue(all.contains(database));
        assertNotSame(all, service.getAll());
    }

    @Test
    public void picksUpEntriesChangedStraightInTheStore() throws IOException {
        // The entry is written with the same keys the service uses: id, name, type, url, username,
        // password and tables1.
        IEndpointConfiguration entry = STORE.newEndpointConfiguration();
        String id = entry.getId();
        entry.setString("id", id);
        entry.setString("name", "outside");
        entry.setString("type", "HSQLDB");
        entry.setString("url", "jdbc:hsqldb:mem:config");
        entry.setString("username", "SA");
        entry.setPassword("password", "");
        entry.setString("tables1", "PEOPLE");
        STORE.saveEndpointConfiguration(entry);

        // findById notices the new entry, builds a Database whose PEOPLE columns are read from the
        // config database, and fires one updated event.
        Database outside = service.findById(id);
        assertEquals("outside", outside.getName());
        assertEquals(2, outside.getTableById("PEOPLE").getColumns().size());
        assertEquals(Arrays.asList("updated Database " + id), EVENTS);

        entry.setString("name", "renamed");
        STORE.saveEndpointConfiguration(entry);
        IEndpointConfiguration unloadable = STORE.newEndpointConfiguration();
        unloadable.setString("id", unloadable.getId());
        unloadable.setString("name", "unloadable");
        unloadable.setString("type", "DB2");
        unloadable.setString("tables1", "PEOPLE");
        STORE.saveEndpointConfiguration(unloadable);

        // The rename is picked up. The entry of type DB2 cannot be loaded, so findById gives null
        // and no event is fired for it.
        assertEquals("renamed", service.findById(id).getName());
        assertNull(service.findById(unloadable.getId()));

        STORE.deleteEndpointConfiguration(id);
        STORE.deleteEndpointConfiguration(unloadable.getId());
        assertFalse(service.getAll().contains(outside));
        // The events are updated from the first lookup, updated from the rename, and removed once
        // the deleted entry drops out of getAll.
        assertEquals(Arrays.asList("updated Database " + id, "updated Database " + id, "removed Database " + id), EVENTS);
    }

    @Test
    public void deletesADefinition() throws IOException {
        // Deleting removes the store entry and the cached definition, firing invalidateFactories
        // and then removed.
        Database database = service.store(newDatabase("deleted", "jdbc:hsqldb:mem:config", ""));
        String id = database.getId();

        service.delete(database);

        assertNull(STORE.getEndpointConfiguration(id));
        assertNull(service.findById(id));
        assertEquals(Arrays.asList("invalidateFactories", "removed Database " + id), EVENTS);
    }
}

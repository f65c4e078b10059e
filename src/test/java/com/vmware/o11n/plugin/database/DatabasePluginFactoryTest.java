/*
 * Checks DatabasePluginFactory in one pass. The factory gets a publisher that records each event
 * as a string, and a Database on the in-memory start database gets an ITEMS table, is stored and
 * receives one row. find must then return the same Database and Table instances by their ids and a
 * record with equal fields from the record id. findAll must list the database, and an unknown type
 * must give null. A second store and a delete must reach the publisher as exactly the three
 * expected events, in order.
 */
package com.vmware.o11n.plugin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ch.dunes.vso.sdk.IPluginEventPublisher;
import ch.dunes.vso.sdk.ServiceRegistry;
import ch.dunes.vso.sdk.endpoints.EndpointConfigurationService;

import com.vmware.o11n.plugin.database.configuration.ConfigurationService;
import com.vmware.o11n.plugin.database.configuration.ConfigurationServiceImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DatabasePluginFactoryTest {

    @Test
    public void findsObjectsByTheirIdsAndPassesEventsOn() throws IOException {
        final List<String> events = new ArrayList<String>();
        // The factory is built before anything is stored, so its listener is registered in time
        // for every event this test expects.
        DatabasePluginFactory start = new DatabasePluginFactory(new ServiceRegistry(new EndpointConfigurationService()),
                new IPluginEventPublisher() {
                    public void elementUpdated(String type, String id) {
                        events.add("updated " + type + " " + id);
                    }

                    public void elementRemoved(String type, String id) {
                        events.add("removed " + type + " " + id);
                    }

                    public void invalidateFactories() {
                        events.add("invalidateFactories");
                    }
                });
        Database database = DatabaseJobsTest.newDatabase("HSQLDB", "jdbc:hsqldb:mem:start");
        database.executeCustomQuery("CREATE TABLE ITEMS (ID INTEGER, NAME VARCHAR(20))");
        Table table = database.addTables("ITEMS").get(0);
        ConfigurationService configuration = ConfigurationServiceImpl.getInstance();
        // The first store of a new definition fires only invalidateFactories, the first expected
        // event.
        configuration.store(database);
        ActiveRecord record = table.createRecord(DatabaseJobsTest.values("ID", 5, "NAME", "five"), false);

        // The configuration service hands back the instance it stored, hence assertSame.
        assertSame(database, start.find(ConfigurationServiceImpl.DATABASE, database.getId()));
        // The table id joins the database id and the table name with Table.NAME_DELIMITER; find
        // splits it there.
        assertSame(table, start.find(Table.TYPE_NAME, table.getId()));
        // Records are compared by fields because find rebuilds a new object from the id.
        assertEquals(record.getFields(), ((ActiveRecord) start.find(ActiveRecord.TYPE_NAME, record.getId())).getFields());
        assertEquals(Arrays.asList(database), start.findAll(ConfigurationServiceImpl.DATABASE));
        assertNull(start.find("SQL:Other", "5"));

        // Storing an already stored definition fires updated with its id, and deleting it fires
        // removed.
        configuration.store(database);
        configuration.delete(database);
        assertEquals(Arrays.asList("invalidateFactories", "updated Database " + database.getId(),
                "removed Database " + database.getId()), events);
    }
}

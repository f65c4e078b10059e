/*
 * Runs the database plug-in from the command line the way its host would. It builds a
 * DatabasePluginFactory with a publisher that prints each event, then stores a Database defined by
 * the arguments and creates and maps a small table in it. It then generates the create, read,
 * update and delete workflows for that table and evaluates each workflow's script in a JavaScript
 * context. The static start field is shared: main sets it first, and run looks the table up
 * through it by id on every call. Rows written by earlier runs are read by later ones, and the end
 * drops the table and deletes the definition.
 */
package com.vmware.o11n.plugin.database.example;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.vso.sdk.IPluginEventPublisher;
import ch.dunes.vso.sdk.ServiceRegistry;
import ch.dunes.vso.sdk.endpoints.EndpointConfigurationService;

import com.vmware.o11n.plugin.database.ActiveRecord;
import com.vmware.o11n.plugin.database.Column;
import com.vmware.o11n.plugin.database.Database;
import com.vmware.o11n.plugin.database.DatabasePluginFactory;
import com.vmware.o11n.plugin.database.Table;
import com.vmware.o11n.plugin.database.configuration.ConfigurationService;
import com.vmware.o11n.plugin.database.configuration.ConfigurationServiceImpl;
import com.vmware.o11n.plugin.database.util.JsTypeConverter;
import com.vmware.o11n.plugin.database.workflow.WorkflowFactory;
import com.vmware.o11n.plugin.database.workflow.WorkflowFactoryImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

/**
 * Plays the host: starts the plug-in on the host's stand-ins, defines a database from the
 * arguments (type, JDBC URL, user, password), and runs the generated workflows on a small table.
 */
public class DatabaseExample {

    /**
     * Assigned once at the top of main and read by run, so run would throw NullPointerException if
     * it were called before main sets it.
     */
    private static DatabasePluginFactory start;

    /**
     * Needs at least three arguments (type, JDBC URL, user); fewer throw
     * ArrayIndexOutOfBoundsException at args[0] to args[2].
     */
    public static void main(String[] args) throws Exception {
        // 1. The host's stand-ins and the start.
        WorkflowCategory category = new WorkflowCategory();
        // The constructor hands the registry to the configuration persister and subscribes the
        // publisher below to configuration changes, so the event lines printed later come from
        // these three methods.
        start = new DatabasePluginFactory(new ServiceRegistry(new EndpointConfigurationService()),
                new IPluginEventPublisher() {
                    public void elementUpdated(String type, String id) {
                        System.out.println("  event: updated " + type + " " + id);
                    }

                    public void elementRemoved(String type, String id) {
                        System.out.println("  event: removed " + type + " " + id);
                    }

                    public void invalidateFactories() {
                        System.out.println("  event: invalidate factories");
                    }
                });

        // 2. The first load, which also migrates legacy definitions.
        System.out.println("Databases: " + start.findAll(ConfigurationServiceImpl.DATABASE));

        // 3. A database from the arguments, with a small table.
        ConfigurationService configuration = ConfigurationServiceImpl.getInstance();
        Database database = new Database();
        database.setName("example");
        database.setType(args[0]);
        database.setConnectionURL(args[1]);
        database.setUsername(args[2]);
        // With only three arguments the password is the empty string.
        database.setPassword(args.length > 3 ? args[3] : "");
        // Storing assigns the id printed on the next line, which the table id and the later
        // lookups depend on.
        configuration.store(database);
        System.out.println("Stored " + database + " as " + database.getId());
        // At this point the table exists only in the live database; it is not part of the
        // definition until addTables maps it.
        database.executeCustomQuery("CREATE TABLE EXAMPLE_ITEMS (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(50), DONE BOOLEAN)");
        String tableName = null;
        // The database may report the table name in a different case than the CREATE statement, so
        // the match ignores case and keeps the reported spelling for later SQL.
        for (String name : database.getUnmappedTableNames()) {
            if (name.equalsIgnoreCase("EXAMPLE_ITEMS")) {
                tableName = name;
            }
        }
        // addTables returns the tables it actually mapped, so with one known name get(0) is the
        // EXAMPLE_ITEMS table.
        Table table = database.addTables(tableName).get(0);
        // Storing a second time writes the newly mapped table into the stored entry.
        configuration.store(database);
        System.out.println("Mapped " + table + " with columns " + table.getColumns());

        // 4. The four workflows for the table.
        WorkflowFactory factory = new WorkflowFactoryImpl();
        // Each generate call adds its workflow to category, which the loop below lists.
        Workflow create = factory.generateCreateWorkflow(table, category, true, Collections.<Column> emptyList());
        Workflow read = factory.generateReadWorkflow(table, category, true);
        Workflow update = factory.generateUpdateWorkflow(table, category, true, Collections.<Column> emptyList());
        Workflow delete = factory.generateDeleteWorkflow(table, category, true);
        for (Workflow workflow : category.getWorkflows()) {
            System.out.println("Generated \"" + workflow.getName() + "\"");
        }

        // 5. The workflows run as the host runs them.
        String tableId = table.getId();
        // Rows 1 and 2 are written without the uniqueness check. The third call repeats ID 1 with
        // isUnique true and is refused, so run prints the refusal and returns null.
        run(create, tableId, "ID", "1", "NAME", "first", "DONE", "YES", "isUnique", false);
        run(create, tableId, "ID", "2", "NAME", "second", "DONE", "NO", "isUnique", false);
        run(create, tableId, "ID", "1", "NAME", "first", "DONE", "YES", "isUnique", true);
        // All column inputs are null here, so the read has no filter and returns both rows as an
        // ActiveRecord array.
        ActiveRecord[] records = (ActiveRecord[]) run(read, tableId, "isUnique", false);
        // The record is handed back as the host hands one between workflows: by its id.
        ActiveRecord first = (ActiveRecord) start.find(ActiveRecord.TYPE_NAME, records[0].getId());
        // Field keys come back in the database's case, so a case-insensitive map lets get("ID")
        // work whether the key is ID or id.
        Map<String, Object> fields = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        fields.putAll(first.getFields());
        // For example, a NAME of first is sent as "first, renamed", and DONE is set to NO.
        run(update, tableId, "ID", fields.get("ID"), "NAME", fields.get("NAME") + ", renamed", "DONE", "NO",
                "loadRecordData", false, "record", first);
        // Because keys compare case-insensitively, putAll overwrites the first record's entries,
        // so ID now holds the second record's id.
        fields.putAll(records[1].getFields());
        // With isUnique true, the delete is refused unless exactly one row matches the given ID.
        run(delete, tableId, "ID", fields.get("ID"), "isUnique", true);

        // 6. What is left, and the clean-up.
        System.out.println("Rows left: " + Arrays.toString(database.readCustomQuery("SELECT * FROM " + tableName)));
        // The table is dropped before the definition is deleted, while the database can still be
        // reached through it.
        database.executeCustomQuery("DROP TABLE " + tableName);
        // Deleting fires a removed event through the publisher, and the listing printed next no
        // longer contains the definition.
        configuration.delete(database);
        System.out.println("Databases: " + start.findAll(ConfigurationServiceImpl.DATABASE));
    }

    /**
     * Evaluates the workflow's script with the table found through the start and the inputs given
     * as name and value (column names in any case; inputs not given are null); prints and returns
     * result.
     */
    private static Object run(Workflow workflow, String tableId, Object... namesAndValues) throws Exception {
        // Case-insensitive keys let workflow parameter names match the inputs in any case; a name
        // not given reads as null.
        Map<String, Object> inputs = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        // Arguments come in name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            inputs.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // Context.enter binds a context to this thread; the matching Context.exit sits in finally
        // so an exit happens on every path.
        Context context = Context.enter();
        try {
            Scriptable scope = context.initStandardObjects();
            // Gives scripts a System.log that prints the text with a "  log: " prefix.
            context.evaluateString(scope, "var System = { log : function (text) { java.lang.System.out.println('  log: ' + text); } };", "System", 1, null);
            // The table is fetched again through start by its id, which holds the database id,
            // Table.NAME_DELIMITER and the table name.
            ScriptableObject.putProperty(scope, "table", Context.javaToJS(start.find(Table.TYPE_NAME, tableId), scope));
            // Every declared parameter becomes a property, null when not given, so the script can
            // read each name without a reference error.
            for (ScriptModuleParameter parameter : workflow.getParameters()) {
                ScriptableObject.putProperty(scope, parameter.getName(),
                        Context.javaToJS(inputs.get(parameter.getName()), scope));
            }
            System.out.println("Running \"" + workflow.getName() + "\" with " + inputs);
            // The root item is cast to WorkflowItemTask, whose script content is run in the scope
            // prepared above.
            context.evaluateString(scope, ((WorkflowItemTask) workflow.getRootWorkflowItem()).getScriptContent(),
                    workflow.getName(), 1, null);
            // The script leaves its output in the variable result, which unwrapValue turns back
            // into a Java value.
            Object result = JsTypeConverter.unwrapValue(scope.get("result", scope));
            // Arrays are printed element by element, not as an array reference.
            System.out.println("  result: " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
            return result;
        } catch (WrappedException e) {
            // A Java exception thrown inside the script arrives wrapped. Its message is printed
            // and null returned, so main carries on after a refused step; any other exception
            // propagates.
            System.out.println("  refused: " + e.getWrappedException().getMessage());
            return null;
        } finally {
            Context.exit();
        }
    }
}

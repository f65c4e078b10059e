/*
 * Checks the Create, Read, Update and Delete workflows that WorkflowFactoryImpl generates from a
 * mapped table. Before each test an in-memory HSQLDB database gets a PEOPLE table with an integer
 * key, a text column, a boolean and a CLOB, which is then mapped through addTables. After each
 * test the table is dropped again. Small helpers search a generated workflow's parameters,
 * attributes and presentation tree. assertGenerated checks what all four kinds share, and each
 * test then checks its own extra inputs, output, script line and input qualifiers.
 */
package com.vmware.o11n.plugin.database.workflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.PresentationStep;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDataBinding;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQEditableEditor;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.model.type.qualifier.TQOgnlValidator;
import ch.dunes.model.type.qualifier.TQTextInput;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowItemTask;

import com.vmware.o11n.plugin.database.Column;
import com.vmware.o11n.plugin.database.Database;
import com.vmware.o11n.plugin.database.DatabaseException;
import com.vmware.o11n.plugin.database.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The four generated workflows for a table mapped from HSQLDB in memory, in a stand-in category.
 */
public class WorkflowFactoryTest {

    /**
     * JUnit 4 builds a new test instance for every test, so the factory and the category start
     * empty each time.
     */
    private final WorkflowFactory factory = new WorkflowFactoryImpl();
    private final WorkflowCategory category = new WorkflowCategory();
    private Database database;
    private Table people;

    @Before
    public void mapTable() {
        database = new Database();
        database.setName("workflows");
        database.setType("HSQLDB");
        database.setConnectionURL("jdbc:hsqldb:mem:workflows");
        database.setUsername("SA");
        // This configuration id reappears inside the databaseResource attribute's URI checked in
        // assertGenerated.
        database.setConfigurationId("native-7");
        database.executeCustomQuery("CREATE TABLE PEOPLE (ID INTEGER NOT NULL PRIMARY KEY, FULL_NAME VARCHAR(50),"
                + " ACTIVE BOOLEAN, NOTES CLOB)");
        // Only one table name is passed, so index 0 is the mapped PEOPLE table.
        people = database.addTables("PEOPLE").get(0);
    }

    @After
    public void dropTable() {
        // Dropping the table keeps the next setup's CREATE TABLE from meeting a PEOPLE table left
        // over from this test.
        database.executeCustomQuery("DROP TABLE PEOPLE");
    }

    /**
     * Formats each parameter as "name:type", for example "ID:string", so parameter lists compare
     * as plain string lists.
     */
    private static List<String> names(Collection<ScriptModuleParameter> parameters) {
        List<String> names = new ArrayList<String>();
        for (ScriptModuleParameter parameter : parameters) {
            names.add(parameter.getName() + ":" + parameter.getType());
        }
        return names;
    }

    /**
     * Assumes the root item is a script task; any other root kind ends in ClassCastException.
     */
    static String script(Workflow workflow) {
        return ((WorkflowItemTask) workflow.getRootWorkflowItem()).getScriptContent();
    }

    /**
     * Gives null when no attribute has the name, so a missing attribute shows up as a
     * NullPointerException at the caller's getValue.
     */
    private static Attribute attribute(Workflow workflow, String name) {
        for (Attribute attribute : workflow.getAttributes()) {
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Walks steps, then groups, then parameters, casting at each level; the first input with the
     * name wins, and null means none was found.
     */
    private static PresentationParameter parameter(Workflow workflow, String name) {
        for (PresentationElement step : workflow.getPresentation().getElements()) {
            for (PresentationElement group : ((PresentationStep) step).getElements()) {
                for (PresentationParameter parameter : ((PresentationGroup) group).getElements()) {
                    if (parameter.getParameterName().equals(name)) {
                        return parameter;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives the first qualifier whose type is an instance of the class, or null; the assertNull
     * checks rely on this to prove a qualifier was not added.
     */
    private static TypeQualifierValue qualifier(Workflow workflow, String parameterName, Class<?> type) {
        for (TypeQualifierValue value : parameter(workflow, parameterName).getTypeQualifierValuesAsArray()) {
            if (type.isInstance(value.getQualifier())) {
                return value;
            }
        }
        return null;
    }

    /**
     * What every generated workflow holds: its name in the category, the column inputs, the
     * script header and the two attributes bound to the root item.
     */
    private void assertGenerated(Workflow workflow, String prefix) {
        // The expected name is derived from the kind prefix and the table name.
        assertEquals(WorkflowFactoryImpl.getWorkflowName(prefix, "PEOPLE"), workflow.getName());
        // Exactly this workflow sits in the category, so generating a workflow also inserts it.
        assertEquals(Arrays.asList(workflow), new ArrayList<Workflow>(category.getWorkflows()));
        // Every column becomes an input of type string in table order, whatever its SQL type;
        // subList(0, 4) leaves the kind-specific inputs after the columns to each test.
        assertEquals(Arrays.asList("ID:string", "FULL_NAME:string", "ACTIVE:string", "NOTES:string"),
                names(workflow.getParameters()).subList(0, 4));
        // The description is derived from the column name, so FULL_NAME becomes "Full Name".
        assertEquals("Full Name", parameter(workflow, "FULL_NAME").getDescription());
        // The script opens with a columns object that maps each column name to the input of the
        // same name, one tab-indented entry per line.
        assertTrue(script(workflow), script(workflow).startsWith(
                "var columns = {\n\tID : ID,\n\tFULL_NAME : FULL_NAME,\n\tACTIVE : ACTIVE,\n\tNOTES : NOTES\n};\n"));

        // assertSame: the attribute holds the mapped Table object itself.
        assertSame(people, attribute(workflow, "table").getValue());
        // The resource attribute is a dunes URI that carries the configuration id 'native-7'.
        assertEquals("dunes://service.dunes.ch/ResourceElement?id='native-7'&dunesName='ResourceElement'",
                attribute(workflow, "databaseResource").getValue());
        List<String> bound = new ArrayList<String>();
        for (BindingElement binding : workflow.getRootWorkflowItem().getInBinding()) {
            bound.add(binding.getName() + ":" + binding.getType());
        }
        // containsAll lets other in-bindings exist alongside these two, each written as
        // "name:type".
        assertTrue(bound.toString(), bound.containsAll(Arrays.asList("table:SQL:Table", "databaseResource:ResourceElement")));
    }

    @Test
    public void generatesTheCreateWorkflow() {
        Workflow workflow = factory.generateCreateWorkflow(people, category, false,
                Arrays.asList(people.getColumnByName("FULL_NAME")));

        assertGenerated(workflow, "Create");
        // isUnique comes fifth, right after the four column inputs.
        assertEquals("isUnique:boolean", names(workflow.getParameters()).get(4));
        assertEquals(Arrays.asList("result:SQL:ActiveRecord"), names(workflow.getOutParameters()));
        assertTrue(script(workflow).contains("result = table.createRecord(columns, isUnique);\n"));

        // ID, the NOT NULL key, is mandatory in Create and validated by the isValidNumberOrEmpty
        // action; the nullable ACTIVE column gets no mandatory qualifier.
        assertEquals(Boolean.TRUE, qualifier(workflow, "ID", TQMandatory.class).getValue());
        assertEquals("GetAction(\"com.vmware.library.sql\",\"isValidNumberOrEmpty\").call(#__current)",
                qualifier(workflow, "ID", TQOgnlValidator.class).getExpression());
        assertEquals(Boolean.FALSE, qualifier(workflow, "FULL_NAME", TQEditableEditor.class).getValue());
        // The boolean column is offered as a choice of "", "YES" and "NO", the same strings
        // convertBooleanForPresentation produces.
        assertArrayEquals(new String[] { "", "YES", "NO" },
                (String[]) qualifier(workflow, "ACTIVE", TQGenericEnumeration.class).getValue());
        assertNull(qualifier(workflow, "ACTIVE", TQMandatory.class));
        // The CLOB column gets a text input qualifier.
        assertNotNull(qualifier(workflow, "NOTES", TQTextInput.class));
        assertNotNull(parameter(workflow, "isUnique"));
    }

    @Test
    public void generatesTheReadWorkflow() {
        Workflow workflow = factory.generateReadWorkflow(people, category, false);

        assertGenerated(workflow, "Read");
        assertEquals("isUnique:boolean", names(workflow.getParameters()).get(4));
        // Read returns an array of records, whereas Create returns a single one.
        assertEquals(Arrays.asList("result:Array/SQL:ActiveRecord"), names(workflow.getOutParameters()));
        assertTrue(script(workflow).contains("result = table.readRecords(columns, isUnique);\n"));
        // Unlike Create, Read does not make ID mandatory.
        assertNull(qualifier(workflow, "ID", TQMandatory.class));
    }

    @Test
    public void generatesTheUpdateWorkflow() {
        Workflow workflow = factory.generateUpdateWorkflow(people, category, false,
                Arrays.asList(people.getColumnByName("ID")));

        assertGenerated(workflow, "Update");
        // Update takes loadRecordData and record as inputs five and six instead of isUnique.
        assertEquals(Arrays.asList("loadRecordData:boolean", "record:SQL:ActiveRecord"),
                names(workflow.getParameters()).subList(4, 6));
        assertEquals(Arrays.asList("result:number"), names(workflow.getOutParameters()));
        assertTrue(script(workflow).contains("result = table.updateRecord(record, columns);\n"));

        // Passes when loading is off, or when loading is on and a record is given.
        assertEquals("#loadRecordData == true && #record != null || #loadRecordData == false",
                qualifier(workflow, "loadRecordData", TQOgnlValidator.class).getExpression());
        // When loading, the record defaults to findUniqueRecord called with the table and all four
        // column inputs in column order; otherwise it keeps the given record.
        assertEquals("#loadRecordData ? GetAction(\"com.vmware.library.sql\",\"findUniqueRecord\")"
                + ".call(#table, new Object[]{#ID,#FULL_NAME,#ACTIVE,#NOTES}) : #record",
                qualifier(workflow, "record", TQDefaultValue.class).getExpression());
        // ID can be edited only while loading is off.
        assertEquals("!#loadRecordData", qualifier(workflow, "ID", TQEditableEditor.class).getExpression());
        assertNull(qualifier(workflow, "ID", TQMandatory.class));
        // Column inputs take their values from the chosen record's fields; the boolean field goes
        // through the convertBoolean action first.
        assertEquals("#record.FULL_NAME", qualifier(workflow, "FULL_NAME", TQDataBinding.class).getExpression());
        assertEquals("GetAction(\"com.vmware.library.sql\",\"convertBoolean\").call(#record.ACTIVE)",
                qualifier(workflow, "ACTIVE", TQDataBinding.class).getExpression());
    }

    @Test
    public void generatesTheDeleteWorkflow() {
        Workflow workflow = factory.generateDeleteWorkflow(people, category, false);

        assertGenerated(workflow, "Delete");
        assertEquals("isUnique:boolean", names(workflow.getParameters()).get(4));
        // Delete returns a number, as Update does.
        assertEquals(Arrays.asList("result:number"), names(workflow.getOutParameters()));
        assertTrue(script(workflow).contains("result = table.deleteRecords(columns, isUnique);\n"));
    }

    @Test
    public void overwritesOnlyWhenAsked() {
        // The second call, made with overwrite true, replaces the first: the category ends up
        // holding only the second, distinct workflow.
        Workflow first = factory.generateCreateWorkflow(people, category, false, Collections.<Column> emptyList());
        Workflow second = factory.generateCreateWorkflow(people, category, true, Collections.<Column> emptyList());
        assertEquals(Arrays.asList(second), new ArrayList<Workflow>(category.getWorkflows()));
        assertTrue(first != second);

        // Once all four kinds exist, regenerating any of them without overwrite is refused. Create
        // and Read throw DatabaseException, Update and Delete throw IllegalArgumentException, and
        // the category still holds four workflows.
        factory.generateReadWorkflow(people, category, false);
        factory.generateUpdateWorkflow(people, category, false, Collections.<Column> emptyList());
        factory.generateDeleteWorkflow(people, category, false);
        assertRefused(DatabaseException.class,
                () -> factory.generateCreateWorkflow(people, category, false, Collections.<Column> emptyList()));
        assertRefused(DatabaseException.class, () -> factory.generateReadWorkflow(people, category, false));
        assertRefused(IllegalArgumentException.class,
                () -> factory.generateUpdateWorkflow(people, category, false, Collections.<Column> emptyList()));
        assertRefused(IllegalArgumentException.class, () -> factory.generateDeleteWorkflow(people, category, false));
        assertEquals(4, category.getWorkflows().size());
    }

    /**
     * The exact class is compared, so a subclass fails the check, and the cause must be non-null.
     * fail() throws an AssertionError, which is not a RuntimeException, so it escapes this catch.
     */
    private static void assertRefused(Class<? extends RuntimeException> type, Runnable generation) {
        try {
            generation.run();
            fail();
        } catch (RuntimeException e) {
            assertSame(type, e.getClass());
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("already exists in this category"));
        }
    }
}

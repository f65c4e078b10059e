/*
 * Covers WorkflowBuilder's static createWorkflow overloads and its insertWorkflow forms.
 * createWorkflow only builds a workflow linked to the category, with a script task root, end items
 * and an input form; it does not add the workflow to the category. insertWorkflow goes through the
 * client taken from the category's own factory and makes the workflow appear in
 * category.getWorkflows, in insertion order. Blank names, empty scripts and duplicate names are
 * refused.
 */
package com.vmware.o11n.plugin.sdkbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationStep;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class WorkflowBuilderTest {

    private final WorkflowCategory category = new WorkflowCategory();
    /**
     * The client is the category's own factory cast to IVSOFactoryClient, so inserts made through
     * it show up in this same category.
     */
    private final IVSOFactoryClient client = (IVSOFactoryClient) category.getFactory();
    private final WorkflowBuilder builder = new WorkflowBuilder();

    /**
     * Formats each parameter as "name:type:description", for example "a:String:a".
     */
    private static List<String> describe(Collection<ScriptModuleParameter> parameters) {
        List<String> result = new ArrayList<String>();
        for (ScriptModuleParameter parameter : parameters) {
            result.add(parameter.getName() + ":" + parameter.getType() + ":" + parameter.getDescription());
        }
        return result;
    }

    @Test
    public void createsWorkflowsWithDefaults() throws WorkflowBuilderException {
        // In the shortest overload the types default to String and each description defaults to
        // the parameter name.
        Workflow plain = WorkflowBuilder.createWorkflow(category, "plain", Arrays.asList("a"), Arrays.asList("b"), "b = a;");
        assertEquals(Arrays.asList("a:String:a"), describe(plain.getParameters()));
        assertEquals(Arrays.asList("b:String:b"), describe(plain.getOutParameters()));

        // Giving types still leaves the descriptions at the parameter names.
        Workflow typed = WorkflowBuilder.createWorkflow(category, "typed", Arrays.asList("a"), Arrays.asList("number"),
                Arrays.asList("b"), Arrays.asList("boolean"), "b = a > 0;");
        assertEquals(Arrays.asList("a:number:a"), describe(typed.getParameters()));
        assertEquals(Arrays.asList("b:boolean:b"), describe(typed.getOutParameters()));

        // The longest overload also takes one description per parameter, as "An a" shows.
        Workflow described = WorkflowBuilder.createWorkflow(category, "described", Arrays.asList("a"),
                Arrays.asList("number"), Arrays.asList("An a"), Arrays.asList("b"), Arrays.asList("number"),
                Arrays.asList("A b"), "b = a;");
        assertEquals(Arrays.asList("a:number:An a"), describe(described.getParameters()));

        // The root is a script task that holds the script verbatim and binds the inputs and
        // outputs by name.
        WorkflowItemTask task = (WorkflowItemTask) described.getRootWorkflowItem();
        assertEquals("b = a;", task.getScriptContent());
        assertEquals("a", task.getInBinding().get(0).getName());
        assertEquals("b", task.getOutBinding().get(0).getName());
        // Normal completion leads to an end item with mode 0, and errors lead to one with mode 1,
        // with the error bound to "errorCode".
        assertEquals(0, ((WorkflowItemEnd) task.getOutItem()).getEndMode());
        assertEquals(1, ((WorkflowItemEnd) task.getCatchItem()).getEndMode());
        assertEquals("errorCode", task.getExceptionBindingName());
        // The form has one step titled with the workflow name, whose first group lists the inputs.
        PresentationStep step = (PresentationStep) described.getPresentation().getElements().get(0);
        assertEquals("described", step.getTitle());
        assertEquals("a", ((PresentationGroup) step.getElements().get(0)).getElements().get(0).getParameterName());
        assertSame(category, described.getWorkflowCategory());
        // The workflow points to its category, but the category still lists nothing until an
        // insert.
        assertTrue(category.getWorkflows().isEmpty());
    }

    @Test
    public void insertsWorkflowsInTheirFourForms() throws WorkflowBuilderException {
        List<String> none = new ArrayList<String>();
        // Four insert forms: an already built workflow, and three overloads that match
        // createWorkflow's arities; empty lists give workflows with no parameters.
        builder.insertWorkflow(WorkflowBuilder.createWorkflow(category, "one", none, none, "1;"), client);
        builder.insertWorkflow(category, "two", none, none, "2;", client);
        builder.insertWorkflow(category, "three", none, none, none, none, "3;", client);
        builder.insertWorkflow(category, "four", none, none, none, none, none, none, "4;", client);

        List<String> names = new ArrayList<String>();
        for (Workflow workflow : category.getWorkflows()) {
            names.add(workflow.getName());
        }
        assertEquals(Arrays.asList("one", "two", "three", "four"), names);
        try {
            // A second insert under an existing name throws WorkflowBuilderException with a
            // message that names the workflow.
            builder.insertWorkflow(category, "two", none, none, "again;", client);
            fail();
        } catch (WorkflowBuilderException e) {
            assertEquals("A workflow with the same name (two) already exists in this category!", e.getMessage());
        }
    }

    @Test
    public void refusesABlankNameOrScript() throws WorkflowBuilderException {
        List<String> none = new ArrayList<String>();
        // A blank name, an empty script and a null name are each refused with
        // IllegalArgumentException.
        for (String[] nameAndScript : new String[][] { { " ", "1;" }, { "name", "" }, { null, "1;" } }) {
            try {
                WorkflowBuilder.createWorkflow(category, nameAndScript[0], none, none, nameAndScript[1]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}

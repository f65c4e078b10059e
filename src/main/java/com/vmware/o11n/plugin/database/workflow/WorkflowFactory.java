package com.vmware.o11n.plugin.database.workflow;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;

import com.vmware.o11n.plugin.database.Column;
import com.vmware.o11n.plugin.database.DatabaseException;
import com.vmware.o11n.plugin.database.Table;

import java.util.List;

/**
 * Implementations of this interface will generate the supported Workflows for the passed table. Every generated
 * {@link Workflow} can be customized and optionally moved to other {@link WorkflowCategory}.
 * 
 */
public interface WorkflowFactory {
    /**
     * Generates a Workflow for INSERT-ing in a specified table
     * 
     * @param table
     *            the {@link Table} for which the Workflow is generated.
     * @param workflowCategory
     *            the {@link WorkflowCategory} in which the workflow should be placed.
     * @param overwriteWorkflow
     *            if <code>true</code>, a workflow of the same name in the category is deleted first.
     * @param readOnlyColumns
     *            the columns that the workflow's form shows as not editable.
     * @return the workflow
     * @throws DatabaseException
     *             - in case of any DB error while building the Workflow
     */
    Workflow generateCreateWorkflow(Table table, WorkflowCategory workflowCategory, boolean overwriteWorkflow,
            List<Column> readOnlyColumns) throws DatabaseException;

    /**
     * Generates a Workflow for SELECT-ing a row or rows from the passed table.
     * 
     * @param table
     *            the {@link Table} for which the Workflow is generated.
     * @param workflowCategory
     *            the {@link WorkflowCategory} in which the workflow should be placed.
     * @param overwriteWorkflow
     *            if <code>true</code>, a workflow of the same name in the category is deleted first.
     * @return the workflow
     * @throws DatabaseException
     *             - in case of any DB error while building the Workflow
     */
    Workflow generateReadWorkflow(Table table, WorkflowCategory workflowCategory, boolean overwriteWorkflow)
            throws DatabaseException;

    /**
     * Generates a Workflow for UPDATE-ing a row in a specified table
     * 
     * @param table
     *            the {@link Table} for which the Workflow is generated.
     * @param workflowCategory
     *            the {@link WorkflowCategory} in which the workflow should be placed.
     * @param overwriteWorkflow
     *            if <code>true</code>, a workflow of the same name in the category is deleted first.
     * @param readOnlyColumns
     *            the columns that the workflow's form locks once a record is loaded.
     * @return the workflow
     * @throws DatabaseException
     *             - in case of any DB error while building the Workflow
     */
    Workflow generateUpdateWorkflow(Table table, WorkflowCategory workflowCategory, boolean overwriteWorkflow,
            List<Column> readOnlyColumns) throws DatabaseException;

    /**
     * Generates a Workflow for DELETE-ing a row in a specified table
     * 
     * @param table
     *            the {@link Table} for which the Workflow is generated.
     * @param workflowCategory
     *            the {@link WorkflowCategory} in which the workflow should be placed.
     * @param overwriteWorkflow
     *            if <code>true</code>, a workflow of the same name in the category is deleted first.
     * @return the workflow
     * @throws DatabaseException
     *             - in case of any DB error while building the Workflow
     */
    Workflow generateDeleteWorkflow(Table table, WorkflowCategory workflowCategory, boolean overwriteWorkflow)
            throws DatabaseException;
}

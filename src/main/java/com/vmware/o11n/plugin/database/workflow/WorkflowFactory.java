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
     * @param fillDefaultSystemFields
     *            if <code>true</code> the generated Workflow will use git,date, seqno etc. and will generate the
     *            schema accordingly.
     * @param columns
     *            a list of columns in the table for which the Workflow is generated. Can be used to exclude certain
     *            columns from being used in this generated Workflow. <b>NOTE</b> however that if any of the not-null
     *            column is excluded from this list, the default value should be provided or in some cases (ie. MySQL)
     *            the database should be able to autoassign a value (ie. sequence fields).
     * @return the workflow
     * @throws DatabaseException
     *             - in case of any DB error while building the Workflow
     */
    Workflow generateCreateWorkflow(Table table, WorkflowCategory workflowCategory, boolean fillDefaultSystemFields,
            List<Column> columns) throws DatabaseException;

    /**
     * Generates a Workflow for SELECT-ing a row or rows from the passed table.
     * 
     * @param table
     *            the {@link Table} for which the Workflow is generated.
     * @param workflowCategory
     *            the {@link WorkflowCategory} in which the workflow should be placed.
     * @param useSystemFields
     *            if <code>true</code> the generated Workflow will use git,date, seqno etc. and will generate the
     *            schema accordingly.
     * @return the workflow
     * @throws DatabaseException
     *             - in case of any DB error while building the Workflow
     */
    Workflow generateReadWorkflow(Table table, WorkflowCategory workflowCategory, boolean useSystemFields)
            throws DatabaseException;

    /**
     * Generates a Workflow for UPDATE-ing a row in a specified table
     * 
     * @param table
     *            the {@link Table} for which the Workflow is generated.
     * @param workflowCategory
     *            the {@link WorkflowCategory} in which the workflow should be placed.
     * @param addGit
     *            if <code>true</code> the generated Workflow will use git and will generate the
     *            schema accordingly.
     * @param columns
     *            a list of columns in the table for which the Workflow is generated. Can be used to exclude certain
     *            columns from being used in this generated Workflow. <b>NOTE</b> however that if any non-variable input
     *            to column mapping is excluded from the generated SQL the parameter will skipped, non-existent. Thus,
     *            resulting in erroneous Workflow scheme being generated.
     * @return the workflow
     * @throws DatabaseException
     *             - in case of any DB error while building the Workflow
     */
    Workflow generateUpdateWorkflow(Table table, WorkflowCategory workflowCategory, boolean addGit,
            List<Column> columns) throws DatabaseException;

    /**
     * Generates a Workflow for DELETE-ing a row in a specified table
     * 
     * @param table
     *            the {@link Table} for which the Workflow is generated.
     * @param workflowCategory
     *            the {@link WorkflowCategory} in which the workflow should be placed.
     * @param addGit
     *            if <code>true</code> the generated Workflow will use git and will generate the
     *            schema accordingly.
     * @return the workflow
     * @throws DatabaseException
     *             - in case of any DB error while building the Workflow
     */
    Workflow generateDeleteWorkflow(Table table, WorkflowCategory workflowCategory, boolean addGit)
            throws DatabaseException;
}

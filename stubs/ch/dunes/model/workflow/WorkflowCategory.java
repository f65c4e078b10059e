// Stand-in for the host's ch.dunes.model.workflow.WorkflowCategory: a folder of workflows. Its factory is the
// host's client for it: it lists the category's workflows and inserts new ones into it.
package ch.dunes.model.workflow;

import ch.dunes.model.client.IVSOFactoryClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WorkflowCategory {

	private final List<Workflow> workflows = new ArrayList<Workflow>();

	private final IVSOFactoryClient factory = new IVSOFactoryClient() {
		@Override
		public Collection<?> getWorkflows(WorkflowCategory category) {
			return new ArrayList<Workflow>(category.getWorkflows());
		}

		@Override
		public Workflow insertNewWorkflow(Workflow workflow, List<WorkflowItem> content, Object options) {
			workflow.setWorkflowCategory(WorkflowCategory.this);
			workflows.add(workflow);
			return workflow;
		}
	};

	/**
	 * The category's own list: removing from it removes the workflow from the category.
	 */
	public Collection<Workflow> getWorkflows() {
		return workflows;
	}

	public Object getFactory() {
		return factory;
	}
}

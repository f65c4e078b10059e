// Stand-in for the host's ch.dunes.model.client.IVSOFactoryClient: the host's client for listing and inserting
// workflows.
package ch.dunes.model.client;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

public interface IVSOFactoryClient {

	Collection<?> getWorkflows(WorkflowCategory category) throws RemoteException, DunesServerException;

	Workflow insertNewWorkflow(Workflow workflow, List<WorkflowItem> content, Object options)
			throws RemoteException, DunesServerException;
}

// Stand-in for the host's ch.dunes.model.pkg.PackageHelper: deletes a workflow from its category.
package ch.dunes.model.pkg;

import ch.dunes.model.ar.AccessRightsException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

public final class PackageHelper {

	private PackageHelper() {
	}

	public static void deletePackageObject(Workflow workflow)
			throws AccessRightsException, RemoteException, DunesServerException {
		workflow.getWorkflowCategory().getWorkflows().remove(workflow);
	}
}

/*
 * Builds a workflow model around a single scripting task and can insert it through an
 * IVSOFactoryClient. The createWorkflow overloads chain from the shortest to the longest argument
 * list. The short forms default every type to "String" and every description to the parameter
 * name. The full form builds the workflow: an errorCode attribute, input and output parameters, a
 * scripting task bound to all of them, a normal end and an exception end, and a one-step input
 * presentation. It then saves the content. Each insertWorkflow overload builds or takes a workflow
 * and refuses a name already used in its category before asking the client to insert it. Checked
 * failures are wrapped in WorkflowBuilderException, and bad arguments fail Commons Lang Validate
 * with IllegalArgumentException.
 */
package com.vmware.o11n.plugin.sdkbuilder;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.PresentationStep;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.model.loader.project.UUIDGenerationException;
import com.vmware.o11n.model.loader.project.UUIDGeneratorFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The WorkflowBuilder facilitates the creation and insertion of workflows through the VSO client.
 * </p>
 *
 */
public class WorkflowBuilder {

	private static final Logger log = LoggerFactory.getLogger(WorkflowBuilder.class);

	public static final String STRING_TYPE = "String";

	/**
	 * The duplicate check compares exact, case-sensitive names, and only among the workflows the
	 * client returns for this workflow's category. A match throws before anything is inserted.
	 * Remote and server errors are rethrown with their message and cause.
	 */
	public Workflow insertWorkflow(Workflow workflow, IVSOFactoryClient client) throws WorkflowBuilderException {
		Validate.notNull(workflow, "Invalid workflow 'null'!");

		Workflow insertedWorkflow = null;
		try {
			/* First check if the workflow exists (same category and name) */
			Collection<?> existingWorkflows = client.getWorkflows(workflow.getWorkflowCategory());
			for (Object existingWorkflow : existingWorkflows) {
				// Each element returned by the client is cast to Workflow for the name comparison.
				if (StringUtils.equals(workflow.getName(), ((Workflow) existingWorkflow).getName())) {
					throw new WorkflowBuilderException("A workflow with the same name (" + workflow.getName()
							+ ") already exists in this category!");
				}
			}

			/* Insert the workflow */
			insertedWorkflow = client.insertNewWorkflow(workflow, workflow.getWorkflowContent(), null);
		} catch (RemoteException e) {
			throw new WorkflowBuilderException(e.getMessage(), e);

		} catch (DunesServerException e) {
			throw new WorkflowBuilderException(e.getMessage(), e);

		}
		log.info("Workflow '" + insertedWorkflow.getName() + "' inserted!");

		return insertedWorkflow;
	}

	/**
	 * These convenience overloads build the workflow with the static createWorkflow and then
	 * delegate to insertWorkflow(Workflow, client), so the same duplicate check applies.
	 */
	public Workflow insertWorkflow(WorkflowCategory category, String name, List<String> inputNames,
			List<String> outputNames, String scriptContent, IVSOFactoryClient client) throws WorkflowBuilderException {
		return insertWorkflow(createWorkflow(category, name, inputNames, outputNames, scriptContent), client);
	}

	public Workflow insertWorkflow(WorkflowCategory category, String name, List<String> inputNames,
			List<String> inputTypes, List<String> outputNames, List<String> outputTypes, String scriptContent,
			IVSOFactoryClient client) throws WorkflowBuilderException {
		return insertWorkflow(createWorkflow(category, name, inputNames, inputTypes, outputNames, outputTypes,
				scriptContent), client);
	}

	public Workflow insertWorkflow(WorkflowCategory category, String name, List<String> inputNames,
			List<String> inputTypes, List<String> inputDescriptions, List<String> outputNames,
			List<String> outputTypes, List<String> outputDescriptions, String scriptContent, IVSOFactoryClient client)
			throws WorkflowBuilderException {
		return insertWorkflow(createWorkflow(category, name, inputNames, inputTypes, inputDescriptions, outputNames,
				outputTypes, outputDescriptions, scriptContent), client);
	}

	public static Workflow createWorkflow(WorkflowCategory category, String name, List<String> inputNames,
			List<String> outputNames, String scriptContent) throws WorkflowBuilderException {
		validateCreateWorkflow(category, name, inputNames, outputNames, scriptContent);

		// inputNames is copied only to get a list of the same size, and then every element is
		// overwritten. For example, ["a","b"] becomes ["String","String"].
		List<String> inputTypes = new ArrayList<String>(inputNames);
		Collections.fill(inputTypes, STRING_TYPE);

		List<String> outputTypes = new ArrayList<String>(outputNames);
		Collections.fill(outputTypes, STRING_TYPE);

		return createWorkflow(category, name, inputNames, inputTypes, outputNames, outputTypes, scriptContent);
	}

	public static Workflow createWorkflow(WorkflowCategory category, String name, List<String> inputNames,
			List<String> inputTypes, List<String> outputNames, List<String> outputTypes, String scriptContent)
			throws WorkflowBuilderException {
		validateCreateWorkflow(category, name, inputNames, inputTypes, outputNames, outputTypes, scriptContent);

		// Descriptions default to the parameter names themselves. The copies are separate lists
		// from the name lists passed in.
		List<String> inputDescriptions = new ArrayList<String>(inputNames);
		List<String> outputDescriptions = new ArrayList<String>(outputNames);

		return createWorkflow(category, name, inputNames, inputTypes, inputDescriptions, outputNames, outputTypes,
				outputDescriptions, scriptContent);
	}

	public static Workflow createWorkflow(WorkflowCategory category, String name, List<String> inputNames,
			List<String> inputTypes, List<String> inputDescriptions, List<String> outputNames,
			List<String> outputTypes, List<String> outputDescriptions, String scriptContent)
			throws WorkflowBuilderException {
		// Each overload validates again, and this full check repeats the shorter ones before
		// adding the two description lists.
		validateCreateWorkflow(category, name, inputNames, inputTypes, inputDescriptions, outputNames, outputTypes,
				outputDescriptions, scriptContent);

		Workflow workflow = null;

		try {
			// Each workflow gets a freshly generated UUID. A generation failure is rethrown as
			// WorkflowBuilderException.
			workflow = new Workflow(UUIDGeneratorFactory.createUUIDGenerator().createUUID());
		} catch (UUIDGenerationException e) {
			throw new WorkflowBuilderException(e.getMessage(), e);
		}

		workflow.initWorkflowContent();
		workflow.setObjectName("workflow:name=generic");

		workflow.setName(name);
		workflow.setVersion("0.0.1");
		workflow.setAllowedOperations("vef");
		workflow.setDescription("Autogenerated workflow.");
		// These are layout positions. The start is at (180,20), the scripting task at (140,100),
		// the normal end below it at (180,150) and the exception end to the right at (340,90).
		workflow.setStartLocation(180.0, 20.0);

		/* A variable holding the exception */
		Attribute errorCode = createAttribute("errorCode", STRING_TYPE, "errorCode");

		// This replaces the attributes with errorCode alone.
		// WorkflowGenerator.setWorkflowAttributes later appends to this collection rather than
		// replacing it.
		workflow.setAttributes(Arrays.asList(errorCode));

		/* Workflow input and output parameters */
		workflow.setParameters(createCollectionOfStringParameters(inputNames, inputTypes, inputDescriptions));
		workflow.setOutParameters(createCollectionOfStringParameters(outputNames, outputTypes, outputDescriptions));

		/* The end block, with normal end mode */
		WorkflowItemEnd endItem = new WorkflowItemEnd();
		endItem.setDisplayName("End");
		endItem.setLocation(180.0, 150.0);
		endItem.setEndMode(0);
		workflow.insertWorkflowItem(endItem);

		/* The end of the exception handler, with error end mode */
		WorkflowItemEnd exceptionItem = new WorkflowItemEnd();
		exceptionItem.setDisplayName("Exception");
		exceptionItem.setLocation(340.0, 90.0);
		exceptionItem.setEndMode(1);
		exceptionItem.setExceptionBindingName(errorCode.getName());
		workflow.insertWorkflowItem(exceptionItem);

		/* Scripting block, using the passed in script */
		WorkflowItemTask scriptItem = new WorkflowItemTask();
		scriptItem.setDisplayName("Scripting");
		scriptItem.setLocation(140.0, 100.0);

		/* Bind the workflow level fields to the item fields */
		scriptItem.setInBinding(createCollectionOfBindingElements(workflow.getParameters()));
		scriptItem.setScriptContent(scriptContent);
		scriptItem.setOutBinding(createCollectionOfBindingElements(workflow.getOutParameters()));

		/* Connect out and catch item */
		scriptItem.setOutItem(endItem);
		scriptItem.setCatchItem(exceptionItem);
		// The task and the exception end both name errorCode as their exception binding, so the
		// error raised by the task is held in that attribute on the way to the exception end.
		scriptItem.setExceptionBindingName(errorCode.getName());

		// The task is inserted after the two end items it points to. It is then made the root, so
		// execution begins at the scripting task.
		workflow.insertWorkflowItem(scriptItem);
		workflow.setRootItemName(scriptItem.getName());

		PresentationGroup group = new PresentationGroup();
		group.setTitle("Inputs");

		// Only inputs are shown, in parameter order, each carrying its description. Outputs get no
		// presentation entry. The single step is titled with the workflow name.
		for (PresentationParameter pparameter : createCollectionOfPresentationParameters(workflow.getParameters())) {
			group.addElement(pparameter);
		}

		PresentationStep step = new PresentationStep();
		step.setTitle(name);
		step.addElement(group);

		ParameterPresentation presentation = new ParameterPresentation();
		presentation.addElement(step);
		workflow.setPresentation(presentation);

		// insertWorkflow later reads this category for its duplicate-name check.
		workflow.setWorkflowCategory(category);

		try {
			// Save failures are rethrown as WorkflowBuilderException with the original message and
			// cause.
			workflow.saveContent();
		} catch (RemoteException e) {
			throw new WorkflowBuilderException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw new WorkflowBuilderException(e.getMessage(), e);
		}

		return workflow;
	}

	// == Helpers == //
	private static void validateCreateWorkflow(WorkflowCategory category, String name, List<String> inputNames,
			List<String> outputNames, String scriptContent) {
		Validate.notNull(category, "Invalid category 'null'!");
		// The name and script must contain some non-whitespace text. The lists only need to be
		// non-null and may be empty, which yields a workflow with no parameters.
		Validate.isTrue(StringUtils.isNotBlank(name), "Invalid name '" + name + "'!");
		Validate.notNull(inputNames, "Invalid inputNames 'null'!");
		Validate.notNull(outputNames, "Invalid outputNames 'null'!");
		Validate.isTrue(StringUtils.isNotBlank(scriptContent), "Invalid scriptContent '" + scriptContent + "'!");
	}

	private static void validateCreateWorkflow(WorkflowCategory category, String name, List<String> inputNames,
			List<String> inputTypes, List<String> outputNames, List<String> outputTypes, String scriptContent) {
		validateCreateWorkflow(category, name, inputNames, outputNames, scriptContent);
		Validate.notNull(inputTypes, "Invalid inputTypes 'null'!");
		Validate.notNull(outputTypes, "Invalid outputTypes 'null'!");
	}

	private static void validateCreateWorkflow(WorkflowCategory category, String name, List<String> inputNames,
			List<String> inputTypes, List<String> inputDescriptions, List<String> outputNames,
			List<String> outputTypes, List<String> outputDescriptions, String scriptContent) {
		validateCreateWorkflow(category, name, inputNames, inputTypes, outputNames, outputTypes, scriptContent);
		Validate.notNull(inputDescriptions, "Invalid inputDescriptions 'null'!");
		Validate.notNull(outputDescriptions, "Invalid outputDescriptions 'null'!");
	}

	private static Collection<ScriptModuleParameter> createCollectionOfStringParameters(List<String> parameterNames,
			List<String> parameterTypes, List<String> parameterDescriptions) {
		List<ScriptModuleParameter> parameters = new ArrayList<ScriptModuleParameter>();

		/* Create a parameter for each name, with its type and description */
		Iterator<String> types = parameterTypes.iterator();
		Iterator<String> descriptions = parameterDescriptions.iterator();
		for (String parameterName : parameterNames) {
			parameters.add(createScriptModuleParameter(parameterName, types.next(), descriptions.next()));
		}
		return parameters;
	}

	private static ScriptModuleParameter createScriptModuleParameter(String name, String type, String description) {
		ScriptModuleParameter parameter = new ScriptModuleParameter(name, type);
		parameter.setDescription(description);
		return parameter;
	}

	private static Attribute createAttribute(String name, String type, String description) {
		Attribute attribute = new Attribute(name, type);
		attribute.setDescription(description);
		return attribute;
	}

	private static Collection<PresentationParameter> createCollectionOfPresentationParameters(
			Collection<ScriptModuleParameter> smparameters) {
		Collection<PresentationParameter> pparameters = new ArrayList<PresentationParameter>();

		/* Create a presentation parameter for each parameter passed in */
		for (ScriptModuleParameter smparameter : smparameters) {
			pparameters.add(createPresentationParameter(smparameter));
		}

		return pparameters;
	}

	private static PresentationParameter createPresentationParameter(ScriptModuleParameter smparameter) {
		PresentationParameter pparameter = new PresentationParameter();
		// The presentation parameter keeps a reference to its script module parameter as well as
		// copies of its name and description.
		pparameter.setParameter(smparameter);
		pparameter.setParameterName(smparameter.getName());
		pparameter.setDescription(smparameter.getDescription());

		return pparameter;
	}

	private static Collection<BindingElement> createCollectionOfBindingElements(
			Collection<ScriptModuleParameter> parameters) {
		Collection<BindingElement> bindings = new ArrayList<BindingElement>();

		/* Create a binding for each parameter passed in */
		for (ScriptModuleParameter parameter : parameters) {
			bindings.add(createBindingElement(parameter));
		}

		return bindings;
	}

	private static BindingElement createBindingElement(ScriptModuleParameter parameter) {
		// Source and target both use the parameter's name, so the workflow-level value and the
		// task variable share that name.
		BindingElement binding = new BindingElement(parameter.getName(), parameter.getName(), parameter.getType());
		binding.setDescription(parameter.getDescription());
		return binding;
	}
}

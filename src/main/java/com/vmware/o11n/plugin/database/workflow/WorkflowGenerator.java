/*
 * Collects the inputs, outputs and script body of a workflow for one database table, then passes
 * them to WorkflowBuilder.createWorkflow. The constructor adds one input per table column and
 * starts the script with a JavaScript object literal that maps each column name to the input
 * variable of the same name. Callers may then add inputs or outputs, or append script text to the
 * public scriptBuilder, before they call generateWorkflow. Static helpers add attributes to a
 * workflow that has already been built and can bind them into its root item. They also build
 * presentation groups whose column parameters use the same naming convention as the input
 * descriptions.
 */
package com.vmware.o11n.plugin.database.workflow;

import ch.dunes.model.Attribute;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;

import com.vmware.o11n.plugin.database.Column;
import com.vmware.o11n.plugin.database.Table;
import com.vmware.o11n.plugin.database.util.JsTypeConverter;
import com.vmware.o11n.plugin.sdkbuilder.WorkflowBuilder;
import com.vmware.o11n.plugin.sdkbuilder.WorkflowBuilderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.Validate;

/**
 * This class is a wrapper for the WorkflowBuilder.
 */
public class WorkflowGenerator {

	private final Table table;
	private final WorkflowCategory category;
	/**
	 * The name, type and description lists form parallel triples. Index i in each name list pairs
	 * with index i in its type and description lists. addInput and addOutput keep them in step by
	 * appending to all three at once, and WorkflowBuilder reads them the same way.
	 */
	private final List<String> inputNames;
	private final List<String> inputTypes;
	private final List<String> inputDescriptions;
	private final List<String> outputNames;
	private final List<String> outputTypes;
	private final List<String> outputDescriptions;
	/**
	 * This is public and mutable, so callers can append script code after the column object that
	 * generateInitialContent writes. Whatever it holds when generateWorkflow runs becomes the task
	 * script.
	 */
	public final StringBuilder scriptBuilder;

	/**
	 * Lower-cases the name, turns underscores into spaces, then upper-cases the first character
	 * and each character that follows a space. For example, "FIRST_NAME" becomes "First Name" and
	 * "user_id" becomes "User Id". Null and empty names are returned unchanged. A space in the
	 * last position has no following character to capitalise.
	 */
	public static String applyColumnNamingConvention(String columnName) {
		if ((columnName != null) && (!columnName.isEmpty())) {
			char[] nameArray = columnName.toLowerCase().replace('_', ' ').toCharArray();
			nameArray[0] = Character.toUpperCase(nameArray[0]);
			for (int i = 0; i < nameArray.length; i++) {
				if (Character.isSpaceChar(nameArray[i]) && (i < (nameArray.length - 1))) {
					nameArray[i + 1] = Character.toUpperCase(nameArray[i + 1]);
				}
			}

			return String.valueOf(nameArray);
		} else {
			return columnName;
		}
	}

	public WorkflowGenerator(Table table, WorkflowCategory category) {
		super();
		Validate.notNull(table, "Table is null!");
		Validate.notNull(category, "Category is null!");

		this.inputNames = new ArrayList<String>();
		this.inputTypes = new ArrayList<String>();
		this.inputDescriptions = new ArrayList<String>();
		this.outputNames = new ArrayList<String>();
		this.outputTypes = new ArrayList<String>();
		this.outputDescriptions = new ArrayList<String>();
		scriptBuilder = new StringBuilder();
		this.table = table;
		this.category = category;

		// This runs last, once every list and the builder exist, because it fills them.
		generateInitialContent();
	}

	public void addInput(String name, String type, String description) {
		getInputNames().add(name);
		getInputTypes().add(type);
		getInputDescriptions().add(description);
	}

	public void addOutput(String name, String type, String description) {
		getOutputNames().add(name);
		getOutputTypes().add(type);
		outputDescriptions.add(description);
	}

	protected void generateInitialContent() {
		// Generate standard rows
		scriptBuilder.append("var columns = {");
		// Fill the table values
		for (Column column : table.getColumns()) {
			String columnName = column.getName();
			// Apply column naming convention
			String columnDescr = applyColumnNamingConvention(columnName);
			// Parameter type
			String type = null;
			// Boolean and numeric columns become string inputs. Every other column uses the type
			// category that JsTypeConverter reports for its type id.
			if (JsTypeConverter.isBoolean(column.getTypeId()) || JsTypeConverter.isNumber(column.getTypeId())) {
				// Use string
				type = JsTypeConverter.TypeCategory.STRING.getName();
			} else {
				type = JsTypeConverter.getTypeCategory(column.getTypeId()).getName();
			}

			addInput(columnName, type, columnDescr);

			// Each column adds a line such as "\n\tname : name,", so the object key and its value
			// are both the workflow input with that column name.
			scriptBuilder.append("\n\t").append(columnName).append(" : ").append(columnName).append(',');
		}
		// The trailing comma is only present when at least one column was written. With no columns
		// the buffer ends in "{" and the result is "var columns = {\n};\n". With columns A and B
		// the result is "var columns = {\n\tA : A,\n\tB : B\n};\n".
		if (scriptBuilder.charAt(scriptBuilder.length() - 1) == ',') {
			// Delete last comma
			scriptBuilder.deleteCharAt(scriptBuilder.length() - 1);
		}
		scriptBuilder.append("\n};\n");
	}

	/**
	 * The lists and script are passed as they stand at call time, so every addInput, addOutput and
	 * script append must happen first. A null or blank name fails validation. UUID or save
	 * failures arrive as WorkflowBuilderException.
	 */
	public Workflow generateWorkflow(String workflowName) throws WorkflowBuilderException {
		return WorkflowBuilder.createWorkflow(this.category, workflowName, getInputNames(), getInputTypes(),
				getInputDescriptions(), getOutputNames(), getOutputTypes(), this.outputDescriptions,
				this.scriptBuilder.toString());
	}

	// ############ UTILITY METHODS ############ //

	public static void setWorkflowAttributes(Workflow workflow, Attribute... attributes) {
		// Builds a new collection with the existing attributes first and the given ones after,
		// then replaces the workflow's collection. Names are not checked for duplicates. With no
		// arguments, the existing attributes are simply set back.
		Collection<Attribute> combined = new ArrayList<Attribute>();
		Collection<Attribute> existing = workflow.getAttributes();
		if (existing != null) {
			combined.addAll(existing);
		}
		combined.addAll(Arrays.asList(attributes));
		workflow.setAttributes(combined);
	}

	/**
	 * <p>
	 * Reuse attributes among blocks in the workflow.
	 * </p>
	 *
	 * @param workflow
	 *            The workflow to add the attributes to.
	 * @param attributes
	 *            The attributes to be added
	 */
	public static void setWorkflowAttributesAndBindThem(Workflow workflow, Attribute... attributes) {
		setWorkflowAttributes(workflow, attributes);
		for (Attribute attribute : attributes) {
			// Each attribute becomes an in-binding of the root item under its own name and type.
			// For a workflow made by WorkflowBuilder.createWorkflow, the root item is the
			// scripting task, so the script can read the attribute by name.
			workflow.getRootWorkflowItem().addInBinding(
					new BindingElement(attribute.getName(), attribute.getName(), attribute.getType()));
		}
	}

	public static PresentationParameter createPresentationParameter(String name, String description) {
		PresentationParameter parameter = new PresentationParameter();
		parameter.setParameterName(name);
		parameter.setDescription(description);
		return parameter;
	}

	/**
	 * Column parameters come first, in the table's column order, followed by additionalParameters
	 * in the order given. Each column parameter's name matches the input name that
	 * generateInitialContent created.
	 */
	public static PresentationGroup createPresentationColumnsGroup(Table table, boolean validateMandatoryColumns,
			PresentationParameter... additionalParameters) {
		PresentationGroup group = new PresentationGroup();
		// Add UI parameters for each column
		for (Column column : table.getColumns()) {
			PresentationParameter parameter = new PresentationParameter();
			parameter.setParameterName(column.getName());
			parameter.setDescription(applyColumnNamingConvention(column.getName()));

			// Mandatory TQ
			if (validateMandatoryColumns && column.isMandatory()) {
				// The mandatory qualifier is added only when validateMandatoryColumns is true and
				// the column is mandatory. Otherwise no qualifiers are set here.
				Vector<TypeQualifierValue> qualifiers = new Vector<TypeQualifierValue>();
				TypeQualifierValue mandatoryQualifier = TypeQualifierValue.createStaticTypeQualifierValue(
						new TQMandatory(), true);
				qualifiers.add(mandatoryQualifier);
				parameter.setTypeQualifierValues(qualifiers);
			}

			// Add the newly created parameter
			group.addElement(parameter);
		}
		// Add additional parameters
		for (PresentationParameter parameter : additionalParameters) {
			group.addElement(parameter);
		}

		return group;
	}

	/**
	 * These getters return the live lists, not copies, so changes made through them affect the
	 * workflow that generateWorkflow builds.
	 */
	public List<String> getInputNames() {
		return inputNames;
	}

	public List<String> getInputTypes() {
		return inputTypes;
	}

	public List<String> getInputDescriptions() {
		return inputDescriptions;
	}

	public List<String> getOutputNames() {
		return outputNames;
	}

	public List<String> getOutputTypes() {
		return outputTypes;
	}
}

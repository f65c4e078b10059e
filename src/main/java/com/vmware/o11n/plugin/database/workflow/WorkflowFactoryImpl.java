/*
 * Builds, saves and registers automation workflows that create, read, update or delete records of
 * one database table. Each public generator method follows the same path: it optionally removes an
 * existing workflow with the same generated name, fills a WorkflowGenerator with inputs, outputs
 * and script text, and turns it into a Workflow. It then attaches read-only "table" and
 * "databaseResource" attributes, builds the input presentation and saves the script content.
 * Finally it inserts the result through the shared builder. The only state kept between calls is
 * that builder; the name and OGNL strings are produced from the constants and the table's columns.
 */
package com.vmware.o11n.plugin.database.workflow;

import ch.dunes.model.Attribute;
import ch.dunes.model.ar.AccessRightsException;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.PresentationStep;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDataBinding;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQEditableEditor;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.model.type.qualifier.TQOgnlValidator;
import ch.dunes.model.type.qualifier.TQTextInput;
import ch.dunes.model.type.qualifier.TQVisibleEditor;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.plugin.database.Column;
import com.vmware.o11n.plugin.database.Database;
import com.vmware.o11n.plugin.database.DatabaseException;
import com.vmware.o11n.plugin.database.Table;
import com.vmware.o11n.plugin.database.util.JsTypeConverter;
import com.vmware.o11n.plugin.database.util.JsTypeConverter.TypeCategory;
import com.vmware.o11n.plugin.sdkbuilder.WorkflowBuilder;
import com.vmware.o11n.plugin.sdkbuilder.WorkflowBuilderException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * API for creating different workflows that gives access to the database.
 * 
 */
public class WorkflowFactoryImpl implements WorkflowFactory {

	/**
	 * Input and presentation parameter name shared by the create and delete scripts and by the
	 * "Constraints" group; the read workflow writes the same literal "isUnique" directly, so both
	 * must change together.
	 */
	private static final String shouldValidateName = "isUnique";

	/**
	 * Boolean input of the update workflow; the OGNL expressions below refer to it as
	 * "#loadRecordData", including one hard-coded copy in the visibility qualifier.
	 */
	private static final String LOAD_RECORD_DATA = "loadRecordData";

	/**
	 * Name of the update workflow's record input; it is used in its script, its validators and the
	 * data bindings of every column field.
	 */
	private static final String RECORD_INSTANCE = "record";

	/**
	 * Output parameter name that each generated script assigns to.
	 */
	private static final String OUT_RESULT = "result";

	/**
	 * One builder is kept for the whole factory and used by every generate method to insert the
	 * finished workflow.
	 */
	private final WorkflowBuilder builder = new WorkflowBuilder();

	/**
	 * Produces the name used both to create a workflow and to find one to delete, e.g. prefix
	 * "Create" and table "users" give "Create active record for 'users'".
	 */
	public static String getWorkflowName(String prefix, String tableName) {
		return prefix + " active record for '" + tableName + "'";
	}

	/**
	 * Adds the Table itself as a read-only workflow attribute and binds it as an input of the root
	 * item, so generated scripts such as "table.createRecord(...)" and the OGNL "#table" can reach
	 * it.
	 */
	private void addAttributeTable(Table table, Workflow workflow) throws ConvertorException {
		Attribute tableAttrib = addAttribute(
				"table",
				"SQL:Table",
				workflow);
		tableAttrib.setDescription("Reference to the Table object");
		tableAttrib.setReadOnly(true);
		tableAttrib.setValue(table);
		workflow.getRootWorkflowItem().addInBinding(
				new BindingElement(tableAttrib.getName(), tableAttrib
						.getName(), tableAttrib.getType()));
	}

	/**
	 * Adds a read-only "databaseResource" attribute whose value is a resource URI string built
	 * from the database's configuration id, bound as an input of the root item like the table
	 * attribute.
	 */
	private void addAttributeDatabaseResource(Database database, Workflow workflow) {
		Attribute resourceElement = addAttribute(
				"databaseResource",
				"ResourceElement",
				workflow);
		resourceElement.setDescription("Reference to the Database resource");
		resourceElement.setReadOnly(true);
		resourceElement.setValueAsString(makeResourceDunesURI(database
				.getConfigurationId()));

		workflow.getRootWorkflowItem().addInBinding(
				new BindingElement(resourceElement.getName(), resourceElement
						.getName(), resourceElement.getType()));
	}

	/**
	 * Does some exception handling too. Deletes first workflow that has the
	 * specified name if any.
	 */
	private void deleteWorkflow(final String workflowName, WorkflowCategory category) {
		// Validate workflowName
		if (StringUtils.isBlank(workflowName)) {
			// A blank name could never match a workflow, so it is rejected with DatabaseException
			// before the category is searched.
			throw new DatabaseException("The generated's workflow name is either null or empty string.");
		}

		// If workflow exists it will be deleted first.
		try {
			Collection<Workflow> workflows = category.getWorkflows();
			// Only the first workflow whose name matches is deleted; the loop then returns, and if
			// none matches nothing happens.
			for (Workflow workflow : workflows) {
				if (workflowName.equals(workflow.getName())) {
					PackageHelper.deletePackageObject(workflow);
					return;
				}
			}

		} catch (AccessRightsException e) {
			// Every checked failure from listing or deleting is wrapped in the unchecked
			// DatabaseException, so callers handle one type.
			throw new DatabaseException(e);
		} catch (RemoteException e) {
			throw new DatabaseException(e);
		} catch (DunesServerException e) {
			throw new DatabaseException(e);
		}
	}

	/**
	 * Set the presentation of the input parameters
	 */
	private void generateStandardPresentation(Workflow workflow, Table table, String groupName, String groupDescription, boolean isCreate, List<Column> readOnlyColumns) {
		// Used by the create, read and delete workflows; the update workflow builds its own
		// presentation.
		ParameterPresentation presentation = workflow.getPresentation();

		PresentationGroup group = new PresentationGroup();
		group.setTitle(groupName);
		group.setDescription(groupDescription);

		List<Column> columns = table.getColumns();
		for (Column column : columns) {
			PresentationParameter parameter = new PresentationParameter();
			parameter.setParameterName(column.getName());
			parameter.setDescription(WorkflowGenerator.applyColumnNamingConvention(column.getName()));

			// Starts from the parameter's current qualifiers in a mutable Vector so the additions
			// below add to them rather than replace them.
			Vector<TypeQualifierValue> qualifiers = new Vector<>(
					Arrays.asList(parameter.getTypeQualifierValuesAsArray()));

			// Read-only wins over mandatory because of the else-if, and mandatory is added only
			// when creating; read and delete pass false and an empty read-only list, so all their
			// fields stay optional and editable.
			if (isReadOnly(column, readOnlyColumns)) {
				TypeQualifierValue readOnlyQualifier = TypeQualifierValue.createStaticTypeQualifierValue(
						new TQEditableEditor(),
						false);
				qualifiers.add(readOnlyQualifier);
			} else if (isCreate && column.isMandatory()) {
				TypeQualifierValue mandatoryQualifier = TypeQualifierValue.createStaticTypeQualifierValue(
						new TQMandatory(),
						true);
				qualifiers.add(mandatoryQualifier);
			}

			// multiline input
			if (JsTypeConverter.isLongText(column.getTypeId())) {
				TypeQualifierValue multilineQualifier = TypeQualifierValue.createStaticTypeQualifierValue(
						new TQTextInput(),
						"");
				qualifiers.add(multilineQualifier);
			}

			// Number validation
			TypeCategory typeCategory = JsTypeConverter.getTypeCategory(column.getTypeId());
			// Boolean columns get a fixed choice list whose empty first entry lets the field be
			// left unset, for example when a search should ignore it.
			if (TypeCategory.BOOLEAN == typeCategory) {
				TypeQualifierValue predefinedValuesQualifier = TypeQualifierValue.createStaticTypeQualifierValue(
						new TQGenericEnumeration(),
						new String[]{"", "YES", "NO"});
				qualifiers.add(predefinedValuesQualifier);
			} else if (TypeCategory.NUMBER == typeCategory) {
				addNumberValidationExpressions(qualifiers, column);
			}

			parameter.setTypeQualifierValues(qualifiers);
			group.addElement(parameter);
		}

		// A second group holds only the uniqueness flag, so it shows apart from the column fields.
		PresentationGroup constraintsGroup = new PresentationGroup();
		constraintsGroup.setTitle("Constraints");
		constraintsGroup.setDescription("Manage record constraints.");

		PresentationParameter shouldValidateParam = new PresentationParameter();
		shouldValidateParam.setParameterName(shouldValidateName);
		shouldValidateParam.setDescription("Validate for record uniqueness");

		constraintsGroup.addElement(shouldValidateParam);

		PresentationStep step = new PresentationStep();
		step.setTitle(workflow.getName());
		step.addElement(group);
		step.addElement(constraintsGroup);

		// The presentation is replaced with a list holding this single step, which drops any
		// elements set before.
		List<PresentationElement> elements = new ArrayList<>();
		elements.add(step);
		presentation.setElements(elements);
	}

	private boolean isReadOnly(Column column, List<Column> readOnlyColumns) {
		// Uses List.contains, so a column counts as read-only according to Column's equals method.
		return readOnlyColumns.contains(column);
	}

	private String makeResourceDunesURI(final String id) {
		return String.format(
						"dunes://service.dunes.ch/ResourceElement?id='%s'&dunesName='ResourceElement'",
						id);
	}

	 private Attribute addAttribute(String name, String type, Workflow workflow) {
		// Copies the current attributes, or an empty list when null, into a new list, appends the
		// new attribute and sets the list back, so earlier attributes are kept and the new one
		// comes last.
		List<Attribute> attributes = new ArrayList<Attribute>(
				emptyIfNull(workflow.getAttributes()));
		Attribute attrib = new Attribute(name, type);
		attributes.add(attrib);
		workflow.setAttributes(attributes);
		return attrib;
	}

	/**
	 * Returns an empty {@link Collection} instead of <code>null</code>.
	 */
	private <E> Collection<E> emptyIfNull(Collection<E> collection) {
		// Lets callers wrap the result in a new list without a null check.
		if (collection == null) {
			return Collections.<E> emptyList();
		}
		return collection;
	}

	/**
	 * Generates a workflow that creates a record in the given table.
	 * <ul>
	 * <li>Supports validation for unique data.<br>
	 * <li>The same presentation is generated for all columns.<br>
	 * </ul>
	 * 
	 * @throws DatabaseException
	 *             originated either by dunes or by plugin core.
	 */
	@Override
	public Workflow generateCreateWorkflow(Table table, WorkflowCategory category, boolean overwriteWorkflow, List<Column> readOnlyColumns) {
		// The name is computed first so an old workflow can be removed before the new one is
		// generated and inserted.
		final String workflowName = getWorkflowName("Create", table.getName());
		if (overwriteWorkflow) {
			deleteWorkflow(workflowName, category);
		}

		WorkflowGenerator generator = new WorkflowGenerator(table, category);

		generator.addInput(
				shouldValidateName,
				JsTypeConverter.TypeCategory.BOOLEAN.getName(),
				"");

		generator.addOutput(
				OUT_RESULT,
				"SQL:ActiveRecord",
				"Mapped record object to a database record.");

		try {
			// The script text written here is "result = table.createRecord(columns, isUnique);"
			// followed by a log line.
			generator.scriptBuilder.append(OUT_RESULT).append(
					" = table.createRecord(columns, ").append(shouldValidateName).append(");\n");
			generator.scriptBuilder.append(
					"System.log(\"Database table record created successfully\");\n");

			// The workflow must exist before the attributes and presentation below can be attached
			// to it.
			Workflow workflow = generator.generateWorkflow(workflowName);
			workflow.setDescription("Autogenerated workflow that creates records.");

			addAttributeDatabaseResource(table.getDatabase(), workflow);
			addAttributeTable(table, workflow);

			String groupTitle = "Input values for " + table.getName();
			String groupDescription = "Populate the values for a record to be created.";
			// isCreate is true, so mandatory non-read-only columns become mandatory fields.
			generateStandardPresentation(workflow, table, groupTitle, groupDescription, true, readOnlyColumns);

			// Must run after all script and presentation changes and before insertion, so the
			// stored workflow carries the current script.
			workflow.saveContent(); // syncs JS code with the BodyElement

			IVSOFactoryClient factoryClient = (IVSOFactoryClient) category.getFactory();
			// Only the create path sets the category on the workflow before inserting it; the
			// other generators pass just the factory client.
			workflow.setWorkflowCategory(category);
			return builder.insertWorkflow(workflow, factoryClient);

		} catch (WorkflowBuilderException e) {
			// Each failure becomes a DatabaseException wrapping the cause.
			throw new DatabaseException(e);
		} catch (ConvertorException e) {
			throw new DatabaseException(e);
		} catch (RemoteException e) {
			throw new DatabaseException(e);
		} catch (DunesServerException e) {
			throw new DatabaseException(e);
		}
	}

	@Override
	public Workflow generateReadWorkflow(Table table, WorkflowCategory category, boolean overwriteWorkflow) {
		// Unlike create, the script and inputs are added before the name is computed and any old
		// workflow is deleted; deletion still happens before the new workflow is generated.
		WorkflowGenerator generator = new WorkflowGenerator(table, category);
		// The script reads with the literal "isUnique", which must match the input declared below.
		generator.scriptBuilder.append(
				OUT_RESULT + " = table.readRecords(columns, isUnique);\n\n");
		generator.scriptBuilder.append(
				"System.log(result.length + \" records found from \" + table.name);\n");
		generator.addInput(
				"isUnique",
				"boolean",
				"Defines if unique result is expected.");

		// The output is an array of records, matching the ".length" used in the log line.
		generator.addOutput(
				OUT_RESULT,
				"Array/SQL:ActiveRecord",
				"A list of all records found.");

		final String workflowName = getWorkflowName("Read", table.getName());

		if (overwriteWorkflow) {
			deleteWorkflow(workflowName, category);
		}

		try {
			Workflow workflow = generator.generateWorkflow(workflowName);

			workflow.setDescription("Autogenerated workflow that reads records.");

			addAttributeDatabaseResource(table.getDatabase(), workflow);
			addAttributeTable(table, workflow);

			String groupTitle = "Search fields for " + table.getName();
			String groupDescription = "Fill in all fields to search by.";
			// All fields are optional.
			generateStandardPresentation(workflow, table, groupTitle, groupDescription, false, Collections.<Column> emptyList());

			workflow.saveContent(); // syncs JS code with the BodyElement

			IVSOFactoryClient factoryClient = (IVSOFactoryClient) category.getFactory();
			return builder.insertWorkflow(workflow, factoryClient);

		} catch (WorkflowBuilderException e) {
			// Unlike create, the cause's message is also passed into the DatabaseException.
			throw new DatabaseException(e.getMessage(), e);
		} catch (RemoteException e) {
			throw new DatabaseException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw new DatabaseException(e.getMessage(), e);
		} catch (ConvertorException e) {
			throw new DatabaseException(e.getMessage(), e);
		}
	}

	@Override
	public Workflow generateUpdateWorkflow(Table table, WorkflowCategory category, boolean overwriteWorkflow, List<Column> readOnlyColumns) {
		final String workflowName = getWorkflowName("Update", table.getName());
		if (overwriteWorkflow) {
			deleteWorkflow(workflowName, category);
		}

		WorkflowGenerator generator = new WorkflowGenerator(table, category);

		// The boolean switch decides whether field values are used to search for a record or are
		// filled from a loaded one.
		generator.addInput(
				LOAD_RECORD_DATA,
				JsTypeConverter.TypeCategory.BOOLEAN.getName(),
				"Load record");
		generator.addInput(
				RECORD_INSTANCE,
				"SQL:ActiveRecord",
				"Loaded record object");

		// The script written is "result = table.updateRecord(record, columns);", so the record
		// input must be set when the workflow runs.
		generator.scriptBuilder.append(
				OUT_RESULT).append(" = table.updateRecord(").append(RECORD_INSTANCE).append(", columns);\n");
		generator.scriptBuilder.append(
				"System.log(result + \" records updated from \" + table.name);\n");

		generator.addOutput(
				OUT_RESULT,
				JsTypeConverter.TypeCategory.NUMBER.getName(),
				"Count of updated records.");

		try {
			// build workflow from scripting
			Workflow workflow = generator.generateWorkflow(workflowName);

			workflow.setDescription("Autogenerated workflow that updates records.");

			addAttributeDatabaseResource(table.getDatabase(), workflow);
			addAttributeTable(table, workflow);

			// ==================== Presentation ====================
			// build a presentation for inputs
			PresentationStep step = new PresentationStep();
			step.setTitle(workflow.getName());
			PresentationGroup group = new PresentationGroup();
			group.setTitle("Column values");
			group.setDescription("By default \"Load record\" is selected to \"No\". "
					+
					"In this case the values, that are entered in fields in this group will be used to perform a search to the database and to load active record instance. "
					+
					"To perform search, after entering search values change \"Load record\" to \"Yes\". If the search values match one record, it will be displayed.");

			// Build boolean param
			PresentationParameter parameter = WorkflowGenerator.createPresentationParameter(
					LOAD_RECORD_DATA,
					"Load record");
			Vector<TypeQualifierValue> qualifierValues = new Vector<>();
			// OGNL evaluates && before ||, so the flag is valid when it is true and a record was
			// found, or when it is false; with true and no record, the form reports an error.
			qualifierValues.add(TypeQualifierValue.createOgnlTypeQualifierValue(
					new TQOgnlValidator(),
					"ognl",

					String.format("#%s == true && #%s != null || #%s == false",
							LOAD_RECORD_DATA,
							RECORD_INSTANCE,
							LOAD_RECORD_DATA)));

			// The flag starts as false, so the column fields start as search values.
			qualifierValues.add(TypeQualifierValue.createOgnlTypeQualifierValue(
					new TQDefaultValue(),
					"ognl",
					"false"));
			parameter.setTypeQualifierValues(qualifierValues);
			group.addElement(parameter);

			// Build record instance param
			parameter = WorkflowGenerator.createPresentationParameter(
					RECORD_INSTANCE,
					"Loaded record");

			qualifierValues = new Vector<>();
			StringBuilder ognlBuilder = new StringBuilder();
			// Builds a default value that, when the flag is true, looks up a unique record from
			// the table using every column field; otherwise it keeps the current record. For
			// columns id and name the result is "#loadRecordData ?
			// GetAction(...,\"findUniqueRecord\").call(#table, new Object[]{#id,#name}) :
			// #record".
			ognlBuilder.append('#').append(LOAD_RECORD_DATA)
					.append(" ? GetAction(\"com.vmware.library.sql\",\"findUniqueRecord\").call(#table, new Object[]{");

			for (Column column : table.getColumns()) {
				ognlBuilder.append('#').append(column.getName()).append(',');
			}

			// Each column adds a trailing comma, so the last character is removed before the
			// closing brace is added.
			ognlBuilder.deleteCharAt(ognlBuilder.length() - 1);// remove last
																// comma ','

			ognlBuilder.append("}) : #record");

			qualifierValues.add(TypeQualifierValue.createOgnlTypeQualifierValue(
					new TQDefaultValue(),
					"ognl",
					ognlBuilder.toString()));

			// The record field is hidden, but its validator still blocks the form until a record
			// is present.
			qualifierValues.add(
					TypeQualifierValue.createOgnlTypeQualifierValue(
							new TQVisibleEditor(),
							"ognl",
							"false"));
			qualifierValues.add(
					TypeQualifierValue.createOgnlTypeQualifierValue(
							new TQOgnlValidator(),
							"ognl",
							'#' + RECORD_INSTANCE + " != null"));

			parameter.setTypeQualifierValues(qualifierValues);
			group.addElement(parameter);

			// Each column field is bound to the matching property of the record input, so loading
			// a record fills the form.
			for (final Column column : table.getColumns()) {

				final String columnName = column.getName();

				parameter = WorkflowGenerator.createPresentationParameter(
						columnName,
						WorkflowGenerator.applyColumnNamingConvention(columnName));
				qualifierValues = new Vector<>(Arrays.asList(parameter.getTypeQualifierValuesAsArray()));

				boolean bool = JsTypeConverter.isBoolean(column.getTypeId());
				if (bool) {
					// Booleans are shown through a conversion action, so the bound value fits the
					// YES/NO choice list added below.
					qualifierValues.add(TypeQualifierValue
							.createOgnlTypeQualifierValue(
									new TQDataBinding(),
									"ognl",
									"GetAction(\"com.vmware.library.sql\",\"convertBoolean\")" +
											".call(#" + RECORD_INSTANCE + '.' + columnName + ')'));
				} else if (JsTypeConverter.isDate(column.getTypeId())) {
					// dates are read from the record through an action
					qualifierValues.add(TypeQualifierValue
							.createOgnlTypeQualifierValue(
									new TQDataBinding(),
									"ognl",
									"GetAction(\"com.vmware.library.sql\",\"getActiveRecordProperty\")" +
											".call(#" + RECORD_INSTANCE + ", '" + columnName + "')"));
				} else {
					qualifierValues.add(TypeQualifierValue.createOgnlTypeQualifierValue(
							new TQDataBinding(),
							"ognl",
							'#' + RECORD_INSTANCE + '.' + columnName));
				}

				qualifierValues.add(TypeQualifierValue.createOgnlTypeQualifierValue(
						new TQVisibleEditor(),
						"ognl",
						"#loadRecordData || true"));

				if (JsTypeConverter.isLongText(column.getTypeId())) {
					TypeQualifierValue multilineQualifier = TypeQualifierValue.createStaticTypeQualifierValue(
							new TQTextInput(),
							"");
					qualifierValues.add(multilineQualifier);
				}

				if (isReadOnly(column, readOnlyColumns)) {
					// Read-only columns stay editable only while the flag is false, so they can be
					// typed in for searching and are locked once a record is loaded.
					TypeQualifierValue readOnlyQualifier = TypeQualifierValue.createOgnlTypeQualifierValue(
							new TQEditableEditor(),
							"ognl",
							"!#" + LOAD_RECORD_DATA);
					qualifierValues.add(readOnlyQualifier);
				} else if (column.isMandatory()) {
					// Mandatory columns are required only while the flag is true, so search values
					// can be left empty.
					TypeQualifierValue mandatoryQualifier = TypeQualifierValue.createOgnlTypeQualifierValue(
							new TQMandatory(),
							"ognl",
							"#" + LOAD_RECORD_DATA);
					qualifierValues.add(mandatoryQualifier);
				}

				// Number validation
				TypeCategory typeCategory = JsTypeConverter.getTypeCategory(column.getTypeId());
				// The boolean test made earlier is reused to pick the YES/NO list; numbers get the
				// validator that accepts a number or empty.
				if (bool) {
					qualifierValues.add(
							TypeQualifierValue.createStaticTypeQualifierValue(
									new TQGenericEnumeration(),
									new String[]{"", "YES", "NO"}));
				} else if (TypeCategory.NUMBER == typeCategory) {
					addNumberValidationExpressions(qualifierValues, column);
				}
				parameter.setTypeQualifierValues(qualifierValues);
				group.addElement(parameter);
			}

			step.addElement(group);

			// Replaces any existing presentation elements with this single step.
			workflow.getPresentation().setElements(Arrays.<PresentationElement> asList(step));// clean
																								// presentation

			workflow.saveContent(); // syncs JS code with the BodyElement

			IVSOFactoryClient factoryClient = (IVSOFactoryClient) category.getFactory();
			return builder.insertWorkflow(workflow, factoryClient);
		} catch (RemoteException e) {
			// Unlike create and read, failures here become IllegalArgumentException naming the
			// workflow, so callers catching DatabaseException do not catch them.
			throw new IllegalArgumentException(
					"Error generating \"" + workflowName + '"', e);
		} catch (WorkflowBuilderException e) {
			throw new IllegalArgumentException(
					"Error generating \"" + workflowName + '"', e);
		} catch (DunesServerException e) {
			throw new IllegalArgumentException(
					"Error generating \"" + workflowName + '"', e);
		} catch (ConvertorException e) {
			throw new IllegalArgumentException(
					"Error generating \"" + workflowName + '"', e);
		}
	}

	/**
	 * Adds a validator that accepts a valid number or an empty value.
	 */
	private static void addNumberValidationExpressions(Collection<TypeQualifierValue> qualifierValues, final Column column) {
		// The validator is added only when isNumber accepts the column's type id; otherwise the
		// collection is left unchanged. The value checked is passed in as "#__current".
		if (JsTypeConverter.isNumber(column.getTypeId())) {// NUMBER
			qualifierValues.add(TypeQualifierValue.createOgnlTypeQualifierValue(
					new TQOgnlValidator(),
					"ognl",
					"GetAction(\"com.vmware.library.sql\",\"isValidNumberOrEmpty\").call(#__current)"));
		}
	}

	@Override
	public Workflow generateDeleteWorkflow(Table table, WorkflowCategory category, boolean overwriteWorkflow) {
		final String workflowName = getWorkflowName("Delete", table.getName());
		if (overwriteWorkflow) {
			deleteWorkflow(workflowName, category);
		}
		WorkflowGenerator generator = new WorkflowGenerator(table, category);

		// The script written is "result = table.deleteRecords(columns, isUnique);" and the result
		// is reported as a count.
		generator.scriptBuilder.append("result = table.deleteRecords(columns, ").append(
				shouldValidateName).append(");\n");
		generator.scriptBuilder.append(
				"System.log(result + \" records deleted from \" + table.name);\n");

		generator.addInput(
				shouldValidateName,
				"boolean",
				"Defines if unique record should be found.");

		generator.addOutput(
				OUT_RESULT,
				JsTypeConverter.TypeCategory.NUMBER.getName(),
				"Count of deleted records.");

		try {
			// build workflow from scripting
			Workflow workflow = generator.generateWorkflow(workflowName);

			workflow.setDescription("Autogenerated workflow that deletes records.");

			addAttributeDatabaseResource(table.getDatabase(), workflow);
			addAttributeTable(table, workflow);

			String groupTitle = "Delete records from " + table.getName();
			String groupDescription = "Fill in all fields to search by.";
			// All fields are optional.
			generateStandardPresentation(workflow, table, groupTitle, groupDescription, false, Collections.<Column> emptyList());

			workflow.saveContent(); // syncs JS code with the BodyElement

			IVSOFactoryClient factoryClient = (IVSOFactoryClient) category.getFactory();
			return builder.insertWorkflow(workflow, factoryClient);
		} catch (RemoteException e) {
			// Like update, failures are wrapped in IllegalArgumentException with the workflow
			// name, not DatabaseException.
			throw new IllegalArgumentException("Error generating \"" + workflowName + '"', e);
		} catch (WorkflowBuilderException e) {
			throw new IllegalArgumentException("Error generating \"" + workflowName + '"', e);
		} catch (DunesServerException e) {
			throw new IllegalArgumentException("Error generating \"" + workflowName + '"', e);
		} catch (ConvertorException e) {
			throw new IllegalArgumentException("Error generating \"" + workflowName + '"', e);
		}
	}
}

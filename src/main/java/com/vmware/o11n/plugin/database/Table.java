/*
 * Models one mapped table of a Database and turns script-side CRUD calls into calls on an
 * ActiveRecordDAO created on first use. Each operation converts its script object into a
 * column-to-value map before passing it to the DAO, and createRecord and readRecords clean that
 * map of null or blank entries at different points. Column order, set through setColunms, decides
 * how findUniqueRecord matches positional values to columns.
 */
package com.vmware.o11n.plugin.database;

import com.vmware.o11n.plugin.database.dao.ActiveRecordDAO;
import com.vmware.o11n.plugin.database.jdbc.ActiveRecordDAOImpl;
import com.vmware.o11n.plugin.database.util.JsTypeConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Representation of a table
 *
 */
public class Table implements Serializable, Comparable<Table> {
  public static final String NAME_DELIMITER = "@";
  public static final String TYPE_NAME = "SQL:Table";
  private static final long serialVersionUID = -3642312033291822788L;
  private static final Logger log = LoggerFactory.getLogger(Table.class);
  private final String name;
  private final Database database;

  private Map<String, Column> columns;
  private transient ActiveRecordDAO activeRecordDAO;
  public static final String ERROR_MESSAGE_NOT_UNIQUE_RESULT = "More than one record matches the search criteria";

  /**
   * Starts with no columns until setColunms is called.
   */
  public Table(String name, Database database) {
    this.name = name;
    this.database = database;
    columns = Collections.emptyMap();
  }

  /**
   * @return the fully qualified name of the table.
   */
  public String getId() {
    // Combines the database id and table name, so database "42" and table "users" give "42@users".
    return database.getId() + NAME_DELIMITER + name;
  }

  public String getName() {
    return name;
  }

  public Database getDatabase() {
    return database;
  }

  public List<Column> getColumns() {
    return this.columns != null ? new ArrayList<Column>(this.columns.values()) : new ArrayList<Column>();
  }

  /**
   * A LinkedHashMap keeps the given column order, and a repeated name keeps its first position but
   * takes the later Column.
   */
  public void setColunms(List<Column> columns) {
    final Map<String, Column> map = new LinkedHashMap<String, Column>();
    for (Column column : columns) {
      map.put(column.getName(), column);
    }
    this.columns = map;
  }

  @Override
  public String toString() {
    return "Table[name: " + getName() + ", Database: " + database.getName() + "]";
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }

    if (obj == this) {
      return true;
    }
    if (obj.getClass() != getClass()) {
      return false;
    }

    final Table other = (Table) obj;
    return new EqualsBuilder().append(this.getName(), other.getName()).append(this.getDatabase(), other.getDatabase()).isEquals();
  }

  @Override
  public int hashCode() {
    // Hashing by name alone stays consistent with equals, which compares name and database.
    return new HashCodeBuilder().append(name).toHashCode();
  }

  @Override
  public int compareTo(final Table other) {
    return this.getName().compareTo(other.getName());
  }

  public Column getColumnByName(final String name) {
    return columns.get(name);
  }

  public ActiveRecord createRecord(Object keyColumns, boolean validateUnique) {
    final Map<String, Object> keyColumnsMap = objectToMapValidating(keyColumns);
    log.debug("Creating record with fields :"+keyColumnsMap);
    // Null values are dropped so only the given columns are saved.
    removeEmptyValues(keyColumnsMap);
    final ActiveRecord record = new ActiveRecord(keyColumnsMap);
    getActiveRecordDAO().save(this, record, validateUnique);
    // The fields are unwrapped again after the save, before the record is returned.
    record.unwrap();
    return record;
  }

  private Map<String, Object> objectToMapValidating(Object o) {
    return JsTypeConverter.objectToMap(o);
  }

  public ActiveRecord[] readRecords(Object columns, boolean validateUnique) {
    final Map<String, Object> searchFilterMap = objectToMapValidating(columns);
    log.debug("Reading records with fields :"+searchFilterMap);
    // With uniqueness checked, two rows are enough to prove a duplicate without reading every
    // match.
    final int maxNumRecords = validateUnique ? 2 : ActiveRecordDAO.UNLIMITED_NUM_OF_RECORDS;
    final List<ActiveRecord> result = getActiveRecordDAO().readRecords(this, searchFilterMap, maxNumRecords);
    if (validateUnique && result.size() > 1) {
      // Blank strings become null and are then dropped, so the message lists only real criteria:
      // {name=a, city=""} shows as {name=a}.
      removeBlankStrings(searchFilterMap);
      removeEmptyValues(searchFilterMap);
      throw new DatabaseException(ERROR_MESSAGE_NOT_UNIQUE_RESULT + " " + searchFilterMap);
    }
    return result.toArray(new ActiveRecord[result.size()]);
  }

  /**
   * Needs exactly one value per column in column order; with columns id and name, ["1","x"]
   * becomes {id=1, name=x}, and a different count throws.
   */
  public ActiveRecord findUniqueRecord(Object[] example) {
    final Map<String, Object> map = new HashMap<String, Object>();
    if (columns.size() != example.length) {
      throw new IllegalArgumentException("Invalid param count!");
    }
    int index = 0;
    for (Column column : columns.values()) {
      map.put(column.getName(), example[index++]);
    }
    log.debug("Searching for record with fields: "+map);
    return getActiveRecordDAO().readSingleRecord(this, map);
  }

  public int updateRecord(ActiveRecord record, Object values) {
    Validate.notNull(record, "Record is required!");
    final Map<String, Object> map;
    // With no values the record's own fields are used; an ActiveRecord supplies its fields, and
    // anything else is converted.
    if (values != null) {
      if (values instanceof ActiveRecord) {
        map = new HashMap<String, Object>(((ActiveRecord)values).getFields());
      } else {
        map = objectToMapValidating(values);
      }
    } else {
      map = new HashMap<String, Object>(record.getFields());
    }
    log.debug("Update record "+record+" with values "+map);
    return getActiveRecordDAO().update(this, record, map);
  }

  public int deleteRecords(Object values, boolean validateUnique) {
    final Map<String, Object> map = values instanceof ActiveRecord ? new HashMap<String, Object>(((ActiveRecord) values).getFields()) : objectToMapValidating(values);
    log.debug("Deleting records with fields :"+map);
    return getActiveRecordDAO().delete(this, map, validateUnique);
  }

  /**
   * The DAO is transient, so it is rebuilt lazily after deserialization.
   */
  private ActiveRecordDAO getActiveRecordDAO() {
    if (activeRecordDAO == null) {
      activeRecordDAO = new ActiveRecordDAOImpl(database);
    }
    return activeRecordDAO;
  }

  /**
   * Only empty strings become null; whitespace-only strings are kept.
   */
  public static void removeBlankStrings(Map<String, Object> values) {
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof String && ((String)value).isEmpty()) {
        entry.setValue(null);
      }
    }
  }

  public static void removeEmptyValues(Map<String, Object> values) {
    // Removing through the iterator avoids a ConcurrentModificationException during the loop.
    for (Iterator<?> it = values.values().iterator(); it.hasNext(); ) {
      if (it.next() == null) {
        it.remove();
      }
    }
  }
}

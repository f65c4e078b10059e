/*
 * Holds one column of a mapped table: its name, its owning table, its JDBC type id and whether it
 * is mandatory. All fields are final, so a Column does not change after construction.
 */
package com.vmware.o11n.plugin.database;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Representation of a column of a mapped table
 *
 */
public class Column implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String name;
  /**
   * Only equals reads the owning table; no getter exposes it.
   */
  private final Table table;
  private final int typeId;
  private final boolean mandatory;

  /**
   * @param typeId
   *            the jdbc type id (ie. Types.INTEGER)
   * @param mandatory
   *            true when the column does not take null
   */
  public Column(String name, Table table, int typeId, boolean mandatory) {
    this.name = name;
    this.table = table;
    this.typeId = typeId;
    this.mandatory = mandatory;
  }

  public String getName() {
    return name;
  }

  public int getTypeId() {
    return typeId;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  @Override
  public String toString() {
    return "Column[name: " + name + ", typeId: " + typeId + ", mandatory: " + mandatory + "]";
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }

    if (obj == this) {
      return true;
    }
    // Comparing classes exactly means an instance of a subclass never equals a Column.
    if (obj.getClass() != getClass()) {
      return false;
    }

    final Column other = (Column) obj;
    return new EqualsBuilder().append(this.name, other.name).append(this.table, other.table).isEquals();
  }

  @Override
  public int hashCode() {
    // The hash uses the name alone, while equals also compares the table. Equal columns therefore
    // still share a hash, and same-named columns of different tables collide but stay unequal.
    return new HashCodeBuilder().append(name).toHashCode();
  }
}

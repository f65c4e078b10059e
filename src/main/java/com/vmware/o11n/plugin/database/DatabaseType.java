/*
 * Lists the supported database kinds, each with a display description, JDBC driver class, short
 * name, compiled URL pattern and a helper that builds the table-listing statement. Oracle uses its
 * own helper. Every other type, including those given only a description, driver and short name,
 * gets its own DefaultDatabaseHelper and, when no pattern is passed, one built from the short
 * name.
 */
package com.vmware.o11n.plugin.database;

import com.vmware.o11n.plugin.database.jdbc.DefaultDatabaseHelper;
import com.vmware.o11n.plugin.database.jdbc.OracleDatabaseHelper;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public enum DatabaseType {

	ORACLE("Oracle", "oracle.jdbc.OracleDriver", "oracle",
			"jdbc:oracle:thin:(A-Za-z0-9\\.-_(/A-Za-z0-9\\.\\-_)?)?",
			new OracleDatabaseHelper()),
	MSSQL("MS SQL", "net.sourceforge.jtds.jdbc.Driver", "sqlserver",
			"jdbc:jtds:sqlserver:\\/\\/[A-Za-z0-9\\.\\-_]{1,}(:[0-9]{1,4})?\\/[A-Za-z0-9\\.\\-_]"),
	POSTGRESQL("PostgreSQL", "org.postgresql.Driver", "postgresql"),
	MYSQL("MySQL", "com.mysql.jdbc.Driver", "mysql"),
	HSQLDB("HSQLDB", "org.hsqldb.jdbcDriver", "hsqldb",
			"jdbc:hsqldb:[A-Za-z0-9\\.\\-_]{1,}");

	private static final String DEFAULT_PATTERN_SUFFIX = ":\\/\\/[A-Za-z0-9\\.-_]{1,}(:[0-9]{1,4})?\\/[A-Za-z0-9\\.\\-_]";
	
	private final String description;
	private final String driverClassName;
	private final String shortName;
	private final Pattern urlPattern;
	private final DatabaseHelper helper;

	private DatabaseType(String description, String driverClassName,
			String shortName, String urlPattern, DatabaseHelper helper) {
		this.description = description;
		this.driverClassName = driverClassName;
		this.shortName = shortName;
		this.urlPattern = Pattern.compile(urlPattern);
		this.helper = helper;
	}

	private DatabaseType(String description, String driverClassName,
			String shortName, String urlPattern) {
		this(description, driverClassName, shortName, urlPattern,
				new DefaultDatabaseHelper());
	}

	/**
	 * The pattern is "jdbc:" plus the short name plus the default suffix, so POSTGRESQL gets
	 * "jdbc:postgresql" followed by the suffix.
	 */
	private DatabaseType(String description, String driverClassName,
			String shortName) {
		this(description, driverClassName, shortName, "jdbc:" + shortName
				+ DEFAULT_PATTERN_SUFFIX);
	}

	public String getDescription() {
		return description;
	}

	public Pattern getUrlPattern() {
		return urlPattern;
	}

	/**
	 * Matching is exact and case-sensitive against the description, so "MS SQL" returns MSSQL
	 * while "mssql" throws. Null, empty or whitespace-only input throws before the search.
	 */
	public static DatabaseType getTypeByDescription(String description) throws DatabaseException {
		if (StringUtils.isBlank(description)) {
			throw new DatabaseException("The description argument should be non null, non empty!");
		}
		
		for(DatabaseType dbType : values()) {
			if (dbType.getDescription().equals(description)) {
				return dbType;
			}
		}
		throw new DatabaseException("No such enum element:"+ description);
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public String getShortName() {
		return shortName;
	}

	public DatabaseHelper getHelper() {
		return helper;
	}

	public void validateDatabaseConnectionURL(final String url){
		if(url == null || !url.toLowerCase().startsWith("jdbc:")) {
			throw new DatabaseException("The connection url doesn't match the required format!");
	    }
	}
	
}

package com.vmware.o11n.plugin.database.util;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains utility methods for type conversion between JDBC, Java and Javascript
 *
 */
public final class JsTypeConverter {
    public static final String BOOLEAN_TRUE_VALUE = "YES";
    public static final String BOOLEAN_FALSE_VALUE = "NO";

    private static final Logger log = LoggerFactory.getLogger(JsTypeConverter.class);

    /**
     * Map jdbc type (key) to java class name and jdbc type name (value)
     */
    private static Map<Integer, String[]> supportedJdbcTypes = new LinkedHashMap<Integer, String[]>(20);
    static {
        supportedJdbcTypes.put(Types.BIGINT, createTypeNames(BigInteger.class.getSimpleName(), "BIGINT"));
        supportedJdbcTypes.put(Types.BIT, createTypeNames(Boolean.class.getSimpleName(), "BIT"));
        supportedJdbcTypes.put(Types.BOOLEAN, createTypeNames(Boolean.class.getSimpleName(), "BOOLEAN"));
        supportedJdbcTypes.put(Types.CHAR, createTypeNames(String.class.getSimpleName(), "CHAR"));
        supportedJdbcTypes.put(Types.VARCHAR, createTypeNames(String.class.getSimpleName(), "VARCHAR"));
        supportedJdbcTypes.put(Types.NVARCHAR, createTypeNames(String.class.getSimpleName(), "NVARCHAR"));
        supportedJdbcTypes.put(Types.LONGNVARCHAR, createTypeNames(String.class.getSimpleName(), "LONGNVARCHAR"));
        supportedJdbcTypes.put(Types.LONGVARCHAR, createTypeNames(String.class.getSimpleName(), "LONGVARCHAR"));
        supportedJdbcTypes.put(Types.NCHAR, createTypeNames(String.class.getSimpleName(), "NCHAR"));
        supportedJdbcTypes.put(Types.CLOB, createTypeNames(String.class.getSimpleName(), "CLOB"));
        supportedJdbcTypes.put(Types.DATE, createTypeNames(Date.class.getSimpleName(), "DATE"));
        supportedJdbcTypes.put(Types.TIME, createTypeNames(Date.class.getSimpleName(), "TIME"));
        supportedJdbcTypes.put(Types.TIMESTAMP, createTypeNames(Date.class.getSimpleName(), "TIMESTAMP"));
        supportedJdbcTypes.put(Types.DOUBLE, createTypeNames(Double.class.getSimpleName(), "DOUBLE"));
        supportedJdbcTypes.put(Types.DECIMAL, createTypeNames(BigDecimal.class.getSimpleName(), "DECIMAL"));
        supportedJdbcTypes.put(Types.NUMERIC, createTypeNames(BigDecimal.class.getSimpleName(), "NUMERIC"));
        supportedJdbcTypes.put(Types.FLOAT, createTypeNames(Float.class.getSimpleName(), "FLOAT"));
        supportedJdbcTypes.put(Types.REAL, createTypeNames(Float.class.getSimpleName(), "REAL"));
        supportedJdbcTypes.put(Types.INTEGER, createTypeNames(Integer.class.getSimpleName(), "INTEGER"));
        supportedJdbcTypes.put(Types.SMALLINT, createTypeNames(Short.class.getSimpleName(), "SMALLINT"));
        supportedJdbcTypes.put(Types.TINYINT, createTypeNames(Byte.class.getSimpleName(), "TINYINT"));
        // After this the map is read-only, so getSupportedJdbcTypes can hand it out directly; any
        // put after this line would throw UnsupportedOperationException.
        supportedJdbcTypes = Collections.<Integer, String[]> unmodifiableMap(supportedJdbcTypes);
    }

    /**
     * Converts a JavaScript object to a Java Map.
     *
     * @param obj
     *            the JavaScript object to be converted to Map
     * @return Map which contains only String keys(the String(<code>value.toString()</code>) equivalent of each property
     *         in the JavaScript object) and Object values (Javascript Object)
     */
    public static Map<String, Object> objectToMap(Object obj) {
        if (obj instanceof NativeObject) {
            NativeObject nobj = (NativeObject) obj;
            HashMap<String, Object> mapParams = new HashMap<String, Object>();
            Object[] propIds = NativeObject.getPropertyIds(nobj);
            for (Object propId : propIds) {
                String key = propId.toString(); // param name
                // Property ids may be numbers for array-like keys, so they are turned into strings
                // here; a value that is absent on lookup comes back as Rhino's NOT_FOUND marker,
                // not null.
                mapParams.put(key, NativeObject.getProperty(nobj, key));
            }
            return mapParams;
        } else if (obj instanceof Map) {
            // The cast is unchecked: the keys of a passed Map are not verified to be strings, and
            // the caller's map itself is returned.
            return (Map<String, Object>) obj;
        } else {
            // Null and any other type yield an empty read-only map, so callers must not try to add
            // to the result.
            return Collections.<String, Object> emptyMap();
        }
    }

    /**
     * @param jdbcTypeId
     *            - jdbc type id (ie. Types.INTEGER)
     * @return the name of the java type which is mapped to the jdbc type
     */
    public static String getJavaTypeNameById(int jdbcTypeId) {
        // Unlike the lookup in supportedJdbcTypes, this never fails: an id outside the switch
        // falls to the default and yields "Object".
        return ((Class<?>) getTypeInfo(jdbcTypeId)[0]).getSimpleName();
    }

    /**
     * @param jdbcTypeId
     *            - jdbc type id (ie. Types.INTEGER)
     * @return the name of the jdbc type
     */
    public static String getJdbcTypeNameById(int jdbcTypeId) {
        // Throws NullPointerException for any id not listed in the static table, e.g. Types.BLOB;
        // callers must pass a supported id.
        return supportedJdbcTypes.get(jdbcTypeId)[1];
    }

    /**
     * @param javaTypeName
     *            - java type name (ie. Integer)
     * @return the id of the jdbc type which is mapped to the java type
     */
    public static Integer getJdbcTypeIdByJavaName(String javaTypeName) {
        for (Map.Entry<Integer, String[]> entry : supportedJdbcTypes.entrySet()) {
            // The match is exact and case-sensitive on the simple name, so "Integer" matches but
            // "integer" or "java.lang.Integer" does not; a null javaTypeName throws
            // NullPointerException.
            if (javaTypeName.equals(entry.getValue()[0])) {
                return entry.getKey();
            }
        }

        // Callers get an exception instead of null, so the Integer result is never null.
        throw new IllegalArgumentException("There's no supported JDBC type for java type: " + javaTypeName);
    }

    /**
     * @param jdbcTypeId
     *            - jdbc type id (ie. Types.INTEGER)
     * @return the type category of the passed jdbc type
     */
    public static TypeCategory getTypeCategory(int jdbcTypeId) {
        // Ids outside the switch give TypeCategory.OTHER rather than failing.
        return (TypeCategory) getTypeInfo(jdbcTypeId)[1];
    }

    /**
     * @return a map with supported jdbc types, on each key - jdbc-type id. The values are a two element arrays: java
     *         type name and jdbc type name
     */
    public static Map<Integer, String[]> getSupportedJdbcTypes() {
        return supportedJdbcTypes;
    }

    /**
     * @param typeId
     *            - jdbc type id (ie. Types.INTEGER)
     * @return true if the passed type id maps to a Jdbc type that can store numbers, otherwise a false
     */
    public static boolean isNumber(int typeId) {
        switch (typeId) {
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.REAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * @param typeId
     *            - jdbc type id (ie. Types.INTEGER)
     * @return true if the passed type id maps to a Jdbc type that can store dates, otherwise a false
     */
    public static boolean isDate(int typeId) {
        switch (typeId) {
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.DATE:
                return true;
            default:
                return false;
        }
    }

    /**
     * @param typeId
     *            - jdbc type id (ie. Types.INTEGER)
     * @return true if the passed type id maps to a Jdbc type that can store boolean, otherwise a false
     */
    public static boolean isBoolean(int typeId) {
        // BIT counts as boolean as well as BOOLEAN, since both map to TypeCategory.BOOLEAN.
        return TypeCategory.BOOLEAN.equals(getTypeCategory(typeId));
    }

    public static boolean getBooleanValueFor(Object arg) {
        if (arg == null) {
            throw new IllegalArgumentException("The argument cannot be null!");
        }

        if (arg instanceof Boolean) {
            return (Boolean) arg;
        }

        // Only the exact strings "YES", "NO", "true" and "false" are accepted; matching is
        // case-sensitive and the value is not trimmed, so "Yes", "TRUE" or " true" throw.
        if (BOOLEAN_TRUE_VALUE.equals(arg) || Boolean.TRUE.toString().equals(arg)) {
            return true;
        } else if (BOOLEAN_FALSE_VALUE.equals(arg) || Boolean.FALSE.toString().equals(arg)) {
            return false;
        } else {
            throw new IllegalArgumentException("Cannot map the passed argument(" + arg + ") to any boolean value!");
        }
    }

    /**
     * Defined for Javascript String analog. It determines if an object is either <code>null</code> or {@link String}
     * with <code>length == 0</code>.
     *
     * @param value
     *            to be tested for emptiness
     * @return <code>true</code> the passed argument is either <code>null</code> or a {@link String} with
     *         <code>length == 0</code>.
     */
    public static boolean isEmpty(Object value) {
        return value == null || (value instanceof String && ((String) value).isEmpty());
    }

    /**
     * @param jdbcTypeId
     *            - jdbc type id (ie. Types.INTEGER)
     * @return a two element array: java class name which holds the same sort of data as the defined jdbc type; and the
     *         {@link TypeCategory} of the same type
     */
    private static Object[] getTypeInfo(int jdbcTypeId) {
        // These groupings must stay in line with supportedJdbcTypes and with isNumber/isDate, or
        // the type name and the category reported for one id will disagree.
        final Object[] result;
        switch (jdbcTypeId) {
            case Types.NVARCHAR:
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.LONGNVARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.CLOB:
                result = new Object[] { String.class, TypeCategory.STRING };
                break;

            case Types.BIGINT:
                result = new Object[] { BigInteger.class, TypeCategory.NUMBER };
                break;

            case Types.BIT:
            case Types.BOOLEAN:
                result = new Object[] { Boolean.class, TypeCategory.BOOLEAN };
                break;

            case Types.INTEGER:
                result = new Object[] { Integer.class, TypeCategory.NUMBER };
                break;

            case Types.SMALLINT:
                result = new Object[] { Short.class, TypeCategory.NUMBER };
                break;

            case Types.TINYINT:
                result = new Object[] { Byte.class, TypeCategory.NUMBER };
                break;

            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.DATE:
                result = new Object[] { Date.class, TypeCategory.DATE };
                break;

            case Types.DOUBLE:
                result = new Object[] { Double.class, TypeCategory.NUMBER };
                break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                result = new Object[] { BigDecimal.class, TypeCategory.NUMBER };
                break;

            case Types.FLOAT:
            case Types.REAL:
                result = new Object[] { Float.class, TypeCategory.NUMBER };
                break;

            default:
                result = new Object[] { Object.class, TypeCategory.OTHER };
                break;
        }

        return result;
    }

    public static String convertBooleanForPresentation(String source) {
        // The trimmed text is what gets tested, so "  TRUE " counts as true; null or blank input
        // gives an empty string rather than "NO".
        if (source != null && (source = source.trim()).length() > 0) {
            // "1" is treated as true as well as "true"
            if ("true".equalsIgnoreCase(source) || "1".equals(source)) {
                // Any other non-blank text, including "0" or "false" but also unrelated words,
                // becomes "NO".
                source = "YES";
            } else {
                source = "NO";
            }
        } else {
            source = "";
        }

        return source;
    }

    /**
     * Contains constants for different supported type categories
     *
     */
    public enum TypeCategory {
        /**
         * The names are the JavaScript type names shown to script users; DATE is capitalised
         * because it names the Date constructor, not a typeof result.
         */
        NUMBER("number"), STRING("string"), BOOLEAN("boolean"), DATE("Date"), OTHER("Any");

        private final String name;

        private TypeCategory(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static String[] createTypeNames(String javaTypeName, String jdbcTypeName) {
        String[] typeNames = new String[2];
        typeNames[0] = javaTypeName;
        typeNames[1] = jdbcTypeName;
        return typeNames;
    }

    private JsTypeConverter() {
        // Prevent instantiation
    }

    private static final String TYPE_DATE = "Date";

    /**
     * Unwrap a Rhino value and converts an {@link IdScriptableObject} of type <code>String</code> or <code>Date</code>
     * to its correspondent <code>java.lang.String</code>/<code>java.util.Date</code>
     *
     * @return unwrapped value
     */
    @SuppressWarnings("unchecked")
    public static <T extends Object> T unwrapValue(Object value) {
        if (value instanceof Wrapper) {
            // Recursion unwraps nested wrappers and then applies the String/Date conversion to the
            // inner value too.
            value = unwrapValue(((Wrapper) value).unwrap());
        } else if (value instanceof IdScriptableObject) {
            final String className = ((IdScriptableObject) value).getClassName();
            // Only Rhino's String and Date objects are converted; other scriptable objects, such
            // as Number or Boolean objects, are returned unchanged.
            if ("String".equals(className)) {
                value = Context.jsToJava(value, String.class);
            } else if (TYPE_DATE.equals(className)) {
                value = Context.jsToJava(value, java.util.Date.class);
            }
        }
        return (T) value;
    }

    public static Object wrapValue(Scriptable scope, Object value) {
        if (value instanceof java.util.Date) {
            java.util.Date date = (java.util.Date) value;
            // A new JavaScript Date is built from the epoch millis; this needs a Rhino Context
            // entered on the current thread.
            value = ScriptRuntime.newObject(Context.getCurrentContext(), scope, TYPE_DATE, new Object[] { date.getTime() });
        } else if (value instanceof Clob) {
            // If the CLOB cannot be read, the Clob itself is returned, so callers may still get a
            // Clob back and not a String.
            return clobToString(value);
        }
        return value;
    }

    private static Object clobToString(Object value) {
        Reader characterStream = null;
        try {
            characterStream = ((Clob) value).getCharacterStream();
            StringBuilder result = new StringBuilder();
            char[] buf = new char[255];
            int read = -1;
            // The loop reads 255 characters at a time until read returns -1 at end of stream;
            // stopping on 0 as well is fine because Reader.read with a non-empty buffer only
            // returns 0 when nothing is left.
            while ((read = characterStream.read(buf)) > 0) {
                result.append(buf, 0 , read);
            }
            return result.toString();
        }  catch (SQLException sqlEx) {
            log.warn(sqlEx.getMessage(), sqlEx);
            // Read failures are logged and swallowed, and the original value is handed back
            // instead of failing the conversion.
            return value;
        } catch (IOException ioEx) {
            log.warn(ioEx.getMessage(), ioEx);
            return value;
        } finally {
            // The stream is closed even after a failure; a failure on close is only logged and
            // does not change the value returned.
            if (characterStream != null) {
                try {
                    characterStream.close();
                } catch (IOException e) {
                    log.warn(e.getMessage(), e);
                }
            }
        }
    }

    public static Object wrapValue(Object value) {
        if (value instanceof java.util.Date) {
            java.util.Date date = (java.util.Date) value;
            // return a copy of the date
            value = new java.util.Date(date.getTime());
        } else if (value instanceof Clob) {
            return clobToString(value);
        }
        return value;
    }

    public static boolean isLongText(int typeId) {
        // Only these three types count as long text; CHAR, VARCHAR and NVARCHAR do not, whatever
        // their declared length.
        return typeId == Types.LONGNVARCHAR || typeId == Types.LONGVARCHAR || typeId == Types.CLOB;
    }
}

/*
 * Holds one database row as a map of column values for the plugin's scripting layer, with a
 * read-only snapshot of the values it was built from kept as key fields. Values are unwrapped from
 * script types on the way in and wrapped again by getProperty on the way out. Only columns present
 * at construction can be written, so the set of field names never grows. getId serializes the
 * whole record to XStream XML and Base64-encodes it, and deseriallize reverses that, so the id
 * changes whenever a field changes.
 */
package com.vmware.o11n.plugin.database;

import ch.dunes.login.Base64;
import ch.dunes.util.IPropertyBean;
import ch.dunes.util.NoSuchPropertyException;

import com.thoughtworks.xstream.XStream;
import com.vmware.o11n.plugin.database.util.JsTypeConverter;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActiveRecord implements IPropertyBean, Serializable {
    private static final String UTF_8 = "UTF-8";
    public static final String TYPE_NAME = "SQL:ActiveRecord";
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(ActiveRecord.class);

    private final Map<String, Object> keyFields;
    private final Map<String, Object> fields;

    private static transient XStream xStream;

    /**
     * The caller's map is unwrapped in place and then wrapped as an unmodifiable view, not copied,
     * while fields gets its own copy, so later setProperty calls change fields but not keyFields.
     */
    public ActiveRecord(Map<String, Object> primaryFields) {
        unwrap(primaryFields);
        this.keyFields = Collections.unmodifiableMap(primaryFields);

        this.fields = new HashMap<String, Object>(primaryFields);
        initXStream();
    }

    /**
     * Lazy and synchronized so the shared XStream is built once; getId and deseriallize call it
     * too, because deserialization can run before any record has been constructed.
     */
    private static synchronized void initXStream() {
        if (xStream != null) {
            return;
        }

        // Resolve classes through the plugin's own class loader.
        xStream = new XStream();
        xStream.setClassLoader(ActiveRecord.class.getClassLoader());
        // Types under the plugin's package are permitted, so fromXML can rebuild ActiveRecord and
        // its package types.
        xStream.allowTypesByWildcard(new String[] { "com.vmware.o11n.plugin.database.**" });
    }

    public Map<String, Object> getKeyFields() {
        return this.keyFields;
    }

    public String toString() {
        return "ActiveRecord: " + this.getFields().toString();
    }

    public String getType() {
        return TYPE_NAME;
    }

    public Object getProperty(final String key) throws NoSuchPropertyException {
        // The special key "getId()" returns the encoded id instead of a column value.
        if ("getId()".equals(key)) {
            return getId();
        } else if (getFields().containsKey(key)) {
            return JsTypeConverter.wrapValue(getFields().get(key));
        } else {
            // A missing "getProperty" key still throws but is not logged.
            if (!"getProperty".equals(key)) {
                LOG.warn("Can not find field: " + key);
            }
            throw new NoSuchPropertyException();
        }
    }

    public String[] getFieldNames() {
        return getFields().keySet().toArray(new String[this.fields.size()]);
    }

    /**
     * Unknown keys throw, and the value is stored as given until unwrap() runs.
     */
    public void setProperty(String key, Object value) throws NoSuchPropertyException {
        if (getFields().containsKey(key)) {
            this.fields.put(key, value);
        } else {
            LOG.warn("Can not find field: " + key);
            throw new NoSuchPropertyException();
        }

    }

    public HashMap<String, Object> getProperties() {
        return new HashMap<String, Object>(getFields());
    }

    public String getId() {
        initXStream();
        final char[] encode;
        try {
            // Both field maps go into the XML, which is UTF-8 encoded and then Base64 encoded.
            encode = Base64.encode(xStream.toXML(this).getBytes(UTF_8));
        } catch (UnsupportedEncodingException e) {
            throw new DatabaseException(e);
        }
        return new String(encode);
    }

    public static ActiveRecord deseriallize(String content) {
        if (content == null) {
            throw new IllegalArgumentException("The content cannot be null!");
        }
        initXStream();
        byte[] decode = Base64.decode(content.toCharArray());
        try {
            return (ActiveRecord) xStream.fromXML(new String(decode, UTF_8));
        } catch (UnsupportedEncodingException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Returns a map of the fields with its values
     *
     * @return a Map of the values mapped with their respective keys
     */
    public Map<String, Object> getFields() {
        return Collections.unmodifiableMap(this.fields);
    }

    /**
     * Converts values stored through setProperty back from script types.
     */
    public void unwrap() {
        unwrap(this.fields);
    }

    private static void unwrap(Map<String, Object> fields) {
        if (fields != null) {
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                entry.setValue(JsTypeConverter.unwrapValue(entry.getValue()));
            }
        }
    }

}

/*
 * Exercises JsTypeConverter's static helpers on values made by a real Rhino engine. It covers
 * turning script objects into maps, unwrapping wrapped strings and dates, reading and presenting
 * booleans, and looking up JDBC ids, Java type names and type categories. Each test runs inside a
 * Rhino Context that is entered before the test and exited after it, with its own standard scope.
 */
package com.vmware.o11n.plugin.database.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.o11n.plugin.database.util.JsTypeConverter.TypeCategory;

import java.sql.Types;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class JsTypeConverterTest {

    private Context context;
    private Scriptable scope;

    /**
     * Context.enter binds a context to the current thread, and both eval and Context.javaToJS
     * below work against it, so every test depends on this setup running first.
     */
    @Before
    public void enterRhino() {
        context = Context.enter();
        scope = context.initStandardObjects();
    }

    /**
     * Context.exit must pair with the enter in setup; without it the thread would keep the context
     * after the test.
     */
    @After
    public void exitRhino() {
        Context.exit();
    }

    private Object eval(String script) {
        return context.evaluateString(scope, script, "test", 1, null);
    }

    @Test
    public void turnsARhinoObjectIntoAMap() {
        // The parentheses make Rhino read the braces as an object literal and not as a block.
        Map<String, Object> map = JsTypeConverter.objectToMap(eval("({ NAME : 'Ann', ID : 7 })"));

        assertEquals(2, map.size());
        assertEquals("Ann", map.get("NAME"));
        // Compared through intValue so the check holds whichever Number subclass Rhino produces
        // for the literal 7.
        assertEquals(7, ((Number) map.get("ID")).intValue());
        // A null input gives an empty map rather than an exception.
        assertTrue(JsTypeConverter.objectToMap(null).isEmpty());
    }

    @Test
    public void unwrapsRhinoStringsAndDates() {
        // new String(...) yields a wrapper object, not a primitive, and unwrapValue must still
        // return the plain Java String.
        assertEquals("Ann", JsTypeConverter.unwrapValue(eval("new String('Ann')")));
        // 86400000 ms is one day after the epoch; the script Date must come back as an equal
        // java.util.Date.
        Object date = JsTypeConverter.unwrapValue(eval("new Date(86400000)"));
        assertEquals(new Date(86400000), date);
        Date javaDate = new Date(5);
        assertEquals(javaDate, JsTypeConverter.unwrapValue(Context.javaToJS(javaDate, scope)));
    }

    @Test
    public void mapsValuesToBooleans() {
        // Only the exact spellings "YES", "true" and Boolean.TRUE read as true, and "NO" and
        // "false" as false.
        assertTrue(JsTypeConverter.getBooleanValueFor("YES"));
        assertTrue(JsTypeConverter.getBooleanValueFor("true"));
        assertTrue(JsTypeConverter.getBooleanValueFor(Boolean.TRUE));
        assertFalse(JsTypeConverter.getBooleanValueFor("NO"));
        assertFalse(JsTypeConverter.getBooleanValueFor("false"));
        // null, the mixed-case "Yes" and " true" with a leading space are each refused with
        // IllegalArgumentException.
        for (Object refused : new Object[] { null, "Yes", " true" }) {
            try {
                JsTypeConverter.getBooleanValueFor(refused);
                fail("accepted " + refused);
            } catch (IllegalArgumentException expected) {
            }
        }

        // Presentation is looser than reading: it trims, accepts upper-case TRUE and "1"/"0", and
        // turns blank or null into "" instead of throwing.
        assertEquals("YES", JsTypeConverter.convertBooleanForPresentation("  TRUE "));
        assertEquals("YES", JsTypeConverter.convertBooleanForPresentation("1"));
        assertEquals("NO", JsTypeConverter.convertBooleanForPresentation("0"));
        assertEquals("", JsTypeConverter.convertBooleanForPresentation(" "));
        assertEquals("", JsTypeConverter.convertBooleanForPresentation(null));
    }

    @Test
    public void looksUpTypes() {
        assertEquals("Integer", JsTypeConverter.getJavaTypeNameById(Types.INTEGER));
        // BLOB has no specific Java name and falls back to "Object".
        assertEquals("Object", JsTypeConverter.getJavaTypeNameById(Types.BLOB));
        assertEquals("NVARCHAR", JsTypeConverter.getJdbcTypeNameById(Types.NVARCHAR));
        // The reverse lookup takes the simple name, so "Boolean" gives Types.BIT while the
        // qualified "java.lang.Integer" is refused.
        assertEquals(Integer.valueOf(Types.BIT), JsTypeConverter.getJdbcTypeIdByJavaName("Boolean"));
        try {
            JsTypeConverter.getJdbcTypeIdByJavaName("java.lang.Integer");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // DECIMAL falls in the NUMBER category, while BLOB falls in OTHER.
        assertEquals(TypeCategory.NUMBER, JsTypeConverter.getTypeCategory(Types.DECIMAL));
        assertEquals(TypeCategory.OTHER, JsTypeConverter.getTypeCategory(Types.BLOB));
        assertTrue(JsTypeConverter.isBoolean(Types.BIT));
        assertTrue(JsTypeConverter.isDate(Types.TIME));
        assertTrue(JsTypeConverter.isNumber(Types.REAL));
        assertFalse(JsTypeConverter.isNumber(Types.VARCHAR));
        // CLOB counts as long text; VARCHAR does not.
        assertTrue(JsTypeConverter.isLongText(Types.CLOB));
        assertFalse(JsTypeConverter.isLongText(Types.VARCHAR));
    }
}

/*
 * A reflection helper that stores one parsed XML value in an annotated field of an object. The
 * lookup matches by tag name and by the runtime class of the value, walking up the class
 * hierarchy.
 */
package com.ixridor.sdk.parsers.vast;

import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Puts a parsed value into the field of target (or of its superclasses) whose XmlProperty tagName
 * equals name, ignoring case. A null value, a value of another class or a name with no field is
 * left out.
 */
public final class XmlBinder {

    /**
     * Only has static members, so it is never instantiated.
     */
    private XmlBinder() {
    }

    @SuppressWarnings("unchecked")
    public static void bind(Object target, String name, Object value) {
        if (target == null || name == null || value == null) {
            return;
        }
        // Walks from the runtime class up through its superclasses. A matching field in a subclass
        // is found before one in a superclass.
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            // getDeclaredFields includes private fields, which is why setAccessible is called
            // below. Its order is not specified, so two fields in one class that match the same
            // name and value leave the choice undefined.
            for (Field field : c.getDeclaredFields()) {
                XmlProperty property = field.getAnnotation(XmlProperty.class);
                // Uses isInstance, so a subclass value matches a field declared for its parent. A
                // boxed Integer matches Integer.class but not int.class.
                if (property == null || !property.tagName().equalsIgnoreCase(name) || !property.classType().isInstance(value)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (property.objType() == ObjType.ARRAY) {
                        // The field must hold an ArrayList or null. Null is replaced by a new
                        // list, so the first value starts the list.
                        ArrayList<Object> list = (ArrayList<Object>) field.get(target);
                        if (list == null) {
                            list = new ArrayList<>();
                            field.set(target, list);
                        }
                        list.add(value);
                    } else {
                        field.set(target, value);
                    }
                } catch (IllegalAccessException e) {
                    LogUtils.e("Cannot bind " + name, e);
                }
                // Stops after the first matching field even if setting it failed, so a value is
                // bound at most once.
                return;
            }
        }
    }
}

/*
 * A runtime field annotation that XmlBinder reads through reflection to choose the field a parsed
 * value goes into.
 */
package com.ixridor.sdk.parsers.annotations;

import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a child element, an attribute or a text (tagType) named tagName. An ARRAY field
 * is an ArrayList that collects repeated elements.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlProperty {
    String tagName();

    /**
     * XmlBinder binds only values that are instances of this class.
     */
    Class classType();

    TagType tagType();

    /**
     * SINGLE replaces the field's value; ARRAY appends each value to the field's list.
     */
    ObjType objType() default ObjType.SINGLE;
}

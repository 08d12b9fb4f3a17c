/*
 * Kept at runtime, so a parser can read tagName and textType through reflection while it reads a
 * document.
 */
package com.ixridor.sdk.parsers.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a class to the XML element named tagName; its own text is converted to textType.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlClass {
    String tagName();

    /**
     * Defaults to String, for element text that needs no conversion.
     */
    Class textType() default String.class;
}

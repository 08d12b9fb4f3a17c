/*
 * Builds an object tree from an XML stream by walking pull-parser events and matching tags,
 * attributes and text against classes marked @XmlClass and their fields marked @XmlProperty. parse
 * drives the event loop, and dig handles each event using an array indexed by element depth that
 * holds the object currently open at each level; the slot is cleared again at the element's end
 * tag. Tags with no matching class become generic XmlEntity placeholders, and matched values are
 * handed to the parent's or the element's own XmlParsable.defineObject. The first non-placeholder
 * object seen is returned as the root, and reflection failures are printed and turn into null.
 */
package com.ixridor.sdk.parsers.vast;

import android.util.Xml;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.entities.XmlEntity;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser<RootClass extends XmlParsable> {
    public final static String SELF_TEXT = "__self-text";
    private final Class classType;

    public XmlParser(Class classType) {
        this.classType = classType;
    }

    // create object from Java class
    Object createObject(Class classType) {
        try {
            // getConstructor finds only a public no-argument constructor, so a class without one
            // makes this return null.
            return classType.getConstructor().newInstance();
        } catch (InstantiationException e) {
            // cannot touch interface
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    // create object from @XmlClass annotated class with given tag name
    Object createObjectFromXmlClass(Class classType, String tagName) {
        // Both guards return null, so callers fall back to a generic XmlEntity.
        if (tagName == null) return null;
        if (classType == null) return null;

        try {
            // find annotation
            Annotation annotation = classType.getAnnotation(XmlClass.class);

            if (annotation == null) return null;

            // no match
            if (!((XmlClass) annotation).tagName().equalsIgnoreCase(tagName)) {
                return null;
            }

            // match
            return classType.getConstructor().newInstance();
        } catch (InstantiationException e) {
            // cannot touch interface
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    // create new object from @XmlProperty annotated class
    Object createObjectFromXmlProperty(Class holderClass, TagType tagType, String tagName, String attributeValue) {

        // no tagType
        if (tagType == null) {
            return null;
        }

        // analyze holder class
        Field[] fields = holderClass.getDeclaredFields();

        // match with attributes
        for (Field field : fields) {
            XmlProperty xmlPropertyAnnotation = field.getAnnotation(XmlProperty.class);

            if (xmlPropertyAnnotation == null) continue;

            // no match
            if (xmlPropertyAnnotation.tagType() != tagType) {
                continue;
            }
            if (!xmlPropertyAnnotation.tagName().equalsIgnoreCase(tagName)) {
                continue;
            }

            // match for sub-object
            if (tagType == TagType.TAG) {
                // create object from a class (attribute)
                if (xmlPropertyAnnotation.classType().getAnnotation(XmlClass.class) != null) {
                    return createObjectFromXmlClass(xmlPropertyAnnotation.classType(), tagName);
                } else {
                    // the attribute class is just a normal java class
                    return createObject(xmlPropertyAnnotation.classType());
                }
            } else {
                // match with regular attributes

                if (attributeValue == null) {
                    return null;
                }

                return createPrimitiveObject(xmlPropertyAnnotation.classType(), attributeValue);
            }
        }
        return null;
    }

    // create primitive object
    Object createPrimitiveObject(Class objectClass, String objectValue) {
        if (objectValue == null) {
            return null;
        }
        if (objectClass == null) {
            return null;
        }

        Object objectCreated = null;
        try {
            if (objectClass == String.class) {
                objectCreated = objectValue;
            } else if (objectClass == Integer.class) {
                objectCreated = Integer.parseInt(objectValue);
            } else if (objectClass == Long.class) {
                objectCreated = Long.parseLong(objectValue);
            } else if (objectClass == Float.class) {
                objectCreated = Float.parseFloat(objectValue);
            } else if (objectClass == Boolean.class) {
                // parseBoolean never throws: only "true" in any letter case gives true, and
                // anything else gives false.
                objectCreated = Boolean.parseBoolean(objectValue);
            } else if (objectClass == Short.class) {
                objectCreated = Short.parseShort(objectValue);
            }
        } catch (NumberFormatException e) {
            LogUtils.e("Error parsing format of the variable " + objectValue + ". Trying to parse into "  + objectClass.getName() + ".", e);
        }

        return objectCreated;
    }


    // handle the current parser event and update the object tree
    Object[] dig(Class classType, Object[] tree, XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser reports depth 1 for the document element, so slot 0 stays empty and slot
        // depth-1 is always the enclosing element's object.
        int eventType = parser.getEventType();
        int depth = parser.getDepth();
        if (depth >= tree.length) {
            // Grows the array to at least depth+1 and at least doubles it. For example, length 100
            // at depth 100 becomes 200, and the copy keeps the existing slots.
            tree = Arrays.copyOf(tree, Math.max(depth + 1, tree.length * 2));
        }
        switch (eventType) {
            case XmlPullParser.START_TAG:

                // check if current object's parent is a Xml Class
                boolean isXmlClassParent = false;
                if (tree[depth - 1] != null && isCustomXmlClass(tree[depth - 1].getClass())) {
                    isXmlClassParent = true;
                }

                // get lowercased name
                String tagName = parser.getName().toLowerCase();

                // The slot is normally empty here because the previous sibling's end tag cleared
                // it.
                if (tree[depth] == null) {
                    if (!isXmlClassParent) {
                        // With no @XmlClass parent, the tag can only become an instance of the
                        // root class, or a placeholder if names differ.
                        tree[depth] = createObjectFromXmlClass(classType, tagName);
                    } else {
                        tree[depth] = createObjectFromXmlProperty(tree[depth - 1].getClass(), TagType.TAG, tagName, null);
                    }
                    if (tree[depth] == null) {
                        // didn't find a user-defined @XmlClass annotated class
                        // create a default one
                        tree[depth] = new XmlEntity(tagName);
                    }
                }

                // The parent is told about a child only when the child is a real object, not a
                // placeholder.
                if (isXmlClassParent && tree[depth - 1] instanceof XmlParsable) {
                    if (!(tree[depth] instanceof XmlEntity)) { // only assign if non-generic object
                        ((XmlParsable) tree[depth - 1]).defineObject(TagType.TAG, tagName, tree[depth]);
                    }
                }

                // xmlns declarations are handled like ordinary attributes
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    // Each attribute is matched against the current object's declared fields. The
                    // result is null when no field matches or the conversion fails.
                    Object attributeTree = createObjectFromXmlProperty(tree[depth].getClass(), TagType.ATTRIBUTE, parser.getAttributeName(i), parser.getAttributeValue(i));
                    // if the target object is an @XmlClass annotated class
                    if (tree[depth] instanceof XmlParsable) {
                        // defineObject is still called when attributeTree is null, so XmlParsable
                        // implementations receive null for unmatched attributes.
                        if (!(attributeTree instanceof XmlEntity)) { // only assign if non-generic object
                            ((XmlParsable)tree[depth]).defineObject(TagType.ATTRIBUTE, parser.getAttributeName(i), attributeTree);
                        }
                    }
                }

                break;

            case XmlPullParser.END_TAG:
                // Clearing the slot lets the next sibling at this depth start with a fresh object,
                // and it keeps lastNonXmlEntityObject from returning closed elements.
                tree[depth] = null; // unassign myself
                break;

            // For text, the parser reports the enclosing element's depth, so tree[depth] is the
            // element that contains the text.
            case XmlPullParser.TEXT:

                // it's a XmlEntity with a text value
                if (tree[depth] instanceof  XmlEntity) {
                    // Text inside a placeholder belongs to the parent. For example, "<count> 5
                    // </count>" under an @XmlClass parent with an Integer TEXT property named
                    // count becomes 5 in the slot and defineObject(TEXT, "count", 5) on the
                    // parent.
                    if (tree[depth] != null && tree[depth - 1] != null) {
                        String attributeName = ((XmlEntity) tree[depth]).getName();
                        // trim the tag
                        String parserText = parser.getText();

                        if (parserText != null) {
                            // Trimming turns whitespace between child elements into an empty
                            // string. For a String property, that empty string is still a non-null
                            // value and is delivered.
                            parserText = parserText.trim();
                        }

                        // If no property matches, textTree is null and the parent receives the
                        // XmlEntity placeholder itself.
                        Object textTree = createObjectFromXmlProperty(tree[depth - 1].getClass(), TagType.TEXT, attributeName, parserText);
                        // the parent declares a property for this text
                        if (textTree != null) {
                            // replace with @XmlClass or built-in object
                            tree[depth] = textTree;
                        }

                        // tell the parent that it has an inner text linked
                        if (tree[depth - 1] instanceof XmlParsable) {
                            ((XmlParsable) tree[depth - 1]).defineObject(TagType.TEXT, attributeName, tree[depth]);
                        }
                    }
                } else if (isCustomXmlClass(tree[depth].getClass())) {
                    // assign text to this custom XmlClass's special property
                    // XmlClass's text definition
                    Class textType = tree[depth].getClass().getAnnotation(XmlClass.class).textType();
                    // Here the element is itself an @XmlClass object, and textType in its
                    // annotation decides how its own text is converted.
                    String parserText = parser.getText();

                    if (parserText != null) {
                        parserText = parserText.trim();
                    }

                    // With an unsupported textType, or with numeric text that fails to parse, this
                    // is null and nothing is pushed.
                    Object selfText = createPrimitiveObject(textType, parserText);

                    if (selfText != null) {
                        if ((tree[depth] instanceof XmlParsable)) {
                            // push the text self value
                            ((XmlParsable) tree[depth]).defineObject(TagType.TEXT_SELF, SELF_TEXT, selfText);
                        }
                    }
                }

                break;
        }
        return tree;
    }

    /**
     * Scans from the deepest slot down to slot 1 and returns the first object that is not a
     * placeholder. Slot 0 is never checked, and it stays empty anyway.
     */
    Object lastNonXmlEntityObject(Object[] objectHistory) {
        if (objectHistory == null) return null;

        for (int i = objectHistory.length - 1; i > 0; i--) {
            if (objectHistory[i] != null) {
                // we are only interested to user-defined-classes
                if (!(objectHistory[i] instanceof XmlEntity)) {
                    return objectHistory[i];
                }
            }
        }
        return null;
    }

    // parse XML stream into the root object
    @SuppressWarnings("unchecked")
    public RootClass parse(InputStream sourceStream) throws IOException, XmlPullParserException {
        // keeps the reference to the object laid out
        RootClass rootObject = null;

        try {
            // Uses the platform's pull parser; each call returns a fresh instance.
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, prefixes stay part of tag and attribute names, and xmlns
            // declarations arrive as ordinary attributes.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work out the encoding from the stream itself.
            parser.setInput(sourceStream, null);

            int eventType = parser.getEventType();

            // The array starts with 100 slots, but dig may replace it with a larger copy, so its
            // return value must be kept.
            Object[] objectHistory = new Object[100]; // grows as deeper nesting levels are reached
            // The event type is read at the top of each pass, so the END_DOCUMENT event itself
            // goes through one more pass before the loop ends.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.getEventType();

                // skip start document
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    // The start-document event is skipped so that dig only ever sees events from
                    // inside the document.
                    parser.next();
                    continue;
                }

                // self-balance with the latest object built
                objectHistory = dig(classType, objectHistory, parser);

                // the first user-defined object found becomes the root object
                if (rootObject == null) {
                    // Checked after every event until an object is found. After that, the root is
                    // never replaced, even if later objects appear.
                    rootObject = (RootClass) lastNonXmlEntityObject(objectHistory);
                }

                parser.next();
            }
        } finally {
            // The stream is closed even when parsing throws, so callers must not reuse it.
            sourceStream.close();
        }

        return rootObject;
    }

    /**
     * Encodes the string as UTF-8 bytes for use with parse. A null string gives null.
     */
    public static InputStream wrapStringAsInputStream(String src) {
        if (src == null) {
            return null;
        }

        InputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(src.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return inputStream;
    }

    boolean isCustomXmlClass(Class javaClass) {
        return javaClass.getAnnotation(XmlClass.class) != null;
    }

}

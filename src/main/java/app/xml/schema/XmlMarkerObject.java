/*
 * Adds no members of its own; it only extends the XmlBeans XmlObject type.
 */
package app.xml.schema;

import org.apache.xmlbeans.XmlObject;

public interface XmlMarkerObject extends XmlObject {
}

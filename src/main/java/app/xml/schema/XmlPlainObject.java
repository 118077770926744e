/*
 * Declares no members itself; it simply extends the XmlBeans XmlObject type.
 */
package app.xml.schema;

import org.apache.xmlbeans.XmlObject;

public interface XmlPlainObject extends XmlObject {
}

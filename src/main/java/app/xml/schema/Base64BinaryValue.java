/*
 * Declares no members; it only extends the XmlBeans XmlBase64Binary type.
 */
package app.xml.schema;

import org.apache.xmlbeans.XmlBase64Binary;

public interface Base64BinaryValue extends XmlBase64Binary {
}

/*
 * Binds the transform document type from a compiled XmlBeans type system and parses DOM nodes
 * against that type.
 */
package app.xml.schema;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Node;

public interface TransformDocument extends XmlObject {
    SchemaType transformType = (SchemaType) XmlBeans.typeSystemForClassLoader(TransformDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE").resolveHandle("transforme335doctype");

    abstract class Factory {
        /**
         * Parses with the context type loader against transformType and casts the result to
         * TransformDocument.
         */
        public static TransformDocument parseNode(Node node) throws XmlException {
            return (TransformDocument) XmlBeans.getContextTypeLoader().parse(node, TransformDocument.transformType, null);
        }
    }
}

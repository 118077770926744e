/*
 * Binds the signature document type from a compiled XmlBeans type system and parses streams or DOM
 * nodes against that type.
 */
package app.xml.schema;

import java.io.IOException;
import java.io.InputStream;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Node;

public interface SignatureDocument extends XmlObject {
    /**
     * Resolved once, from the type system found through this interface's class loader, and used by
     * both Factory methods.
     */
    SchemaType signatureType = (SchemaType) XmlBeans.typeSystemForClassLoader(SignatureDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE").resolveHandle("signature5269doctype");

    /**
     * Each method parses with the context type loader and casts the result to SignatureDocument.
     */
    abstract class Factory {
        public static SignatureDocument parseStream(InputStream stream) throws XmlException, IOException {
            return (SignatureDocument) XmlBeans.getContextTypeLoader().parse(stream, SignatureDocument.signatureType, null);
        }

        public static SignatureDocument parseNode(Node node) throws XmlException {
            return (SignatureDocument) XmlBeans.getContextTypeLoader().parse(node, SignatureDocument.signatureType, null);
        }
    }
}

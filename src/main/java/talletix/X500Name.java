/*
 * Holds an X.509 distinguished name as a few string attributes plus a cached encoding. input
 * copies the whole encoded name into contents, then scans it for identifier/string pairs and hands
 * each to parseAttr to fill the matching field. output and length reuse contents when it is
 * present and otherwise rebuild it through generateContents, which encodes each non-null field via
 * writeX500Attr or writePKCS9Attr and then writeAttr. Every setter clears contents, so a name read
 * from a stream is written back byte for byte until a field changes; after that it is re-encoded
 * from the fields alone.
 */
package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *	Distinguished Name defined in X.509.  Abstractly, a distinguished
 *	name is a finite, ordered sequence of key/value pairs, called
 *	relative distinguished names (RDNs).  (In this class, attribute
 *	names such as country are given a name, but attribute values do
 *	not have a field to indicate whether they are of type printable
 *	string, T.61 string, etc.)
 */

public class X500Name extends Entity implements Streamable {
    protected String countryName;
    protected String stateName;
    protected String localityName;
    protected String organizationName;
    protected String orgUnitName;
    protected String email;

    /**
     * Complete encoding of the name, outer header included; null means it must be rebuilt from the
     * fields before output or length.
     */
    protected byte[] contents;

    /**
     *  Read a distinguished name from the input stream.
     *  Ignore unrecognized attributes.
     */

    public void input(InputStream is) throws IOException {
        ASN1Header h = new ASN1Header();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        h.input(is);
        h.output(os);
        os.write(h.readBody(is));
        contents = os.toByteArray();

        // The scan restarts at the outer header. Headers that are not object identifiers are
        // passed over without reading a body, so the loop steps into each nested set and sequence
        // until it reaches an identifier, and then expects the value header right after it.
        ByteArrayInputStream contentStream = new ByteArrayInputStream(contents);
        while (contentStream.available() > 0) {
            h.input(contentStream);
            if (h.tag != ASN1Header.OBJECT_IDENTIFIER) continue;
            int[] attr = ASN1Utils.inputASN1ObjectID(h, contentStream);
            h.input(contentStream);

            // Only values with one of these four tag numbers are read as text; any other value is
            // skipped whole so the scan stays aligned on the next header.
            if (h.tag != 19 && h.tag != 22 && h.tag != 20 && h.tag != 12) // is attr string?
            	{ h.skipBody(contentStream); continue; }

            String value = ASN1Utils.inputASN1String(h, contentStream);
            parseAttr(attr, value);
        }
    }


    /**
     * Picks a field by the arc that follows a known prefix: after attrTypeID, 3 sets the inherited
     * name, 6 country, 7 locality, 8 state, 10 organization and 11 unit; after pkcsID, the arcs 9
     * then 1 set email. Other identifiers are ignored, and a repeated attribute keeps the last
     * value seen.
     */
    protected void parseAttr(int[] attr, String value) {

        if (ASN1Utils.isPrefix(ASN1Utils.attrTypeID, attr)) {
            switch (attr[ASN1Utils.attrTypeID.length]) {
            case 3:
                name = value;
                break;
            case 6:
                countryName = value;
                break;
            case 7:
                localityName = value;
                break;
            case 8:
                stateName = value;
                break;

            case 10:
                organizationName = value;
                break;
            case 11:
                orgUnitName = value;
                break;

            default:
                break;
            }
        }
        else if (ASN1Utils.isPrefix(ASN1Utils.pkcsID, attr) &&
                 attr[ASN1Utils.pkcsID.length] == 9 &&
                 attr[ASN1Utils.pkcsID.length+1] == 1)
	    email = value;
    }

    /**
     * Serialize this object and write the output to the stream.
     */
    public void output (OutputStream os) throws IOException {
        if (contents == null)
            generateContents();
        os.write(contents);
    }

    /**
     * Writes the attributes in a fixed order, name first and email last, each in its own set, and
     * wraps them in one structure header sized from the finished attribute bytes. Values always
     * get an IA5 string header, whatever tag they were read with. On IOException contents is left
     * unchanged.
     */
    void generateContents() {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ByteArrayOutputStream attrsOs = new ByteArrayOutputStream();
            writeX500Attr(name, 3, attrsOs);
            writeX500Attr(countryName, 6, attrsOs);
            writeX500Attr(localityName, 7, attrsOs);
            writeX500Attr(stateName, 8, attrsOs);
            writeX500Attr(organizationName, 10, attrsOs);
            writeX500Attr(orgUnitName, 11, attrsOs);
            writePKCS9Attr(email, 1, attrsOs);
            byte[] attrs = attrsOs.toByteArray();
            ASN1Utils.structHeader(attrs.length).output(os);
            os.write(attrs);
            contents = os.toByteArray();
        } catch (IOException e) {
        }
    }

    void writeX500Attr(String val, int attr, OutputStream os) throws IOException {
        if (val == null) return;
        // The identifier is attrTypeID with one arc appended; for country, an n-arc prefix gives
        // n+1 arcs ending in 6.
        int[] id = new int[ASN1Utils.attrTypeID.length + 1];
        System.arraycopy(ASN1Utils.attrTypeID, 0, id, 0, id.length-1);
        id[id.length-1] = attr;
        writeAttr(val, id, os);
    }

    void writePKCS9Attr(String val, int attr, OutputStream os) throws IOException {
        if (val == null) return;
        // Two arcs follow pkcsID here: 9 and then attr, which is 1 for the email call.
        int[] id = new int[ASN1Utils.pkcsID.length + 2];
        System.arraycopy(ASN1Utils.pkcsID, 0, id, 0, id.length-2);
        id[id.length-2] = 9;
        id[id.length-1] = attr;
        writeAttr(val, id, os);
    }

    void writeAttr(String val, int[] id, OutputStream os) throws IOException {
        if (val == null) return;
        ASN1Header attrType = ASN1Utils.objectIDHeader(id);
        ASN1Header attrVal = ASN1Utils.IA5StringHeader(val);
        // All headers are built before anything is written because each outer length is the inner
        // header's total length: the sequence wraps the identifier and the value, and the set
        // wraps the sequence.
        ASN1Header assertion = ASN1Utils.structHeader(attrType.totalLength() +
                                                     attrVal.totalLength());
        ASN1Header rdn = ASN1Utils.setHeader(assertion.totalLength());

        rdn.output(os);
        assertion.output(os);
        attrType.output(os);
        ASN1Utils.outputASN1ObjectID(id, os);
        attrVal.output(os);
        Utils.outputString(val, os);
    }

    public int length() {
        if (contents == null)
            generateContents();
        return contents.length;
    }

    /**
     * Lists only the non-null fields, country first and common name near the end, each followed by
     * a space; a name with no fields gives an empty string.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (countryName != null)
            buf.append("C=" + countryName + " ");
        if (stateName != null)
            buf.append("SP=" + stateName + " ");
        if (localityName != null)
            buf.append("L=" + localityName + " ");
        if (organizationName != null)
            buf.append("O=" + organizationName + " ");
        if (orgUnitName != null)
            buf.append("OU=" + orgUnitName + " ");
        if (name != null)
            buf.append("CN=" + name + " ");
        if (email != null)
            buf.append("Email=" + email + " ");
        return buf.toString();
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName (String s) {
        countryName = s;
        // Dropping the cached encoding makes the next output or length rebuild it from the fields.
        contents = null;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName (String s) {
        stateName = s;
        contents = null;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName (String s) {
        localityName = s;
        contents = null;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName (String s) {
        organizationName = s;
        contents = null;
    }

    public String getOrgUnitName() {
        return orgUnitName;
    }

    public void setOrgUnitName (String s) {
        orgUnitName = s;
        contents = null;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail (String s) {
        email = s;
        contents = null;
    }
}

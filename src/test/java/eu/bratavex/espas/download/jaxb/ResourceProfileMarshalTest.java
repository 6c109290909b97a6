/*
 * Builds a download request resource profile by hand, then marshals it to a string with a JAXB
 * context over this package, unmarshals that string and compares chosen fields. The header gets an
 * identifier, type, kind, URI and creation date; the body gets a status, QoS, an empty security
 * section, one blackboard message with a single parameter, and a configuration with the download
 * id. A value that is lost between the setters and the XML binding shows up as a mismatch in the
 * final asserts.
 */
package eu.bratavex.espas.download.jaxb;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBContext;
import javax.xml.datatype.DatatypeFactory;

import org.junit.Test;

import com.sun.xml.bind.api.JAXBRIContext;

/**
 * The download request profile that the portal registers with the information service, built as
 * DownloadRequestHndlr builds it, marshals with the package context and reads back.
 */
public class ResourceProfileMarshalTest {

    @Test
    public void downloadRequestProfileRoundTrips() throws Exception {
        HEADERType header = new HEADERType();
        RESOURCEIDENTIFIERType id = new RESOURCEIDENTIFIERType();
        id.setValue("1234567");
        header.setRESOURCEIDENTIFIER(id);
        RESOURCETYPEType type = new RESOURCETYPEType();
        type.setValue("DownloadRequestDSResourceType");
        header.setRESOURCETYPE(type);
        RESOURCEKINDType kind = new RESOURCEKINDType();
        kind.setValue("DownloadRequestDSResources");
        header.setRESOURCEKIND(kind);
        RESOURCEURIType uri = new RESOURCEURIType();
        uri.setValue("http://localhost/espas");
        header.setRESOURCEURI(uri);
        DATEOFCREATIONType created = new DATEOFCREATIONType();
        // The creation time is the current time as an XMLGregorianCalendar, and the asserts below
        // compare it for equality after the round trip.
        created.setValue(DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar()));
        header.setDATEOFCREATION(created);
        header.setPROTOCOL("");

        BODYType body = new BODYType();
        STATUSType status = new STATUSType();
        // STATUS takes a content list rather than a setter, so NUMBER_OF_OBJECTS goes in as an
        // element built by ObjectFactory.
        status.getContent().add(new ObjectFactory().createSTATUSTypeNUMBEROFOBJECTS(BigInteger.ZERO));
        body.setSTATUS(status);
        body.setQOS(new QOSType());
        body.setSECURITYPARAMETERS("");
        BLACKBOARDType blackboard = new BLACKBOARDType();
        MESSAGEType message = new MESSAGEType();
        message.setId("m1");
        message.setACTION(ACTIONType.CREATE);
        PARAMETERSType parameter = new PARAMETERSType();
        parameter.setName("downloadJob");
        parameter.setValue("1234567");
        message.getPARAMETERS().add(parameter);
        message.setACTIONSTATUS(ACTIONSTATUSType.WAITING);
        blackboard.getMESSAGE().add(message);
        body.setBLACKBOARD(blackboard);
        CONFIGURATIONType configuration = new CONFIGURATIONType();
        configuration.setDOWNLOADID(1234567L);
        body.setCONFIGURATION(configuration);

        RESOURCEPROFILE profile = new RESOURCEPROFILE();
        profile.setHEADER(header);
        profile.setBODY(body);

        // A context path holding the package name makes JAXB load the package's ObjectFactory and
        // the classes it names.
        JAXBContext context = JAXBRIContext.newInstance("eu.bratavex.espas.download.jaxb");
        StringWriter writer = new StringWriter();
        context.createMarshaller().marshal(profile, writer);
        String xml = writer.toString();

        // unmarshal returns Object; the cast holds because RESOURCEPROFILE is the root that was
        // marshalled.
        RESOURCEPROFILE back = (RESOURCEPROFILE) context.createUnmarshaller().unmarshal(new StringReader(xml));
        assertEquals("1234567", back.getHEADER().getRESOURCEIDENTIFIER().getValue());
        assertEquals("DownloadRequestDSResourceType", back.getHEADER().getRESOURCETYPE().getValue());
        assertEquals("DownloadRequestDSResources", back.getHEADER().getRESOURCEKIND().getValue());
        assertEquals(created.getValue(), back.getHEADER().getDATEOFCREATION().getValue());
        // The long download id must come back as the same number.
        assertEquals(1234567L, back.getBODY().getCONFIGURATION().getDOWNLOADID());
        PARAMETERSType readParameter = back.getBODY().getBLACKBOARD().getMESSAGE().get(0).getPARAMETERS().get(0);
        assertEquals("downloadJob", readParameter.getName());
        assertEquals("1234567", readParameter.getValue());
    }
}

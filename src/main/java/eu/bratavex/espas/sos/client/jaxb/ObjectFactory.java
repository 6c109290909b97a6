package eu.bratavex.espas.sos.client.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB uses this registry to find the classes of this package. A new schema type needs a create
 * method here.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: eu.bratavex.espas.sos.client.jaxb
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link MeasurementType }
     *
     */
    public MeasurementType createMeasurementType() {
        return new MeasurementType();
    }

    /**
     * Create an instance of {@link MeasurementListType }
     *
     */
    public MeasurementListType createMeasurementListType() {
        return new MeasurementListType();
    }

    /**
     * Create an instance of {@link Data }
     *
     */
    public Data createData() {
        return new Data();
    }

    /**
     * Create an instance of {@link FieldType }
     *
     */
    public FieldType createFieldType() {
        return new FieldType();
    }

    /**
     * Create an instance of {@link DataProviderType }
     *
     */
    public DataProviderType createDataProviderType() {
        return new DataProviderType();
    }
}

package eu.bratavex.espas.data.harvest;

/**
 * Base class of the records harvesters.
 */
public abstract class AbstractRecordsHarvester implements RecordsHarvester {
}

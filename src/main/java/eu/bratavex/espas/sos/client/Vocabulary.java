package eu.bratavex.espas.sos.client;

/**
 * A vocabulary term (e.g. a licence the user agreed to) handed to the SOS client with a request.
 */
public class Vocabulary {

    private String id;
    private String name;
    private String shortname;
    private String definition;
    private String parent;

    public Vocabulary(String id, String name, String shortname, String definition, String parent) {
        this.id = id;
        this.name = name;
        this.shortname = shortname;
        this.definition = definition;
        this.parent = parent;
    }
}

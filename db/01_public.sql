-- Schema "public": the portal's own tables. Idempotent.

-- Metadata utilities (eu.bratavex.espas.util): the PostGIS SRID each portal coordinate reference system is
-- stored under, read by MetadataHandler. sridname is the coordinate system the transformations know
-- it by; inverse_x_y_order marks systems whose GML order is already x y (cartesian ones: lat/lon
-- systems are written lat lon in GML and lon lat in PostGIS); z_scale_factor scales the third
-- ordinate (km). The custom SRIDs (99000x) get their own rows in PostGIS spatial_ref_sys below.
CREATE TABLE IF NOT EXISTS crs_spatial_ref_sys (
    crs text PRIMARY KEY,
    srid integer NOT NULL,
    sridname text NOT NULL,
    inverse_x_y_order boolean NOT NULL DEFAULT false,
    z_scale_factor double precision NOT NULL DEFAULT 1
);
INSERT INTO crs_spatial_ref_sys (crs, srid, sridname, inverse_x_y_order, z_scale_factor) VALUES
    ('http://ontology.espas-fp7.eu/crs/GEOspherical', 4326, 'GEO', false, 1),
    ('http://ontology.espas-fp7.eu/crs/WGS84spherical', 4326, 'GEO', false, 1),
    ('http://ontology.espas-fp7.eu/crs/GEOcartesian', 990001, 'GEO', true, 1),
    ('http://ontology.espas-fp7.eu/crs/GSE', 990002, 'GSE', true, 1),
    ('http://ontology.espas-fp7.eu/crs/GEI', 990003, 'GEI', false, 1),
    ('http://ontology.espas-fp7.eu/crs/J2000spherical', 990004, 'J2000', false, 1)
ON CONFLICT (crs) DO NOTHING;
INSERT INTO spatial_ref_sys (srid, auth_name, auth_srid, srtext) VALUES
    (990001, 'LOCAL', 990001, 'LOCAL_CS["GEOcartesian",LOCAL_DATUM["Earth centre",0],UNIT["kilometre",1000],AXIS["X",OTHER],AXIS["Y",OTHER],AXIS["Z",OTHER]]'),
    (990002, 'LOCAL', 990002, 'LOCAL_CS["GSE",LOCAL_DATUM["Earth centre",0],UNIT["kilometre",1000],AXIS["X",OTHER],AXIS["Y",OTHER],AXIS["Z",OTHER]]'),
    (990003, 'LOCAL', 990003, 'LOCAL_CS["GEI",LOCAL_DATUM["Earth centre",0],UNIT["kilometre",1000],AXIS["X",OTHER],AXIS["Y",OTHER],AXIS["Z",OTHER]]'),
    (990004, 'LOCAL', 990004, 'LOCAL_CS["J2000spherical",LOCAL_DATUM["Earth centre",0],UNIT["kilometre",1000],AXIS["X",OTHER],AXIS["Y",OTHER],AXIS["Z",OTHER]]')
ON CONFLICT (srid) DO NOTHING;

-- Computation types (ontology vocabulary; parent is the broader type).
CREATE TABLE IF NOT EXISTS computationtype (
    id text PRIMARY KEY,
    title text,
    shortlabel text,
    definition text,
    parent text
);

-- Data providers: namespace (provider id), names, and the URL of the provider's SOS service
-- (read by the SOS client, sos.client SOSDBUtils).
-- (portal DataProviderAccessServiceCore also: url = wrapper URL, terms, location of the provider).
CREATE TABLE IF NOT EXISTS dataprovider (
    namespace text PRIMARY KEY,
    name text,
    shortname text,
    url text,
    terms text,
    sosserviceurl text,
    latitude double precision,
    longitude double precision
);
-- Availability of a data provider over time; the latest row of a provider is its status.
CREATE TABLE IF NOT EXISTS dataprovider_status (
    dataprovider text REFERENCES dataprovider (namespace) ON DELETE CASCADE,
    status boolean,
    date timestamp
);

-- Portal user accounts (gui UserDAOImpl): password is the md5 hex of the password; lookups use
-- lower(email). Roles: 'user' at registration, 'dataprovider', 'admin'.
CREATE TABLE IF NOT EXISTS espasuser (
    email text PRIMARY KEY,
    name text,
    password text,
    plainpassword text,
    domain text,
    country text,
    intendeduse text,
    comments text,
    organizationname text,
    pendingdataprovider boolean DEFAULT false,
    activationid text,
    activated boolean DEFAULT false,
    resettoken text
);
CREATE TABLE IF NOT EXISTS espasuser_role (
    "user" text REFERENCES espasuser (email) ON DELETE CASCADE,
    role text,
    PRIMARY KEY ("user", role)
);
CREATE TABLE IF NOT EXISTS loginhistory (
    "user" text,
    date timestamp DEFAULT now()
);
-- Administrators (users) of a data provider.
CREATE TABLE IF NOT EXISTS dataprovider_espasuser (
    dataprovider text REFERENCES dataprovider (namespace) ON DELETE CASCADE,
    provideradmin text,
    PRIMARY KEY (dataprovider, provideradmin)
);

-- News / announcements of the home page (MessageServiceCore), shown from validfrom to validto
-- (an empty bound is open).
CREATE TABLE IF NOT EXISTS message (
    id serial PRIMARY KEY,
    message text,
    validfrom timestamp,
    validto timestamp
);

-- Saved searches (SearchOptionsServiceCore): a result set shared as search.html#<searchtype>.<id>
-- ('results' or 'locationResults'), or a submitted location query (initiallocationsubmit, queryid);
-- browseresults is the Java-serialized BrowseResults, datefrom/dateto the selected date range.
CREATE TABLE IF NOT EXISTS searchoptions (
    id varchar(8) PRIMARY KEY,
    userid text,
    queryid text,
    date timestamp,
    searchtype text,
    browseresults bytea,
    datefrom timestamp,
    dateto timestamp,
    initiallocationsubmit boolean DEFAULT false,
    name text
);
-- Download requests of the users (DBRequestManagerImpl): requestid is the download.downloadjob
-- jobid (type 'file') or the SOS request id (type 'data'); query, refine options and selected
-- observed properties Java-serialized; searchoptions the results the request was made from.
CREATE TABLE IF NOT EXISTS downloadrequests (
    userid text,
    requestid text,
    type text,
    name text,
    query bytea,
    refineoptions bytea,
    selectedobservedproperties bytea,
    searchoptions varchar(8) REFERENCES searchoptions (id) ON DELETE SET NULL,
    date timestamp DEFAULT now(),
    PRIMARY KEY (requestid, userid, type)
);

-- FAQ of the support page (FAQServiceCore): topics hold their questions' order, 'weight' or
-- 'hitCount'; only active questions are shown.
CREATE TABLE IF NOT EXISTS topic (
    topicid serial PRIMARY KEY,
    name text,
    description text,
    weight real,
    questionorder text DEFAULT 'weight',
    date timestamp DEFAULT now()
);
CREATE TABLE IF NOT EXISTS faq (
    faqid serial PRIMARY KEY,
    question text,
    answer text,
    topic integer REFERENCES topic (topicid) ON DELETE CASCADE,
    weight real,
    active boolean DEFAULT false,
    hitcount integer DEFAULT 0,
    date timestamp DEFAULT now()
);

-- The metadata registry, read by the browse and policy pages (DataAccessServiceCore,
-- FormDataSourceServiceCore). Vocabularies: id, title, short label, definition and the broader term.
CREATE TABLE IF NOT EXISTS phenomenon (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS measurand (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS qualifier (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS interaction (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS propagationmode (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS component (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS compressedrepresentation (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS crs (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS verticalcrs (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS dimensionality_instance (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS dimensionality_timeline (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS regionofspace (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS instrumenttype (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS licence (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS platformtype (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS projection (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS relatedobservationrole (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS relatedpartyrole (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS resultaccumulation (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS resultdataformat (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS servicefunction (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS status (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
CREATE TABLE IF NOT EXISTS unit (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text);
-- Observed properties; composite ones have 'compositeObservedProperty' in their id.
CREATE TABLE IF NOT EXISTS observedproperty (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text, propagationmode text);
CREATE TABLE IF NOT EXISTS observedproperty_phenomenon (observedproperty text, phenomenon text);
CREATE TABLE IF NOT EXISTS observedproperty_measurand (observedproperty text, measurand text);
CREATE TABLE IF NOT EXISTS observedproperty_qualifier (observedproperty text, qualifier text);
CREATE TABLE IF NOT EXISTS observedproperty_interaction (observedproperty text, interaction text);
CREATE TABLE IF NOT EXISTS compositeproperty_subproperties (composite text, simpleproperty text);

-- Identifier of every registered entity: espasid is the entity id, namespace the provider's short
-- id, provider its dataprovider.namespace, type the kind ('individual', 'platform', ...).
CREATE TABLE IF NOT EXISTS identifier (
    espasid text PRIMARY KEY,
    localid text,
    namespace text,
    version text,
    creationdate timestamp,
    lastmodificationdate timestamp,
    provider text,
    type text
);
-- Parties (individuals and organisations) and their contacts.
CREATE TABLE IF NOT EXISTS party (id text PRIMARY KEY, name text);
CREATE TABLE IF NOT EXISTS individual (party text PRIMARY KEY, position text, organization text);
CREATE TABLE IF NOT EXISTS organization (party text PRIMARY KEY, description text, shortname text);
CREATE TABLE IF NOT EXISTS onlineresource (id text PRIMARY KEY, linkage text, name text, description text, applicationprofile text, function text);
CREATE TABLE IF NOT EXISTS contactinfo (
    id text PRIMARY KEY,
    addressfirstline text,
    addresssecondline text,
    city text,
    administrativearea text,
    postalcode text,
    country text,
    email text,
    telephone text,
    fax text,
    hoursofservice text,
    contactinstructions text,
    onlineresource text
);
CREATE TABLE IF NOT EXISTS party_contactinfo (party text, contactinfo text);
-- A party in a role (relatedpartyrole), with the extents of that role.
CREATE TABLE IF NOT EXISTS responsibleparty (id text PRIMARY KEY, party text, partyfunction text);
CREATE TABLE IF NOT EXISTS timeextent (id text PRIMARY KEY, starttime timestamp, endtime timestamp);
CREATE TABLE IF NOT EXISTS responsibleparty_extent (responsibleparty text, description text, timeextent text, geovertextent text);
CREATE TABLE IF NOT EXISTS organization_responsibleparty (organization text, relatedparty text);
-- Documentation.
CREATE TABLE IF NOT EXISTS citation (
    id text PRIMARY KEY,
    title text,
    date date,
    edition text,
    editiondate date,
    identifier text,
    series text,
    otherdetails text,
    collectivetitle text,
    isbn text,
    issn text,
    alternatetitle text
);
CREATE TABLE IF NOT EXISTS citation_onlineresource (citation text, onlineresource text);
CREATE TABLE IF NOT EXISTS keyword (id text PRIMARY KEY, keyword text, type text, thesaurus text);
-- Projects, platforms, instruments, operations.
CREATE TABLE IF NOT EXISTS project (id text PRIMARY KEY, name text, shortname text, abstract text, description text, url text, status text, parent text, licence text);
CREATE TABLE IF NOT EXISTS project_citation (project text, documentation text);
CREATE TABLE IF NOT EXISTS project_responsibleparty (project text, relatedparty text);
CREATE TABLE IF NOT EXISTS project_keyword (project text, keyword text);
CREATE TABLE IF NOT EXISTS location (id text PRIMARY KEY, originalgml text, code text);
CREATE TABLE IF NOT EXISTS platform (id text PRIMARY KEY, name text, shortname text, description text, url text, type text, location text);
CREATE TABLE IF NOT EXISTS platform_citation (platform text, documentation text);
CREATE TABLE IF NOT EXISTS platform_responsibleparty (platform text, responsibleparty text);
CREATE TABLE IF NOT EXISTS instrument (id text PRIMARY KEY, name text, version text, description text, url text, type text);
CREATE TABLE IF NOT EXISTS instrument_citation (instrument text, documentation text);
CREATE TABLE IF NOT EXISTS instrument_responsibleparty (instrument text, responsibleparty text);
CREATE TABLE IF NOT EXISTS instrumentoperationalmode (id text PRIMARY KEY, name text, description text);
CREATE TABLE IF NOT EXISTS instrument_instrumentoperationalmode (instrument text, operationmode text);
CREATE TABLE IF NOT EXISTS operation (id text PRIMARY KEY, name text, description text, status text, location text);
CREATE TABLE IF NOT EXISTS operation_citation (operation text, documentation text);
CREATE TABLE IF NOT EXISTS operation_responsibleparty (operation text, relatedparty text);
CREATE TABLE IF NOT EXISTS operation_platform (operation text, platform text);
-- Processes: computations, acquisitions and composite processes share the process row.
CREATE TABLE IF NOT EXISTS process (id text PRIMARY KEY, description text, licence text);
CREATE TABLE IF NOT EXISTS process_citation (process text, documentation text);
CREATE TABLE IF NOT EXISTS process_responsibleparty (process text, relatedparty text);
CREATE TABLE IF NOT EXISTS vectorrepresentation (id text PRIMARY KEY, crs text);
CREATE TABLE IF NOT EXISTS vectorrepresentation_component (vectorrepresentation text, component text);
CREATE TABLE IF NOT EXISTS vectorrepresentation_projection (vectorrepresentation text, projection text);
CREATE TABLE IF NOT EXISTS processcapability (
    id text PRIMARY KEY,
    name text,
    observedproperty text,
    dimensionalityinstance text,
    dimensionalitytimeline text,
    units text,
    validmin text,
    validmax text,
    fillvalue text,
    extractedparameter boolean,
    vectorrepresentation text,
    compressedrepresentation text
);
CREATE TABLE IF NOT EXISTS processcapability_qualifier (processcapability text, qualifier text);
CREATE TABLE IF NOT EXISTS process_processcapability (process text, capability text);
CREATE TABLE IF NOT EXISTS source (id text PRIMARY KEY, description text, citation text);
CREATE TABLE IF NOT EXISTS inputoutput (id text PRIMARY KEY, name text, description text);
CREATE TABLE IF NOT EXISTS algorithm (id text PRIMARY KEY, description text, citation text);
CREATE TABLE IF NOT EXISTS computation (process text PRIMARY KEY, name text, version text, computationkind text, type text, output text);
CREATE TABLE IF NOT EXISTS computation_inputoutput (computation text, input text);
CREATE TABLE IF NOT EXISTS computation_algorithm (computation text, algorithm text);
CREATE TABLE IF NOT EXISTS computation_software (computation text, software text);
CREATE TABLE IF NOT EXISTS acquisition (process text PRIMARY KEY, output text);
CREATE TABLE IF NOT EXISTS acquisition_instrument (acquisition text, instrument text);
CREATE TABLE IF NOT EXISTS acquisition_platform (acquisition text, platform text);
CREATE TABLE IF NOT EXISTS acquisition_operation (acquisition text, operation text);
CREATE TABLE IF NOT EXISTS acquisition_platform_instrument (acquisition text, platform text, instrument text);
CREATE TABLE IF NOT EXISTS acquisition_instrument_instrumentoperationmode (acquisition text, instrument text, mode text);
CREATE TABLE IF NOT EXISTS compositeprocess (process text PRIMARY KEY);
CREATE TABLE IF NOT EXISTS compositeprocess_computation (compositeprocess text, computation text);
CREATE TABLE IF NOT EXISTS compositeprocess_acquisition (compositeprocess text, acquisition text);
-- Observation collections and observations.
CREATE TABLE IF NOT EXISTS observationcollection (id text PRIMARY KEY, name text, description text, query text, licence text);
CREATE TABLE IF NOT EXISTS observationcollection_responsibleparty (observationcollection text, relatedparty text);
-- (observations: the process that made them and their phenomenon time, read by the SOS client)
CREATE TABLE IF NOT EXISTS observation (
    id text PRIMARY KEY,
    "procedure" text,
    startphenomenontime timestamp,
    endphenomenontime timestamp
);
-- The results of observations and their files (the portal's download bundle report lists them).
CREATE TABLE IF NOT EXISTS result (id text PRIMARY KEY);
CREATE TABLE IF NOT EXISTS result_onlineresource (result text, onlineresource text);

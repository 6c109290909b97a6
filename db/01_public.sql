-- Schema "public": the portal's own tables. Idempotent.

-- Metadata utilities (011_espas util): the PostGIS SRID each ESPAS coordinate reference system is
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
    (990001, 'ESPAS', 990001, 'LOCAL_CS["GEOcartesian",LOCAL_DATUM["Earth centre",0],UNIT["kilometre",1000],AXIS["X",OTHER],AXIS["Y",OTHER],AXIS["Z",OTHER]]'),
    (990002, 'ESPAS', 990002, 'LOCAL_CS["GSE",LOCAL_DATUM["Earth centre",0],UNIT["kilometre",1000],AXIS["X",OTHER],AXIS["Y",OTHER],AXIS["Z",OTHER]]'),
    (990003, 'ESPAS', 990003, 'LOCAL_CS["GEI",LOCAL_DATUM["Earth centre",0],UNIT["kilometre",1000],AXIS["X",OTHER],AXIS["Y",OTHER],AXIS["Z",OTHER]]'),
    (990004, 'ESPAS', 990004, 'LOCAL_CS["J2000spherical",LOCAL_DATUM["Earth centre",0],UNIT["kilometre",1000],AXIS["X",OTHER],AXIS["Y",OTHER],AXIS["Z",OTHER]]')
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
-- (read by the SOS client, 008_client SOSDBUtils).
CREATE TABLE IF NOT EXISTS dataprovider (
    namespace text PRIMARY KEY,
    name text,
    shortname text,
    sosserviceurl text
);

-- Portal user accounts (006_gui UserDAOImpl): password is the md5 hex of the password; lookups use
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

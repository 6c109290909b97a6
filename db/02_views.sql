-- Schema "views": the views of the metadata registry that the portal and the services read.
-- Plainest form, as tables holding the columns that their readers' SQL uses. Idempotent.
CREATE SCHEMA IF NOT EXISTS views;

-- Read by the location query engine (spatial QueryDBUtils): observations with their period and
-- (periodic ones) their temporal resolution, the fixed locations of static instruments, and the
-- satellites (platform type containing 'Satellite', keyed by title) that carry instruments.
-- The portal's searches (QueryUtils) also read the results of an observation ("segment id||url||
-- name||type" each), whether its values can be extracted (SOS) and its observed property.
CREATE TABLE IF NOT EXISTS views.observation (
    id text PRIMARY KEY,
    startdate timestamp with time zone,
    enddate timestamp with time zone,
    temporalresolution interval,
    results text[],
    extracted boolean DEFAULT false,
    observedproperty text
);

CREATE TABLE IF NOT EXISTS views.location (
    id text PRIMARY KEY,
    location geometry,
    srsname text
);

CREATE TABLE IF NOT EXISTS views.observation_location (
    observation text,
    location text
);

CREATE TABLE IF NOT EXISTS views.platform (
    id text PRIMARY KEY,
    title text,
    shortlabel text,
    type text,
    description text,
    startdate timestamp with time zone,
    enddate timestamp with time zone,
    observedpropertyids text[],
    observationcollectionids text[]
);

CREATE TABLE IF NOT EXISTS views.observation_platform (
    observation text,
    platform text
);

-- Public tables the same SQL joins: the geographic extent of an observation (an observation
-- without one is left out of location queries) and its context roles (a role containing
-- 'satellite' marks a satellite-borne observation).
CREATE TABLE IF NOT EXISTS public.geovertextent (
    id text PRIMARY KEY,
    geometryextent geometry,
    srsname text,
    wktextgeometryextent text
);

CREATE TABLE IF NOT EXISTS public.observation_extent (
    observation text,
    geovertextent text
);

CREATE TABLE IF NOT EXISTS public.observation_context (
    observation text,
    role text
);

-- Read by the portal's browse, policy and statistics screens (DataAccessServiceCore,
-- StatisticsServiceCore): the name of any registered entity by id, the licences of observations,
-- and the overview counts (type is the name of the statistic, title its category) and the number
-- of observations per data provider with the provider's location.
CREATE TABLE IF NOT EXISTS views.resource (
    id text PRIMARY KEY,
    name text,
    shortname text,
    description text
);

CREATE TABLE IF NOT EXISTS views.observation_licence (
    observation text,
    licence text
);

CREATE TABLE IF NOT EXISTS views.statistics (
    type text,
    total integer,
    title text
);

CREATE TABLE IF NOT EXISTS views.mapstatistics (
    name text,
    total integer,
    latitude double precision,
    longitude double precision
);

-- The portal's search facets (QueryUtils, DBSearchClient, LocationSearchServiceCore): the
-- instruments, computations, observation collections, regions of space, dimensionalities, projects
-- and years (text, e.g. '2026') of each observation; views.observation_platform is above. And the
-- observation of each result (segment), read by the portal's download manager (DownloadDBUtils).
CREATE TABLE IF NOT EXISTS views.observation_instrument (observation text, instrument text);
CREATE TABLE IF NOT EXISTS views.observation_computation (observation text, computation text);
CREATE TABLE IF NOT EXISTS views.observation_observationcollection (observation text, observationcollection text);
CREATE TABLE IF NOT EXISTS views.observation_regionofspace (observation text, regionofspace text);
CREATE TABLE IF NOT EXISTS views.observation_dimensionalitytimeline (observation text, dimensionalitytimeline text);
CREATE TABLE IF NOT EXISTS views.observation_dimensionalityinstance (observation text, dimensionalityinstance text);
CREATE TABLE IF NOT EXISTS views.observation_project (observation text, project text);
CREATE TABLE IF NOT EXISTS views.observation_year (observation text, year text);
CREATE TABLE IF NOT EXISTS views.result_observation (result text, observation text);

-- The option trees of the search page's forms (FormDataSourceServiceCore): every term with the
-- period of its observations (startdate, enddate) and the ids of what it is observed with, by which
-- the forms narrow each other; parent '-1' marks a top term. views.platform (above) also holds its
-- platform type (type), description, period and observed property and collection ids.
CREATE TABLE IF NOT EXISTS views.phenomenon (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, instrumentids text[], computationids text[], observationcollectionids text[]);
CREATE TABLE IF NOT EXISTS views.measurand (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, instrumentids text[], computationids text[], observationcollectionids text[]);
CREATE TABLE IF NOT EXISTS views.qualifier (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, instrumentids text[], computationids text[], observationcollectionids text[]);
CREATE TABLE IF NOT EXISTS views.observedproperty (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, instrumentids text[], computationids text[], observationcollectionids text[],
    phenomenonids text[], measurandids text[], qualifierids text[]);
CREATE TABLE IF NOT EXISTS views.instrumenttype (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, observedpropertyids text[], observationcollectionids text[]);
CREATE TABLE IF NOT EXISTS views.computationtype (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, observedpropertyids text[], observationcollectionids text[]);
CREATE TABLE IF NOT EXISTS views.platformtype (id text PRIMARY KEY, title text, shortlabel text);
CREATE TABLE IF NOT EXISTS views.project (id text PRIMARY KEY, title text, shortlabel text, description text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, observedpropertyids text[], observationcollectionids text[]);
CREATE TABLE IF NOT EXISTS views.instrument (id text PRIMARY KEY, title text, shortlabel text, description text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, observedpropertyids text[], observationcollectionids text[],
    instrumenttypeids text[], platformids text[], projectids text[]);
CREATE TABLE IF NOT EXISTS views.computation (id text PRIMARY KEY, title text, shortlabel text, description text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, observedpropertyids text[], observationcollectionids text[],
    computationtypeids text[], platformids text[], projectids text[]);
CREATE TABLE IF NOT EXISTS views.regionofspace (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, instrumentids text[], computationids text[], observedpropertyids text[]);
CREATE TABLE IF NOT EXISTS views.dimensionalitytimeline (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, instrumentids text[], computationids text[], observedpropertyids text[]);
CREATE TABLE IF NOT EXISTS views.dimensionalityinstance (id text PRIMARY KEY, title text, shortlabel text, definition text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, instrumentids text[], computationids text[], observedpropertyids text[]);
CREATE TABLE IF NOT EXISTS views.observationcollection (id text PRIMARY KEY, title text, shortlabel text, description text, parent text DEFAULT '-1',
    startdate timestamp with time zone, enddate timestamp with time zone, instrumentids text[], computationids text[], observedpropertyids text[],
    regionofspaceids text[], dimensionalityinstanceids text[], dimensionalitytimelineids text[]);

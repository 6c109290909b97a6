-- Schema "views": the views of the metadata registry that the portal and the services read.
-- Plainest form, as tables holding the columns that their readers' SQL uses. Idempotent.
CREATE SCHEMA IF NOT EXISTS views;

-- Read by the location query engine (010_spatial QueryDBUtils): observations with their period and
-- (periodic ones) their temporal resolution, the fixed locations of static instruments, and the
-- satellites (platform type containing 'Satellite', keyed by title) that carry instruments.
CREATE TABLE IF NOT EXISTS views.observation (
    id text PRIMARY KEY,
    startdate timestamp with time zone,
    enddate timestamp with time zone,
    temporalresolution interval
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
    type text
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
    srsname text
);

CREATE TABLE IF NOT EXISTS public.observation_extent (
    observation text,
    geovertextent text
);

CREATE TABLE IF NOT EXISTS public.observation_context (
    observation text,
    role text
);

-- Measurements of the SOS service's data providers on this machine (sosservice): the table of
-- the jdbc provider's database, and the table that the hqi and cxs stand-ins (stubs/) read.
-- Times are UTC.
CREATE SCHEMA IF NOT EXISTS sos_provider;

CREATE TABLE IF NOT EXISTS sos_provider.measurement (
    "time" timestamp NOT NULL,
    density double precision
);

-- Schema "spatial_query": the location (spatial) queries of the query engine. One squery row per query
-- (status holds SpatialQueryStatus.QueryStatus names); the engine itself creates each query's
-- working table spatial_query.<queryid> and its result table spatial_query.<queryid>_result.
-- Idempotent.
CREATE SCHEMA IF NOT EXISTS spatial_query;

CREATE TABLE IF NOT EXISTS spatial_query.squery (
    queryid text PRIMARY KEY,
    userid text,
    crs text,
    squery text,
    timeconstraint text,
    status text,
    statusreport text,
    expirationdate timestamp with time zone,
    creationdate timestamp with time zone,
    lastupdatedon timestamp with time zone,
    emailnotified boolean DEFAULT false
);

-- Drops the tables of an expired query and marks it EXPIRED; the row stays, so its status can
-- still be read.
CREATE OR REPLACE FUNCTION spatial_query.cleanupexpiredquery(expiredqueryid text) RETURNS void AS $$
BEGIN
    EXECUTE format('DROP TABLE IF EXISTS spatial_query.%I, spatial_query.%I', expiredqueryid, expiredqueryid || '_result');
    UPDATE spatial_query.squery SET status = 'EXPIRED', lastupdatedon = CURRENT_TIMESTAMP WHERE queryid = expiredqueryid;
END;
$$ LANGUAGE plpgsql;

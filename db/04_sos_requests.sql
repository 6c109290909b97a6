-- Schema "sos_requests": the data-value requests of the SOS client (sos.client SOSDBUtils) and the
-- state of their providers, queries and transformations. Statuses are the names of
-- SOSRequestStatus.RequestStatus. Idempotent.
CREATE SCHEMA IF NOT EXISTS sos_requests;

CREATE TABLE IF NOT EXISTS sos_requests.sos_request (
    requestid text PRIMARY KEY,
    userid text,
    status text,
    statusreport text,
    expirationdate timestamp,
    submittedon timestamp,
    lastupdate timestamp,
    requestedobservations text[],
    emailnotified boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS sos_requests.sos_providerrequest (
    requestid text,
    providerid text,
    status text,
    statusreport text,
    lastupdate timestamp,
    PRIMARY KEY (requestid, providerid)
);

-- One row per observed property, offering (capability) and time range asked of a provider.
CREATE TABLE IF NOT EXISTS sos_requests.sos_obsrequest (
    requestid text,
    providerid text,
    observedpropertyid text,
    offeringid text,
    datetimerange text,
    status text,
    statusreport text,
    lastupdate timestamp
);

CREATE TABLE IF NOT EXISTS sos_requests.sos_transformation (
    requestid text,
    transformation text,
    userid text,
    status text,
    statusreport text,
    submittedon timestamp,
    lastupdate timestamp,
    expirationdate timestamp
);

-- Finished requests (and their provider parts) whose expiration date has passed become EXPIRED.
CREATE OR REPLACE FUNCTION sos_requests.espas_cleanup_expired_provider() RETURNS integer AS $$
DECLARE
    expired integer;
BEGIN
    UPDATE sos_requests.sos_providerrequest p SET status = 'EXPIRED', lastupdate = current_timestamp
      FROM sos_requests.sos_request r
     WHERE p.requestid = r.requestid AND r.expirationdate <= current_timestamp AND r.status IN ('COMPLETED', 'FAILED');
    UPDATE sos_requests.sos_request SET status = 'EXPIRED', lastupdate = current_timestamp
     WHERE expirationdate <= current_timestamp AND status IN ('COMPLETED', 'FAILED');
    GET DIAGNOSTICS expired = ROW_COUNT;
    RETURN expired;
END;
$$ LANGUAGE plpgsql;

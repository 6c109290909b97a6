-- Schema "download": the file download jobs of the portal (006 gui/server/download) and of the local
-- download manager (003_local). The portal inserts a job, one providerjob row per data provider and
-- one request row per file (status SUBMITTING); the local download manager of each provider
-- downloads the files and writes back the statuses, the bundle URL and its expiration date.
-- Status columns hold DownloadStatus.Status names; providerid is a public.dataprovider namespace
-- (01_public.sql). Idempotent.
CREATE SCHEMA IF NOT EXISTS download;

CREATE TABLE IF NOT EXISTS download.downloadjob (
    jobid text PRIMARY KEY,
    jobdigest integer,
    userid text,
    status text,
    creationdate timestamp,
    statusreport text,
    espasexpirationdate timestamp,
    _dnet_resource_identifier_ text,
    requestedobservations text[],
    emailnotified boolean DEFAULT false
);

CREATE TABLE IF NOT EXISTS download.providerjob (
    jobid text REFERENCES download.downloadjob (jobid) ON DELETE CASCADE,
    providerid text,
    status text,
    lastupdateon timestamp,
    jobstatusreport text,
    expirationdate timestamp,
    downloadurl text,
    _dnet_resource_identifier_ text,
    PRIMARY KEY (jobid, providerid)
);

CREATE TABLE IF NOT EXISTS download.request (
    requestid text,
    jobid text REFERENCES download.downloadjob (jobid) ON DELETE CASCADE,
    providerid text,
    url text,
    fromdate timestamp,
    todate timestamp,
    exactdate timestamp,
    status text,
    statusreport text,
    resultid text,
    filenamesuffix text,
    resolution integer,
    _dnet_resource_identifier_ text,
    PRIMARY KEY (requestid, jobid, providerid)
);

-- The local download manager's own request records (003 RequestInfo.hbm.xml).
CREATE TABLE IF NOT EXISTS download.requestinfo (
    id serial PRIMARY KEY,
    requestid text,
    context text,
    timetolive integer,
    expirationdate timestamp,
    status text,
    message text,
    path text,
    archivepath text,
    filename text
);

CREATE TABLE IF NOT EXISTS download.resultsegmentinfo (
    id serial PRIMARY KEY,
    request integer REFERENCES download.requestinfo (id) ON DELETE CASCADE,
    url text,
    localfilename text,
    status text,
    message text,
    requestid text
);

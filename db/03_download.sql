-- Schema "download": the file download jobs of the portal (006 gui/server/download) and of the local
-- download manager (dm.local). The portal inserts a job, one providerjob row per data provider and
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

-- Run by the portal's download status monitor (DownloadDBUtils.processExpiredProviderRequests) before
-- it marks expired jobs: finished provider parts whose expiration date has passed become EXPIRED.
CREATE OR REPLACE FUNCTION download.espas_cleanup_expired_provider() RETURNS integer AS $$
DECLARE
    expired integer;
BEGIN
    UPDATE download.providerjob SET status = 'EXPIRED', lastupdateon = current_timestamp
     WHERE expirationdate <= current_timestamp AND status IN ('COMPLETED', 'FAILED');
    GET DIAGNOSTICS expired = ROW_COUNT;
    RETURN expired;
END;
$$ LANGUAGE plpgsql;

-- The status of a download job from its providers' parts (DownloadDBUtils.consolidateJobStatus runs
-- it by name; the trigger below after every change of a part): COMPLETED when every part has ended
-- and one has its files, FAILED when all ended without, RUNNING while a part runs. A canceled or
-- expired job keeps its status.
CREATE OR REPLACE FUNCTION public.espas_consolidatejob_status(consolidatedjobid text) RETURNS void AS $$
DECLARE
    parts integer;
    ended integer;
    completed integer;
    running integer;
BEGIN
    SELECT count(*), count(*) FILTER (WHERE status IN ('COMPLETED', 'FAILED', 'EXPIRED', 'CANCELED')),
           count(*) FILTER (WHERE status = 'COMPLETED'), count(*) FILTER (WHERE status = 'RUNNING')
      INTO parts, ended, completed, running
      FROM download.providerjob WHERE jobid = consolidatedjobid;
    IF parts = 0 THEN
        RETURN;
    END IF;
    UPDATE download.downloadjob
       SET status = CASE WHEN ended = parts AND completed > 0 THEN 'COMPLETED'
                         WHEN ended = parts THEN 'FAILED'
                         WHEN running > 0 THEN 'RUNNING' ELSE status END,
           statusreport = CASE WHEN ended = parts AND completed > 0 THEN 'Download request has completed'
                               WHEN ended = parts THEN 'Download request has failed' ELSE statusreport END
     WHERE jobid = consolidatedjobid AND status NOT IN ('CANCELED', 'EXPIRED');
END;
$$ LANGUAGE plpgsql;

-- (a part that expires leaves the job as it is: the job expires by its own date)
CREATE OR REPLACE FUNCTION download.providerjob_consolidate() RETURNS trigger AS $$
BEGIN
    IF NEW.status <> 'EXPIRED' THEN
        PERFORM public.espas_consolidatejob_status(NEW.jobid);
    END IF;
    RETURN NULL;
END;
$$ LANGUAGE plpgsql;

CREATE OR REPLACE TRIGGER providerjob_consolidate AFTER INSERT OR UPDATE OF status ON download.providerjob
    FOR EACH ROW EXECUTE FUNCTION download.providerjob_consolidate();

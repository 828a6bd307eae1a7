-- Stand-in for Hologres' hg_get_hub_endpoints(): the DataHub (Holohub) endpoints of the instance by
-- network type (intranet, vpc, internet). The endpoints are rows of hg_hub_endpoints, which the
-- caller fills.
CREATE TABLE IF NOT EXISTS hg_hub_endpoints (net_type text PRIMARY KEY, endpoint text NOT NULL);
CREATE OR REPLACE FUNCTION hg_get_hub_endpoints() RETURNS TABLE (net_type text, endpoint text)
	LANGUAGE sql STABLE AS $$ SELECT e.net_type, e.endpoint FROM hg_hub_endpoints e $$;

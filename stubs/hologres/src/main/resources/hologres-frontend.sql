-- Stands in for the Hologres frontend's catalog: the objects the store client (FrontendClient) queries
-- on a PostgreSQL database. hg_internal_meta_version stays unknown, so the client keeps meta version 0.
CREATE SCHEMA IF NOT EXISTS hologres;
CREATE TABLE IF NOT EXISTS hologres.holo_table_properties (
	table_namespace text, table_name text, property_key text, property_value text);
CREATE TABLE IF NOT EXISTS hologres.holo_table_group_properties_v1 (
	tablegroup_name text, property_key text, property_value text);
-- the store master's address, written by the stand-in when its server starts
CREATE TABLE IF NOT EXISTS hologres.holo_store_master (master_url text, token text, rpc_version int);
-- passes for a table that the frontend holds, whatever the permission asked
CREATE OR REPLACE FUNCTION public.holo_acl_check(text, text)
	RETURNS TABLE (check_passed bool, master_url text, token text, rpc_version int)
	LANGUAGE sql AS $$ SELECT EXISTS (SELECT 1 FROM hologres.holo_table_properties p
		WHERE p.table_namespace || '.' || p.table_name = lower(CASE WHEN strpos($1, '.') > 0 THEN $1 ELSE 'public.' || $1 END)),
		master_url, token, rpc_version FROM hologres.holo_store_master $$;
-- the hg_* settings (stubs/hologres/pg), when the library is installed
DO $$
BEGIN
	IF (pg_stat_file((SELECT setting FROM pg_config WHERE name = 'PKGLIBDIR') || '/hg_stub.so', true)).size IS NOT NULL THEN
		EXECUTE format('ALTER DATABASE %I SET session_preload_libraries = %L', current_database(), 'hg_stub');
	END IF;
END $$;

/*
 * Stands in for the Hologres frontend's own settings: defines the hg_* parameters the code SETs
 * (hg_experimental_target_shard_list) as custom settings, so that plain PostgreSQL accepts them.
 * Loaded per database through session_preload_libraries.
 */
#include "postgres.h"
#include "fmgr.h"
#include "utils/guc.h"

PG_MODULE_MAGIC;

void _PG_init(void);

static char *target_shard_list = NULL;

void
_PG_init(void)
{
	DefineCustomStringVariable("hg_experimental_target_shard_list",
							   "Shards a bulk load writes to (accepted, not used).",
							   NULL, &target_shard_list, "", PGC_USERSET, 0, NULL, NULL, NULL);
}

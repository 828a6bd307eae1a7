/*
 * Checks the Holohub catalog against a PostgreSQL database holohub_test, prepared once per class.
 * A SQL script from a sibling module supplies hg_get_hub_endpoints and the hg_hub_endpoints table.
 * Two tables give one fully mapped schema and one with a column type the catalog cannot map. Each
 * test builds a catalog from a property map and asks it for one table.
 */
package com.alibaba.blink.streaming.connectors.holohub.catalog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.flink.table.catalog.CatalogTable;
import org.apache.flink.table.catalog.FlinkCatalogException;
import org.apache.flink.table.catalog.ObjectPath;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The Holohub catalog on PostgreSQL (database holohub_test) with the Hologres stand-in's
 * hg_get_hub_endpoints().
 */
public class HolohubCatalogTest {

	/**
	 * Server URL ending in a slash, with the database name appended per connection; host and port
	 * come from system properties and default to localhost:5432.
	 */
	private static final String URL = "jdbc:postgresql://" + System.getProperty("holohub.pg.host", "localhost") + ":"
			+ System.getProperty("holohub.pg.port", "5432") + "/";

	@BeforeClass
	public static void createTables() throws Exception {
		// Creation fails when the database exists. Any SQLException here is ignored, and the
		// second connection then shows whether the database is there.
		try (Connection conn = DriverManager.getConnection(URL + "postgres", "postgres", "")) {
			conn.createStatement().execute("CREATE DATABASE holohub_test");
		} catch (SQLException e) {
			// there already
		}
		try (Connection conn = DriverManager.getConnection(URL + "holohub_test", "postgres", "")) {
			Statement st = conn.createStatement();
			// The script path is resolved against the working directory of the test run.
			st.execute(new String(Files.readAllBytes(
					Paths.get("../stubs/hologres/src/main/resources/hg_get_hub_endpoints.sql")), StandardCharsets.UTF_8));
			// Cleared before the insert so reruns keep exactly the two endpoints, intranet and
			// vpc.
			st.execute("DELETE FROM hg_hub_endpoints");
			st.execute("INSERT INTO hg_hub_endpoints VALUES ('intranet', 'http://intranet:80'), ('vpc', 'http://vpc:80')");
			st.execute("CREATE TABLE IF NOT EXISTS orders (id int8, name text, price numeric(10,2), ts timestamptz, tags _text)");
			st.execute("CREATE TABLE IF NOT EXISTS blobs (id int4, data bytea)");
		}
	}

	@Test
	public void tableHasColumnsTypesAndEndpoint() throws Exception {
		Map<String, String> props = new HashMap<>();
		props.put("project", "holohub_test");
		props.put("accessid", "postgres");
		props.put("accesskey", "secret");
		props.put("jdbcurl", URL);
		// Selects the vpc row of hg_hub_endpoints, which comes back as the endpoint property.
		props.put("networktype", "vpc");
		CatalogTable table = new HolohubCatalogFactory().createCatalog("holo", props)
				.getTable(new ObjectPath("holohub_test", "orders"));
		assertEquals("holohub", table.getTableType());
		// Type mapping: int8 to BIGINT, text to VARCHAR, numeric(10,2) to DECIMAL(10,2),
		// timestamptz to TIMESTAMP, and the text array _text to ARRAY<VARCHAR>.
		assertEquals("TableSchema(id: BIGINT, name: VARCHAR, price: DECIMAL(10,2), ts: TIMESTAMP, tags: ARRAY<VARCHAR>)",
				table.getTableSchema().toString());
		assertEquals("http://vpc:80", table.getProperties().get("endpoint"));
		assertEquals("orders", table.getProperties().get("topic"));
		assertEquals("holohub_test", table.getProperties().get("project"));
	}

	@Test
	public void unsupportedColumnTypeFails() {
		Map<String, String> props = new HashMap<>();
		props.put("accessid", "postgres");
		props.put("accesskey", "secret");
		props.put("jdbcurl", URL);
		try {
			// blobs has a bytea column. Either catalog exception type is accepted, as long as its
			// cause is UnsupportedOperationException.
			new HolohubCatalogFactory().createCatalog("holo", props).getTable(new ObjectPath("holohub_test", "blobs"));
			fail();
		} catch (FlinkCatalogException | org.apache.flink.table.api.TableNotExistException e) {
			assertTrue(e.getCause() instanceof UnsupportedOperationException);
		}
	}
}

/*
 * Dispatches on the first argument to one example's run method, which receives the remaining
 * arguments. It then ends the JVM itself: status 2 with a usage line for an unknown or missing
 * job, 1 with a stack trace for anything thrown, and 0 otherwise.
 */
package examples;

import java.util.Arrays;

/**
 * The start: does the engine's part for each job family and prints what comes back.
 */
public class Main {

	public static void main(String[] args) {
		// With no arguments the job is the empty string, which falls to the default branch and
		// prints the usage.
		String job = args.length > 0 ? args[0] : "";
		// Math.min keeps the start index at 0 for an empty array, so copyOfRange returns an empty
		// array instead of throwing; for example, [hologres, scan] gives rest [scan].
		String[] rest = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);
		try {
			switch (job) {
				case "reporter":
					ReporterExample.run(rest);
					break;
				case "connectors-util":
					ConnectorsUtilExample.run(rest);
					break;
				case "adbpg":
					AdbpgExample.run(rest);
					break;
				case "connectors":
					ConnectorsExample.run(rest);
					break;
				case "zookeeper":
					ZookeeperExample.run(rest);
					break;
				case "fakedata":
					FakeDataExample.run(rest);
					break;
				case "erpc":
					ErpcExample.run(rest);
					break;
				case "store":
					StoreExample.run(rest);
					break;
				case "hologres":
					HologresExample.run(rest);
					break;
				case "datahub":
					DatahubExample.run(rest);
					break;
				default:
					System.err.println("usage: Main reporter | connectors-util [text valueType] | adbpg [table]"
						+ " | connectors [primaryKey|nokey] | zookeeper [project/job] | fakedata [config] | erpc [id ...]"
						+ " | store [database] | hologres bulkload|bulkread|scan|lookup|demo|converter [database]"
						+ " | datahub sink|source [startTime]|parser|catalog|multi-source|multi-parser");
					System.exit(2);
			}
		} catch (Throwable t) {
			// Throwable is caught so that errors as well as exceptions end with status 1 rather
			// than reaching the final exit(0).
			t.printStackTrace();
			System.exit(1);
		}
		// the engine's and the clients' threads are not all daemons
		System.exit(0);
	}
}

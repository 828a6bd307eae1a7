/*
 * Lists every connector this API can create, grouped as Source, Sink and DimSource, and pairs each
 * with the class to instantiate and a display name. Each constant is a ConnectorTypeWrapper built
 * once when its holder class initializes. Connectors takes a constant, reflectively calls the
 * stored class's Schema constructor, and uses the wrapper's toString, which is the name, in its
 * error messages. Because a name string can appear in more than one group, for example "HDFS" in
 * both Source and Sink, the holder class picks the class to build, not the name.
 */
package com.alibaba.blink.streaming.connectors.api;

import com.alibaba.blink.streaming.connectors.api.alihbase.AliHBaseDimSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.alihbase.AliHBaseSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.blinkstore.BlinkStoreSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.blinkstore.BlinkStoreSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.custom.CustomSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.custom.CustomSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.datahub.DataHubSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.datahub.DataHubSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.generic.GenericDimSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.generic.GenericSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.generic.GenericSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.hbase.HBaseSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.hbasescan.HBaseScanSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.hdfs.HDFSSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.hdfs.HDFSSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.metaq.MetaQSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.metaq.MetaQSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.notify.NotifySourceConstructor;
import com.alibaba.blink.streaming.connectors.api.odps.OdpsSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.odps.OdpsSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.ots.OTSDimSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.ots.OTSSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.print.PrintSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.rds.RDSDimSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.rds.RDSSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.sls.SLSSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.swift.SwiftSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.swift.SwiftSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.tddl.TDDLDimSourceConstructor;
import com.alibaba.blink.streaming.connectors.api.tddl.TDDLSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.tt.TTSinkConstructor;
import com.alibaba.blink.streaming.connectors.api.tt.TTSourceConstructor;

public final class ConnectorType {

	/**
	 * Display labels only; nothing in this file matches on them. A label may be shared by Source,
	 * Sink and DimSource constants, so changing one renames the connector in every group that uses
	 * it.
	 */
	private static final String CONNECTOR_TT = "TT";
	private static final String CONNECTOR_SLS = "SLS";
	private static final String CONNECTOR_DATAHUB = "DATHUB";
	private static final String CONNECTOR_METAQ = "METAQ";
	private static final String CONNECTOR_NOTIFY = "NOTIFY";
	private static final String CONNECTOR_SWIFT = "SWIFT";
	private static final String CONNECTOR_HBASE = "HBASE";
	private static final String CONNECTOR_HDFS = "HDFS";
	private static final String CONNECTOR_ALIHBASE = "ALIHBASE";
	private static final String CONNECTOR_HBASE_SCAN = "HBASESCAN";
	private static final String CONNECTOR_RDS = "RDS";
	private static final String CONNECTOR_ADS = "ADS";
	private static final String CONNECTOR_OTS = "OTS";
	private static final String CONNECTOR_ODPS = "ODPS";
	private static final String CONNECTOR_RANDOM = "RANDOM";
	private static final String CONNECTOR_CUSTOM = "CUSTOM";
	private static final String CONNECTOR_PRINT = "PRINT";
	private static final String CONNECTOR_TDDL = "TDDL";
	private static final String CONNECTOR_BLINKSTORE = "BLINKSTORE";
	private static final String CONNECTOR_GENERIC = "GENERIC";

	/**
	 * Binds a connector class to its label. The bound T extends Class<?> lets a constant declared
	 * as ConnectorTypeWrapper<Class<X>> carry X at compile time, so Connectors can return an X.
	 * For example, createSource(Source.TT, schema) is typed as TTSourceConstructor.
	 */
	static class ConnectorTypeWrapper<T extends Class<?>> {
		/**
		 * Stored as Class<?>, so the link to T lives only in the declared generic type. Connectors
		 * calls getConstructor(Schema.class) on it, so the class needs a public constructor taking
		 * exactly one Schema, or creation fails with a RuntimeException.
		 */
		Class<?> type;
		/**
		 * Returned by toString and passed by Connectors to ConnectorErrors to name the failing
		 * connector.
		 */
		String name;

		/**
		 * Neither argument is checked; a null type only fails later, when Connectors dereferences
		 * it.
		 */
		public ConnectorTypeWrapper(T type, String name) {
			this.type = type;
			this.name = name;
		}

		/**
		 * Connectors relies on this returning the label, not the default Object text, when it
		 * builds error messages.
		 */
		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Constants passed to Connectors.createSource, which builds the named source class with a
	 * Schema.
	 */
	public static class Source {
		/**
		 * Each constant is built with a raw ConnectorTypeWrapper, so the compiler does not check
		 * that the declared Class<X> matches the class literal. When adding one, keep them equal
		 * by hand; a mismatch surfaces as a ClassCastException where the caller assigns the
		 * created object.
		 */
		public static final ConnectorTypeWrapper<Class<TTSourceConstructor>> TT = new ConnectorTypeWrapper(TTSourceConstructor.class,
			CONNECTOR_TT);
		public static final ConnectorTypeWrapper<Class<SLSSourceConstructor>> SLS = new ConnectorTypeWrapper(SLSSourceConstructor.class,
			CONNECTOR_SLS);
		public static final ConnectorTypeWrapper<Class<DataHubSourceConstructor>> DATAHUB = new ConnectorTypeWrapper(DataHubSourceConstructor.class,
			CONNECTOR_DATAHUB);
		public static final ConnectorTypeWrapper<Class<MetaQSourceConstructor>> METAQ = new ConnectorTypeWrapper(MetaQSourceConstructor.class,
			CONNECTOR_METAQ);
		public static final ConnectorTypeWrapper<Class<NotifySourceConstructor>> NOTIFY = new ConnectorTypeWrapper(NotifySourceConstructor.class,
			CONNECTOR_NOTIFY);
		public static final ConnectorTypeWrapper<Class<SwiftSourceConstructor>> SWIFT = new ConnectorTypeWrapper(SwiftSourceConstructor.class,
			CONNECTOR_SWIFT);
		/**
		 * The Java field is HBASESCAN but the label is CONNECTOR_HBASE_SCAN, so the field name and
		 * the label need not match.
		 */
		public static final ConnectorTypeWrapper<Class<HBaseScanSourceConstructor>> HBASESCAN = new ConnectorTypeWrapper(HBaseScanSourceConstructor.class,
			CONNECTOR_HBASE_SCAN);
		public static final ConnectorTypeWrapper<Class<HDFSSourceConstructor>> HDFS = new ConnectorTypeWrapper(HDFSSourceConstructor.class,
			CONNECTOR_HDFS);
		public static final ConnectorTypeWrapper<Class<CustomSourceConstructor>> CUSTOM = new ConnectorTypeWrapper(CustomSourceConstructor.class,
			CONNECTOR_CUSTOM);
		public static final ConnectorTypeWrapper<Class<OdpsSourceConstructor>> ODPS = new ConnectorTypeWrapper(OdpsSourceConstructor.class,
			CONNECTOR_ODPS);
		public static final ConnectorTypeWrapper<Class<GenericSourceConstructor>> GENERIC = new ConnectorTypeWrapper(GenericSourceConstructor.class,
			CONNECTOR_GENERIC);
		public static final ConnectorTypeWrapper<Class<BlinkStoreSourceConstructor>> BLINKSTORE = new ConnectorTypeWrapper(BlinkStoreSourceConstructor.class,
			CONNECTOR_BLINKSTORE);
	}

	/**
	 * Constants passed to Connectors.createSink, either with a Schema or through the overload that
	 * passes a null Schema.
	 */
	public static class Sink {
		public static final ConnectorTypeWrapper<Class<TTSinkConstructor>> TT = new ConnectorTypeWrapper(TTSinkConstructor.class,
			CONNECTOR_TT);
		public static final ConnectorTypeWrapper<Class<SwiftSinkConstructor>> SWIFT = new ConnectorTypeWrapper(SwiftSinkConstructor.class,
			CONNECTOR_SWIFT);
		public static final ConnectorTypeWrapper<Class<DataHubSinkConstructor>> DATAHUB = new ConnectorTypeWrapper(DataHubSinkConstructor.class,
			CONNECTOR_DATAHUB);
		public static final ConnectorTypeWrapper<Class<RDSSinkConstructor>> RDS = new ConnectorTypeWrapper(RDSSinkConstructor.class,
			CONNECTOR_RDS);
		public static final ConnectorTypeWrapper<Class<TDDLSinkConstructor>> TDDL = new ConnectorTypeWrapper(TDDLSinkConstructor.class,
			CONNECTOR_TDDL);
		/**
		 * Shares the ALIHBASE label with DimSource.ALIHBASE but names a different class, so the
		 * two cannot be swapped.
		 */
		public static final ConnectorTypeWrapper<Class<AliHBaseSinkConstructor>> ALIHBASE = new ConnectorTypeWrapper(AliHBaseSinkConstructor.class,
			CONNECTOR_ALIHBASE);
		public static final ConnectorTypeWrapper<Class<OTSSinkConstructor>> OTS = new ConnectorTypeWrapper(OTSSinkConstructor.class,
			CONNECTOR_OTS);
		public static final ConnectorTypeWrapper<Class<HDFSSinkConstructor>> HDFS = new ConnectorTypeWrapper(HDFSSinkConstructor.class,
			CONNECTOR_HDFS);
		public static final ConnectorTypeWrapper<Class<HBaseSinkConstructor>> HBASE = new ConnectorTypeWrapper(HBaseSinkConstructor.class,
			CONNECTOR_HBASE);
		public static final ConnectorTypeWrapper<Class<MetaQSinkConstructor>> METAQ = new ConnectorTypeWrapper(MetaQSinkConstructor.class,
			CONNECTOR_METAQ);
		public static final ConnectorTypeWrapper<Class<PrintSinkConstructor>> PRINT = new ConnectorTypeWrapper(PrintSinkConstructor.class,
			CONNECTOR_PRINT);
		public static final ConnectorTypeWrapper<Class<CustomSinkConstructor>> CUSTOM = new ConnectorTypeWrapper(CustomSinkConstructor.class,
			CONNECTOR_CUSTOM);
		public static final ConnectorTypeWrapper<Class<OdpsSinkConstructor>> ODPS = new ConnectorTypeWrapper(OdpsSinkConstructor.class,
			CONNECTOR_ODPS);
		public static final ConnectorTypeWrapper<Class<BlinkStoreSinkConstructor>> BLINKSTORE = new ConnectorTypeWrapper(BlinkStoreSinkConstructor.class,
			CONNECTOR_BLINKSTORE);
		/**
		 * GENERIC carries the same label in all three groups, each bound to its own constructor
		 * class.
		 */
		public static final ConnectorTypeWrapper<Class<GenericSinkConstructor>> GENERIC = new ConnectorTypeWrapper(GenericSinkConstructor.class,
			CONNECTOR_GENERIC);
	}

	/**
	 * Constants passed to Connectors.createDimSource. RDS, OTS, TDDL and ALIHBASE reuse the Sink
	 * labels but point at dim-source classes.
	 */
	public static class DimSource {
		public static final ConnectorTypeWrapper<Class<AliHBaseDimSourceConstructor>> ALIHBASE = new ConnectorTypeWrapper(AliHBaseDimSourceConstructor.class,
			CONNECTOR_ALIHBASE);
		public static final ConnectorTypeWrapper<Class<RDSDimSourceConstructor>> RDS = new ConnectorTypeWrapper(RDSDimSourceConstructor.class,
			CONNECTOR_RDS);
		public static final ConnectorTypeWrapper<Class<OTSDimSourceConstructor>> OTS = new ConnectorTypeWrapper(OTSDimSourceConstructor.class,
			CONNECTOR_OTS);
		public static final ConnectorTypeWrapper<Class<TDDLDimSourceConstructor>> TDDL = new ConnectorTypeWrapper(TDDLDimSourceConstructor.class,
			CONNECTOR_TDDL);
		public static final ConnectorTypeWrapper<Class<GenericDimSourceConstructor>> GENERIC = new ConnectorTypeWrapper(GenericDimSourceConstructor.class,
			CONNECTOR_GENERIC);
	}
}

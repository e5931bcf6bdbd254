/*
 * Binds the rdc.intl.plugins.logchain settings. debug sends lines to standard output, and tojson
 * decides how INHERIT values are serialized.
 */
package com.alibaba.rdc.intl.plugins.logchain.configure;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("rdc.intl.plugins.logchain")
@Data
public class LogChainConfigProperties {

	/**
	 * 是否直接输出到控制台（而非 ELog）
	 */
	private boolean debug;

	private boolean tojson;

}

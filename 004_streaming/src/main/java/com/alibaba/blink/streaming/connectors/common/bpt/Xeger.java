package com.alibaba.blink.streaming.connectors.common.bpt;

import com.mifmif.common.regex.Generex;

import java.util.Random;

/**
 * Generates random text that matches a regex.
 */
public class Xeger {
	private final Generex generex;

	/**
	 * Throws IllegalArgumentException if the regex cannot be parsed.
	 */
	public Xeger(String regex, Random random) {
		this.generex = new Generex(regex, random);
	}

	/**
	 * Each call draws a new string using the Random given to the constructor.
	 */
	public String generate() {
		return generex.random();
	}
}

/*
 * Boot configuration the chaintest tests find; it scans Sessions and Points.
 */
package com.example.chaintest;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ChainTestApp {
}

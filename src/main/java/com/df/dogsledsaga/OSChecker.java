package com.df.dogsledsaga;

/**
 * The desktop's operating system and processor, for logs and crash reports.
 */
public class OSChecker {
	public static final String OS = System.getProperty("os.name");
	public static final String ARCH = System.getProperty("os.arch");
}

/*
 * Plugin name and game version used by CoreMod's annotations and logger.
 */
package com.renlara.langpatcher;

public final class ModConstants
{
	public static final String NAME = "LanguagePatcher";
	public static final String MC_VERSION = "1.7.10";
}

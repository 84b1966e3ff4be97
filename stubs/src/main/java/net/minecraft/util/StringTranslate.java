// Stand-in for the game's StringTranslate.
package net.minecraft.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StringTranslate
{
	private static final StringTranslate instance = new StringTranslate();
	
	private final Map<String, String> languageList = new HashMap<>();
	
	public StringTranslate()
	{
		InputStream stream = StringTranslate.class.getResourceAsStream("/assets/minecraft/lang/en_US.lang");
		if (stream != null)
			languageList.putAll(parseLangFile(stream));
	}
	
	public static HashMap<String, String> parseLangFile(InputStream stream)
	{
		HashMap<String, String> table = new HashMap<>();
		new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).lines()
			.filter(line -> !line.startsWith("#") && line.contains("="))
			.forEach(line -> table.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1)));
		return table;
	}
	
	public static void inject(InputStream stream)
	{
		instance.languageList.putAll(parseLangFile(stream));
	}
	
	public static StringTranslate getInstance()
	{
		return instance;
	}
	
	/**
	 * A missing key gives null in this stub, unlike the game, which returns the key itself.
	 */
	public String translateKey(String key)
	{
		return languageList.get(key);
	}
}

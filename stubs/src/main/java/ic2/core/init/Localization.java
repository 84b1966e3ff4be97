// Stand-in for IC2's Localization.
package ic2.core.init;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Localization
{
	private static final Pattern ENTRY = Pattern.compile("assets/ic2/lang_ic2/(.+)\\.properties");
	private static final Map<String, Properties> languages = new HashMap<>();
	
	public static void loadLocalizations(File jar) throws IOException
	{
		try (ZipFile zipFile = new ZipFile(jar))
		{
			for (ZipEntry entry : Collections.list(zipFile.entries()))
			{
				Matcher matcher = ENTRY.matcher(entry.getName());
				if (matcher.matches())
					translations(matcher.group(1)).load(new InputStreamReader(zipFile.getInputStream(entry), StandardCharsets.UTF_8));
			}
		}
	}
	
	public static String translate(String language, String key)
	{
		return translations(language).getProperty(key);
	}
	
	private static Properties translations(String language)
	{
		return languages.computeIfAbsent(language, name -> new Properties());
	}
}

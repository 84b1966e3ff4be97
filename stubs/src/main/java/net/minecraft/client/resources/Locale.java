// Stand-in for the game's Locale, with its members public as langpatcher_at.cfg makes them.
package net.minecraft.client.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.StringTranslate;

public class Locale
{
	public Map<String, String> field_135032_a = new HashMap<>();
	
	// AsmTransformer replaces this body.
	public void func_135022_a(IResourceManager resourceManager, List<String> languages)
	{
	}
	
	public void func_135028_a(List<File> resources) throws IOException
	{
		for (File resource : resources)
			try (InputStream stream = new FileInputStream(resource))
			{
				func_135021_a(stream);
			}
	}
	
	public void func_135021_a(InputStream stream)
	{
		field_135032_a.putAll(StringTranslate.parseLangFile(stream));
	}
	
	// The game picks the Unicode font here; the stand-in has no fonts.
	public void func_135024_b()
	{
	}
	
	public String translateKey(String key)
	{
		return field_135032_a.get(key);
	}
}

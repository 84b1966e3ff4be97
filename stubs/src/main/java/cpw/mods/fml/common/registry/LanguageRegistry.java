// Stand-in for FML's LanguageRegistry. AsmTransformer recomputes its frames, so it has no branch
// where two types merge.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.relauncher.Side;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LanguageRegistry
{
	private static final LanguageRegistry INSTANCE = new LanguageRegistry();
	
	private final Map<String, Map<String, String>> languages = new HashMap<>();
	
	public static LanguageRegistry instance()
	{
		return INSTANCE;
	}
	
	public void injectLanguage(String language, HashMap<String, String> parsedLocalizations)
	{
		languages.computeIfAbsent(language, key -> new HashMap<>()).putAll(parsedLocalizations);
	}
	
	public String getStringLocalization(String key, String language)
	{
		return languages.getOrDefault(language, Collections.emptyMap()).get(key);
	}
	
	// FML reads the mod's own jar here; the stand-in has nothing to read.
	public void loadLanguagesFor(ModContainer container, Side side)
	{
	}
}

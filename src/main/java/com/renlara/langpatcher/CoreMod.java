package com.renlara.langpatcher;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@IFMLLoadingPlugin.MCVersion(ModConstants.MC_VERSION)
@IFMLLoadingPlugin.Name(ModConstants.NAME)
@IFMLLoadingPlugin.SortingIndex(1001)
public final class CoreMod implements IFMLLoadingPlugin
{
	public static final Logger LOGGER = LogManager.getLogger(ModConstants.NAME);
	
	private static boolean obfuscated;
	
	@Override
	public String[] getASMTransformerClass()
	{
		return new String[] { "com.renlara.langpatcher.AsmTransformer" };
	}
	
	@Override
	public String getModContainerClass()
	{
		return null;
	}
	
	@Override
	public String getSetupClass()
	{
		return null;
	}
	
	@Override
	public void injectData(Map<String, Object> data)
	{
		obfuscated = (Boolean) data.get("runtimeDeobfuscationEnabled");
	}
	
	@Override
	public String getAccessTransformerClass()
	{
		return null;
	}
	
	/**
	 * Returns obfName when the injected flag is true and deobfName otherwise; before injectData
	 * runs, the flag is false.
	 */
	public static String deobf(String deobfName, String obfName)
	{
		return obfuscated ? obfName : deobfName;
	}
}

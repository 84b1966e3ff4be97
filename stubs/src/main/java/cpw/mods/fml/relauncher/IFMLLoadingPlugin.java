// Stand-in for FML's coremod interface.
package cpw.mods.fml.relauncher;

import java.util.Map;

public interface IFMLLoadingPlugin
{
	String[] getASMTransformerClass();
	
	String getModContainerClass();
	
	String getSetupClass();
	
	void injectData(Map<String, Object> data);
	
	String getAccessTransformerClass();
	
	/**
	 * Unlike FML's, these annotations lack runtime retention.
	 */
	@interface MCVersion
	{
		String value();
	}
	
	@interface Name
	{
		String value();
	}
	
	@interface SortingIndex
	{
		int value();
	}
}

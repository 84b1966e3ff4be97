// Stand-in for FML's ModContainer.
package cpw.mods.fml.common;

public interface ModContainer
{
	String getModId();
}

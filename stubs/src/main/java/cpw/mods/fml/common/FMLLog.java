// Stand-in for FML's log.
package cpw.mods.fml.common;

import org.apache.logging.log4j.LogManager;

public final class FMLLog
{
	public static void fine(String format, Object... data)
	{
		LogManager.getLogger("FML").debug(String.format(format, data));
	}
}

// Stand-in for the game's IResourceManager; its resources are files.
package net.minecraft.client.resources;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import net.minecraft.util.ResourceLocation;

public interface IResourceManager
{
	Set<String> func_135055_a();
	
	List<File> func_135056_b(ResourceLocation location) throws IOException;
}

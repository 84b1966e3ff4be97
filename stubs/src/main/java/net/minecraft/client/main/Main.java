// Stand-in for what the game, FML and IC2 do with languages. Arguments: side, language, keys.
package net.minecraft.client.main;

import cpw.mods.fml.common.registry.LanguageRegistry;
import cpw.mods.fml.relauncher.Side;

import ic2.core.init.Localization;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.Locale;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.StringTranslate;

public final class Main
{
	public static void main(String[] args) throws IOException
	{
		Side side = Side.valueOf(args[0]);
		String language = args[1];
		StringTranslate translate = StringTranslate.getInstance();
		for (File jar : new File("mods").listFiles((dir, name) -> name.endsWith(".jar")))
		{
			// The mod id is the jar name less ".jar" (IC2.jar gives IC2); FML takes it from the
			// mod's @Mod declaration instead.
			String modId = jar.getName().substring(0, jar.getName().length() - 4);
			LanguageRegistry.instance().loadLanguagesFor(() -> modId, side);
			if (modId.equals("IC2"))
				Localization.loadLocalizations(jar);
		}
		
		Locale locale = null;
		// The game has Locale only on the client, so a SERVER run prints no Locale column.
		if (side == Side.CLIENT)
		{
			locale = new Locale();
			// One resource pack: resources/, laid out as assets/<domain>/<path>.
			locale.func_135022_a(new IResourceManager()
			{
				@Override
				public Set<String> func_135055_a()
				{
					return new TreeSet<>(Arrays.asList(new File("resources/assets").list()));
				}
				
				@Override
				public List<File> func_135056_b(ResourceLocation location) throws IOException
				{
					File file = new File("resources/assets/" + location.toString().replace(':', '/'));
					if (!file.isFile())
						throw new FileNotFoundException(location.toString());
					return Collections.singletonList(file);
				}
			}, Collections.singletonList(language));
		}
		
		for (String key : Arrays.copyOfRange(args, 2, args.length))
			System.out.println(key + ": " + (locale == null ? "" : "Locale=" + locale.translateKey(key) + ", ") + "StringTranslate=" + translate.translateKey(key)
				+ ", LanguageRegistry=" + LanguageRegistry.instance().getStringLocalization(key, language) + ", IC2=" + Localization.translate(language, key));
	}
}

/*
 * Static hooks that the rewritten classes call so that language files under a lang directory in
 * the working directory are read alongside, or instead of, the packaged ones. loadLocaleDataFiles
 * replaces the body of a Locale method, loadLanguagesFor runs at the end of
 * LanguageRegistry.loadLanguagesFor, and getLocaleStream and getIc2Stream stand in for a classpath
 * lookup and a zip read. The public name and descriptor constants are what AsmTransformer writes
 * into the patched bytecode, so each pair must keep matching the method it names. All lookups
 * share ROOT_DIRECTORY, with assets/<domain>/lang/<language>.lang as the per-domain layout.
 */
package com.renlara.langpatcher;

import com.google.common.base.Joiner;
import com.google.common.io.Files;

import cpw.mods.fml.common.FMLLog;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.registry.LanguageRegistry;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.Locale;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.StringTranslate;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class AsmHooks
{
	// Internal class name used as the owner of every INVOKESTATIC that AsmTransformer emits.
	public static final String NAME = "com/renlara/langpatcher/AsmHooks";
	
	public static final String LLDF_NAME = "loadLocaleDataFiles";
	// Takes the Locale first because the patched instance method passes its own this ahead of its
	// two arguments; changing this descriptor or the method signature without the other leaves the
	// patched call unresolvable.
	public static final String LLDF_DESC = "(Lnet/minecraft/client/resources/Locale;Lnet/minecraft/client/resources/IResourceManager;Ljava/util/List;)V";
	
	public static final String LLF_NAME  = "loadLanguagesFor";
	public static final String LLF_DESC = "(Lcpw/mods/fml/common/registry/LanguageRegistry;Lcpw/mods/fml/common/ModContainer;Lcpw/mods/fml/relauncher/Side;)V";
	
	public static final String GLS_NAME  = "getLocaleStream";
	public static final String GLS_DESC = "(Ljava/lang/Class;Ljava/lang/String;)Ljava/io/InputStream;";
	
	public static final String GIC2S_NAME  = "getIc2Stream";
	public static final String GIC2S_DESC = "(Ljava/util/zip/ZipFile;Ljava/util/zip/ZipEntry;)Ljava/io/InputStream;";
	
	@SideOnly(Side.CLIENT)
	public static void loadLocaleDataFiles(final Locale locale, final IResourceManager resourceManager, final List<String> languageList)
	{
		// Clears field_135032_a before any file of this pass is read.
		locale.field_135032_a.clear();
		
		Set<String> resourcesList = resourceManager.func_135055_a();
		
		for (String language : languageList)
		{
			String langPath = "lang/" + language + ".lang";
			for (String assetDomain : resourcesList)
			{
				try
				{
					// An IOException from the resource manager is swallowed so the local file for
					// the same domain and language is still tried.
					locale.func_135028_a(resourceManager.func_135056_b(new ResourceLocation(assetDomain, langPath)));
				}
				catch (IOException ignored)
				{
				}
				
				try
				{
					// Example: language en_US and domain minecraft give
					// lang/assets/minecraft/lang/en_US.lang; it is read after the resource-manager
					// copy of the same pair, and only if it exists as a regular file.
					File langFile = new File(ROOT_DIRECTORY, "assets" + File.separatorChar + assetDomain + File.separatorChar + "lang" + File.separatorChar + language + ".lang");
					if (langFile.isFile())
						try (FileInputStream stream = new FileInputStream(langFile))
						{
							locale.func_135021_a(stream);
						}
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		// Runs once, after every language and domain has been read.
		locale.func_135024_b();
	}
	
	// Relative path, so lookups resolve against the process working directory; although declared
	// below the first method, it is initialised when the class loads, before any hook runs.
	private static final File ROOT_DIRECTORY = new File("lang");
	private static final File ROOT_ASSETS_DIRECTORY = new File(ROOT_DIRECTORY, "assets");
	
	// Captures the base name of a .lang file, for example de_DE.lang gives de_DE; file names that
	// do not match are skipped.
	private static final Pattern SHORT_LANG_PATTERN = Pattern.compile("(?:.+/|)([\\w_-]+).lang");
	
	// Runs after LanguageRegistry's own loading for the same mod and reads
	// lang/assets/<modid>/lang; a missing directory yields no files and nothing is logged.
	public static void loadLanguagesFor(LanguageRegistry registry, ModContainer container, Side side)
	{
		List<String> injected = new ArrayList<>();
		
		File languagesRoot = new File(ROOT_ASSETS_DIRECTORY, container.getModId() + File.separatorChar + "lang");
		for (File file : getFiles(languagesRoot))
			try
			{
				if (file.isFile())
				{
					Matcher matcher = SHORT_LANG_PATTERN.matcher(file.getName());
					if (matcher.matches())
					{
						String language = matcher.group(1);
						
						// Read once into memory so separate streams can be built for the registry
						// and, on the server with en_US, for StringTranslate.
						byte[] data = Files.toByteArray(file);
						LanguageRegistry.instance().injectLanguage(language, StringTranslate.parseLangFile(new ByteArrayInputStream(data)));
						
						if (side == Side.SERVER && "en_US".equals(language))
							StringTranslate.inject(new ByteArrayInputStream(data));
						injected.add(language);
					}
				}
			}
			catch (IOException ex)
			{
				// A failure on one file is printed and the loop moves on to the next file.
				ex.printStackTrace();
			}
		
		if (!injected.isEmpty())
			FMLLog.fine("Found translations in %s [%s]", languagesRoot, Joiner.on(", ").join(injected));
	}
	
	// Takes the place of Class.getResourceAsStream in the StringTranslate constructor, with the
	// class and path arriving in the same stack order as receiver and argument. A regular file at
	// lang/<path> wins; otherwise, or if opening it fails, the classpath resource is returned.
	public static InputStream getLocaleStream(Class<? extends StringTranslate> clazz, String path)
	{
		File localeFile = new File(ROOT_DIRECTORY, path);
		if (localeFile.isFile())
			try
			{
				return new FileInputStream(localeFile);
			}
			catch (FileNotFoundException ignored)
			{
			}
		return clazz.getResourceAsStream(path);
	}

	// Same pattern for the zip read: entry x/y.lang is looked up as lang/x/y.lang, falling back to
	// the zip entry, whose IOException propagates to the caller.
	public static InputStream getIc2Stream(ZipFile zipFile, ZipEntry entry) throws IOException
	{
		File patchFile = new File(ROOT_DIRECTORY, entry.getName());
		if (patchFile.isFile())
			try
			{
				return new FileInputStream(patchFile);
			}
			catch (FileNotFoundException ignored)
			{
			}
		return zipFile.getInputStream(entry);
	}
	
	// listFiles returns null for a missing or unreadable directory; the empty array lets callers
	// loop without a null check.
	private static File[] getFiles(File directory)
	{
		File[] files = directory.listFiles();
		return files == null ? new File[0] : files;
	}
}

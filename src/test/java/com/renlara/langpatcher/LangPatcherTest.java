package com.renlara.langpatcher;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.resources.IResourceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LangPatcherTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	// Writes each path and text pair into a fresh game folder ("a.jar!entry" is a zip entry), then
	// runs the stand-in launcher there with the coremod and returns what it printed.
	private String run(String arguments, String... files) throws Exception
	{
		File game = folder.newFolder();
		// Launch and Main both list mods/, and listFiles gives null for a missing folder, so the
		// folder is made even when no jar is written.
		new File(game, "mods").mkdir();
		for (int i = 0; i < files.length; i += 2)
		{
			String[] path = files[i].split("!");
			File file = new File(game, path[0]);
			Files.createParentDirs(file);
			// For "mods/IC2.jar!assets/ic2/lang_ic2/en_US.properties" the split gives the jar path
			// and one entry name; the jar gets that single entry and no manifest, so Launch finds
			// no FMLCorePlugin in it.
			if (path.length == 1)
				Files.write(files[i + 1], file, Charsets.UTF_8);
			else
				try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
				{
					zip.putNextEntry(new ZipEntry(path[1]));
					zip.write(files[i + 1].getBytes(Charsets.UTF_8));
				}
		}
		// The child uses the same JDK and class path, so it finds the stubs and the coremod, and
		// Launch defines them again through the transformers.
		List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), "-Dfml.coreMods.load=" + CoreMod.class.getName(), "net.minecraft.launchwrapper.Launch"));
		command.addAll(Arrays.asList(arguments.split(" ")));
		// The game folder is the working directory, so the relative paths in Launch and Main
		// resolve inside it; stderr is merged so log lines are captured too.
		Process process = new ProcessBuilder(command).directory(game).redirectErrorStream(true).start();
		// Reads until the child closes its output; the exit code is not checked, so a failure
		// shows only as missing lines.
		return new String(ByteStreams.toByteArray(process.getInputStream()), Charsets.UTF_8);
	}
	
	@Test
	public void localeReadsLangFolderAfterResourcePacks() throws Exception
	{
		// Domain "aaa" has no en_US and comes first; it is skipped and minecraft still loads.
		String output = run("CLIENT en_US a b",
			"resources/assets/aaa/lang/de_DE.lang", "a=other",
			"resources/assets/minecraft/lang/en_US.lang", "a=shipped\nb=shipped",
			"lang/assets/minecraft/lang/en_US.lang", "a=patched");
		// b is missing from lang/, so it keeps the pack value: the lang/ file is laid over the
		// pack's entries, not put in their place.
		assertThat(output, containsString("a: Locale=patched"));
		assertThat(output, containsString("b: Locale=shipped"));
	}
	
	@Test
	public void modTranslationsAreInjectedAndOnServerIntoStringTranslate() throws Exception
	{
		String output = run("SERVER en_US c",
			"mods/examplemod.jar!x", "",
			"lang/assets/examplemod/lang/en_US.lang", "c=mod");
		// The empty examplemod.jar is there so that Main sees a mod with the id examplemod; its
		// lang/ file then reaches both tables.
		assertThat(output, containsString("c: StringTranslate=mod, LanguageRegistry=mod"));
	}
	
	@Test
	public void stringTranslateTableComesFromLangFolder() throws Exception
	{
		String output = run("SERVER en_US a b",
			"resources/assets/minecraft/lang/en_US.lang", "a=shipped\nb=shipped",
			"lang/assets/minecraft/lang/en_US.lang", "a=patched");
		assertThat(output, containsString("a: StringTranslate=patched"));
		// b is null rather than shipped: here the lang/ file replaces the shipped table, unlike
		// Locale in the first test.
		assertThat(output, containsString("b: StringTranslate=null"));
	}
	
	@Test
	public void ic2EntryComesFromLangFolder() throws Exception
	{
		String output = run("SERVER en_US e f",
			"mods/IC2.jar!assets/ic2/lang_ic2/en_US.properties", "e=shipped\nf=shipped",
			"lang/assets/ic2/lang_ic2/en_US.properties", "e=patched");
		assertThat(output, containsString("e: StringTranslate=null, LanguageRegistry=null, IC2=patched"));
		// f is null too: the lang/ properties file replaces the one in IC2.jar rather than merging
		// with it.
		assertThat(output, containsString("f: StringTranslate=null, LanguageRegistry=null, IC2=null"));
	}
	
	@Test
	public void coreModTransformsEachClassAndShippedFilesStayWhereLangHasNone() throws Exception
	{
		String output = run("CLIENT en_US a c d",
			"resources/assets/minecraft/lang/en_US.lang", "a=shipped",
			"mods/IC2.jar!assets/ic2/lang_ic2/en_US.properties", "a=ic2",
			"mods/examplemod.jar!x", "",
			"lang/assets/examplemod/lang/en_US.lang", "c=mod",
			"lang/assets/examplemod/lang/en_US.txt", "d=wrong");
		for (String name : new String[] { "net.minecraft.client.resources.Locale", "cpw.mods.fml.common.registry.LanguageRegistry",
			"net.minecraft.util.StringTranslate", "ic2.core.init.Localization" })
			assertThat(output, containsString(name + " transformed"));
		// No lang/ file exists for minecraft or ic2, so a keeps its shipped values, and IC2 keeps
		// the jar's a=ic2.
		assertThat(output, containsString("a: Locale=shipped, StringTranslate=shipped, LanguageRegistry=null, IC2=ic2"));
		// en_US goes into StringTranslate on SERVER only, and only *.lang files are injected.
		assertThat(output, containsString("c: Locale=null, StringTranslate=null, LanguageRegistry=mod"));
		assertThat(output, containsString("d: Locale=null, StringTranslate=null, LanguageRegistry=null"));
	}
	
	public static class DevLocale
	{
		public void loadLocaleDataFiles(IResourceManager resourceManager, List<String> languages)
		{
		}
	}
	
	@Test
	public void transformerMatchesByNameAndLeavesOtherClassesAlone() throws Exception
	{
		byte[] locale = ByteStreams.toByteArray(IResourceManager.class.getResourceAsStream("Locale.class"));
		byte[] devLocale = ByteStreams.toByteArray(DevLocale.class.getResourceAsStream("LangPatcherTest$DevLocale.class"));
		AsmTransformer transformer = new AsmTransformer();
		new CoreMod().injectData(Collections.singletonMap("runtimeDeobfuscationEnabled", false));
		// A different array coming back means the transformer rebuilt the class; assertSame below
		// means the input array was returned untouched.
		assertNotSame(devLocale, transformer.transform("", "net.minecraft.client.resources.Locale", devLocale));
		// The stand-in has only the SRG name.
		assertSame(locale, transformer.transform("", "net.minecraft.client.resources.Locale", locale));
		assertSame(locale, transformer.transform("", "net.minecraft.client.resources.Other", locale));
	}
}

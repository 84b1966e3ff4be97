/*
 * Class transformer that rewrites four classes as they load so their language loading goes through
 * the static hooks in AsmHooks. transform dispatches on the transformed class name; each helper
 * reads the bytes with ASM, intercepts one method by name and descriptor, and sets an
 * AtomicBoolean when it edits something. A mutable holder is required because anonymous visitor
 * classes can only capture effectively final locals. When nothing matched, a helper returns the
 * input array itself, which transform detects by reference to log a warning instead of success.
 */
package com.renlara.langpatcher;

import static com.renlara.langpatcher.AsmHooks.GIC2S_DESC;
import static com.renlara.langpatcher.AsmHooks.GIC2S_NAME;
import static com.renlara.langpatcher.AsmHooks.GLS_DESC;
import static com.renlara.langpatcher.AsmHooks.GLS_NAME;
import static com.renlara.langpatcher.AsmHooks.LLDF_DESC;
import static com.renlara.langpatcher.AsmHooks.LLDF_NAME;
import static com.renlara.langpatcher.AsmHooks.LLF_DESC;
import static com.renlara.langpatcher.AsmHooks.LLF_NAME;
import static com.renlara.langpatcher.AsmHooks.NAME;
import static com.renlara.langpatcher.CoreMod.LOGGER;
import static com.renlara.langpatcher.CoreMod.deobf;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

@SuppressWarnings("SwitchStatementWithTooFewBranches")
public final class AsmTransformer implements IClassTransformer, Opcodes
{
	/**
	 * Classes not listed in the switch are returned untouched and without logging.
	 */
	@Override
	public byte[] transform(String name, String transformedName, byte[] basicClass)
	{
		final byte[] transformed;
		switch (transformedName)
		{
			case "net.minecraft.client.resources.Locale":
			{
				transformed = transformLocale(basicClass);
				break;
			}
			
			case "cpw.mods.fml.common.registry.LanguageRegistry":
			{
				transformed = transformLanguageRegistry(basicClass);
				break;
			}
			
			case "net.minecraft.util.StringTranslate":
			{
				transformed = transformStringTranslate(basicClass);
				break;
			}
			
			case "ic2.core.init.Localization":
			{
				transformed = transformIc2Localization(basicClass);
				break;
			}
			
			default:
				return basicClass;
		}
		
		// Reference comparison works because each helper hands back basicClass itself when no
		// target method was found.
		if (transformed == basicClass)
			LOGGER.warn("{} can't be transformed", transformedName);
		else
			LOGGER.info("{} transformed", transformedName);
		return transformed;
	}
	
	/**
	 * Replaces the whole body of the method named by deobf (func_135022_a or loadLocaleDataFiles)
	 * with a single call to AsmHooks.loadLocaleDataFiles(this, resourceManager, list).
	 */
	private static byte[] transformLocale(byte[] basicClass)
	{
		ClassReader classReader = new ClassReader(basicClass);
		// Flags 0 are enough because the new body is straight-line code with no branches, and its
		// maxs are given explicitly below.
		ClassWriter classWriter = new ClassWriter(classReader, 0);
		
		AtomicBoolean transformed = new AtomicBoolean();
		
		classReader.accept(
				new ClassVisitor(Opcodes.ASM5, classWriter)
				{
					@Override
					public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
					{
						MethodVisitor visitor = super.visitMethod(access, name, desc, signature, exceptions);
						
						if (name.equals(deobf(LLDF_NAME, "func_135022_a")) &&
							desc.equals("(Lnet/minecraft/client/resources/IResourceManager;Ljava/util/List;)V"))
						{
							// The new code goes to the writer's visitor before the reader delivers
							// any of the original instructions.
							visitor.visitCode();
							visitor.visitVarInsn(ALOAD, 0);
							visitor.visitVarInsn(ALOAD, 1);
							visitor.visitVarInsn(ALOAD, 2);
							visitor.visitMethodInsn(INVOKESTATIC, NAME, LLDF_NAME, LLDF_DESC, false);
							visitor.visitInsn(RETURN);
							// Three local slots for this and the two arguments; the operand stack
							// also peaks at three just before the call.
							visitor.visitMaxs(3, 3);
							visitor.visitEnd();
							
							// The reader still streams the original instructions to whatever this
							// method returns; a MethodVisitor with no delegate drops them, so only
							// the new body is written.
							visitor = new MethodVisitor(api) {};
							transformed.set(true);
						}
						
						return visitor;
					}
				},
				0);
		
		return transformed.get() ? classWriter.toByteArray() : basicClass;
	}
	
	/**
	 * Inserts a call to AsmHooks.loadLanguagesFor(this, container, side) before every RETURN of
	 * loadLanguagesFor, so a method with several return paths calls the hook on each of them.
	 */
	private static byte[] transformLanguageRegistry(byte[] basicClass)
	{
		ClassReader classReader = new ClassReader(basicClass);
		// COMPUTE_FRAMES together with SKIP_FRAMES makes ASM discard the old stack map frames and
		// compute new ones for the edited method.
		ClassWriter classWriter = new ClassWriter(classReader, ClassWriter.COMPUTE_FRAMES);
		
		AtomicBoolean transformed = new AtomicBoolean();
		
		classReader.accept(
				new ClassVisitor(Opcodes.ASM5, classWriter)
				{
					@Override
					public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
					{
						MethodVisitor visitor = super.visitMethod(access, name, desc, signature, exceptions);
						
						if (name.equals("loadLanguagesFor") &&
							desc.equals("(Lcpw/mods/fml/common/ModContainer;Lcpw/mods/fml/relauncher/Side;)V"))
							visitor = new MethodVisitor(api, visitor)
							{
								@Override
								public void visitInsn(int opcode)
								{
									// Only the void RETURN opcode is matched, which fits the
									// method's V descriptor.
									if (opcode == RETURN)
									{
										this.mv.visitVarInsn(ALOAD, 0);
										this.mv.visitVarInsn(ALOAD, 1);
										this.mv.visitVarInsn(ALOAD, 2);
										this.mv.visitMethodInsn(INVOKESTATIC, NAME, LLF_NAME, LLF_DESC, false);
										
										transformed.set(true);
									}
									
									super.visitInsn(opcode);
								}
							};
						
						return visitor;
					}
				},
				ClassReader.SKIP_FRAMES);
		
		return transformed.get() ? classWriter.toByteArray() : basicClass;
	}
	
	/**
	 * In the no-argument constructor, turns each Class.getResourceAsStream(String) into
	 * AsmHooks.getLocaleStream(Class, String); the receiver and argument already on the stack
	 * become the hook's two parameters, so the stack depth is unchanged and flags 0 suffice.
	 */
	private static byte[] transformStringTranslate(byte[] basicClass)
	{
		ClassReader classReader = new ClassReader(basicClass);
		ClassWriter classWriter = new ClassWriter(classReader, 0);
		
		AtomicBoolean transformed = new AtomicBoolean();
		
		classReader.accept(
				new ClassVisitor(Opcodes.ASM5, classWriter)
				{
					@Override
					public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
					{
						MethodVisitor visitor = super.visitMethod(access, name, desc, signature, exceptions);
						
						if (name.equals("<init>") &&
							desc.equals("()V"))
							visitor = new MethodVisitor(api, visitor)
							{
								@Override
								public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf)
								{
									if (opcode == INVOKEVIRTUAL &&
										owner.equals("java/lang/Class") &&
										name.equals("getResourceAsStream") &&
										desc.equals("(Ljava/lang/String;)Ljava/io/InputStream;"))
									{
										// The original owner, name and itf flag are dropped; the
										// return type is still InputStream, so the instructions
										// after the call need no change.
										super.visitMethodInsn(INVOKESTATIC, NAME, GLS_NAME, GLS_DESC, false);
										transformed.set(true);
									}
									else
										super.visitMethodInsn(opcode, owner, name, desc, itf);
								}
							};
						
						return visitor;
					}
				},
				0);
		
		return transformed.get() ? classWriter.toByteArray() : basicClass;
	}
	
	/**
	 * Same rewrite in loadLocalizations(File), redirecting ZipFile.getInputStream(ZipEntry) to
	 * AsmHooks.getIc2Stream, which can throw the same IOException as the replaced call.
	 */
	private static byte[] transformIc2Localization(byte[] basicClass)
	{
		ClassReader classReader = new ClassReader(basicClass);
		ClassWriter classWriter = new ClassWriter(classReader, 0);
		
		AtomicBoolean transformed = new AtomicBoolean();
		
		classReader.accept(
				new ClassVisitor(Opcodes.ASM5, classWriter)
				{
					@Override
					public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
					{
						MethodVisitor visitor = super.visitMethod(access, name, desc, signature, exceptions);
						
						if (name.equals("loadLocalizations") &&
							desc.equals("(Ljava/io/File;)V"))
							visitor = new MethodVisitor(api, visitor)
							{
								@Override
								public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf)
								{
									if (opcode == INVOKEVIRTUAL &&
										owner.equals("java/util/zip/ZipFile") &&
										name.equals("getInputStream") &&
										desc.equals("(Ljava/util/zip/ZipEntry;)Ljava/io/InputStream;"))
									{
										super.visitMethodInsn(INVOKESTATIC, NAME, GIC2S_NAME, GIC2S_DESC, false);
										transformed.set(true);
									}
									else
										super.visitMethodInsn(opcode, owner, name, desc, itf);
								}
							};
						
						return visitor;
					}
				},
				0);
		
		return transformed.get() ? classWriter.toByteArray() : basicClass;
	}
}

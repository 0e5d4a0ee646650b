/*
 * Writes a copy of the android-all jar with the compiled platform stubs folded in. main maps every
 * stub .class file by its jar path, then copies each jar entry in order. An entry goes through
 * merge when a stub shares its path, and stubs still unmatched are added whole afterwards. merge
 * reads the original twice: first to collect its member signatures, then to rewrite it with the
 * stub's missing fields and methods appended.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step: writes a copy of android-all in which the Samsung platform additions of
 * stubs/platform (compiled classes) stand. A class android-all lacks is added whole; a class it
 * has gets only the fields and methods it lacks.
 * Usage: PlatformMerge android-all.jar stub-classes-dir out.jar
 */
public class PlatformMerge {
    public static void main(String[] args) throws IOException {
        Path stubDir = Paths.get(args[1]);
        Map<String, byte[]> stubs = new HashMap<>();
        try (Stream<Path> walk = Files.walk(stubDir)) {
            for (Path p : walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList())) {
                // Keys use forward slashes, the separator of jar entry names, so on Windows a stub
                // path such as android\app\ActivityManager.class still matches the entry
                // android/app/ActivityManager.class.
                stubs.put(stubDir.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
            }
        }
        Path out = Paths.get(args[2]);
        Files.createDirectories(out.getParent());
        try (ZipFile in = new ZipFile(args[0]);
             ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e : in.stream().collect(Collectors.toList())) {
                byte[] data;
                try (InputStream is = in.getInputStream(e)) {
                    data = is.readAllBytes();
                }
                // Removing the stub here leaves in the map only classes the jar lacks, which the
                // second loop appends.
                byte[] stub = stubs.remove(e.getName());
                // A fresh entry carries none of the input's sizes or checksum, which a merged
                // class would not match.
                zos.putNextEntry(new ZipEntry(e.getName()));
                zos.write(stub == null ? data : merge(data, stub));
                zos.closeEntry();
            }
            for (Map.Entry<String, byte[]> e : stubs.entrySet()) {
                zos.putNextEntry(new ZipEntry(e.getKey()));
                zos.write(e.getValue());
                zos.closeEntry();
            }
        }
    }

    /** The original class, with the stub's fields and methods that it lacks added. */
    static byte[] merge(byte[] original, byte[] stub) {
        // Fields are keyed by name alone and methods by name plus descriptor, so removeTask(II)Z
        // and a removeTask with other parameters count as different methods.
        Set<String> present = new HashSet<>();
        // SKIP_CODE leaves out method bodies, since this pass needs only the member signatures.
        new ClassReader(original).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public FieldVisitor visitField(int access, String name, String desc, String sig, Object value) {
                present.add(name);
                return null;
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                present.add(name + desc);
                return null;
            }
        }, ClassReader.SKIP_CODE);
        // Flags 0 makes the writer compute no frames or stack sizes; every method, from either
        // input, keeps those it was read with.
        ClassWriter writer = new ClassWriter(0);
        new ClassReader(original).accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitEnd() {
                // The stub is read inside visitEnd, so its members are written after all of the
                // original's; the stub's class header and attributes reach no writer and are
                // dropped.
                new ClassReader(stub).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public FieldVisitor visitField(int access, String name, String desc, String sig, Object value) {
                        return present.contains(name) ? null : writer.visitField(access, name, desc, sig, value);
                    }

                    @Override
                    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                        // Names starting with < are constructors and static initializers, which
                        // are never taken from the stub.
                        boolean skip = name.startsWith("<") || present.contains(name + desc);
                        return skip ? null : writer.visitMethod(access, name, desc, sig, exc);
                    }
                }, 0);
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }
}

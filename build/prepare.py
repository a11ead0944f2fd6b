#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Copies src/main/java, less the files on build/left-out.txt, and stubs/java to
   target/src-main: both compilers compile that copy.
2. Unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar
   and libs/*.jar into target/classes, its res/ into target/aar/<name>/res, with the
   few newer constructs that Debian's aapt (v1) rejects rewritten.
3. Runs aapt: the app's R (into target/src-main), target/resources.ap_ and R.txt.
4. Writes each library's R class from its R.txt, with the app's ids.
5. Writes Robolectric's test config (com/android/tools/test_config.properties).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
APP_PACKAGE = "instadownload.advanceddownloader.com"
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"


def left_out():
    names = set()
    with open(os.path.join(BASE, "build", "left-out.txt")) as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                names.add(line)
    return names


def copy_sources():
    src = os.path.join(BASE, "src", "main", "java")
    dst = os.path.join(TARGET, "src-main")
    skip = left_out()
    shutil.rmtree(dst, ignore_errors=True)
    # stand-ins for outside code that can't be had (see README, "Stand-ins")
    stubs = os.path.join(BASE, "stubs", "java")
    if os.path.isdir(stubs):
        shutil.copytree(stubs, dst)
    for root, _, files in os.walk(src):
        for name in files:
            path = os.path.join(root, name)
            rel = os.path.relpath(path, src)
            if rel in skip or any(rel.startswith(d.rstrip("/") + "/") for d in skip):
                continue
            out = os.path.join(dst, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            shutil.copy2(path, out)


def fix_res(res_dir):
    """Rewrites what aapt v1 rejects in newer AAR resources."""
    for root, _, files in os.walk(res_dir):
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(root, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = text
            # format= on android: attrs inside a declare-styleable
            new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            # <macro> elements (aapt2 only)
            new = re.sub(r"<macro\b[^>]*>.*?</macro>", "", new, flags=re.S)
            # percent dimensions
            new = re.sub(r"(<dimen[^>]*>)\s*[-0-9.]+%\s*(</dimen>)", r"\g<1>0dp\2", new)
            # <id name="x"/> is aapt2's short form of <item type="id" name="x"/>
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            # forward references to ids declared further down
            new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def unpack_aars():
    aars = os.path.join(TARGET, "aars")
    classes = os.path.join(TARGET, "classes")
    shutil.rmtree(classes, ignore_errors=True)
    os.makedirs(classes)
    libs = []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith(".aar"):
            continue
        out = os.path.join(TARGET, "aar", name[:-4])
        stamp = os.path.join(out, ".unpacked")
        aar_path = os.path.join(aars, name)
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar_path):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar_path) as z:
                z.extractall(out)
            if os.path.isdir(os.path.join(out, "res")):
                fix_res(os.path.join(out, "res"))
            open(stamp, "w").close()
        # Each build starts target/classes from the AARs' classes alone, so no class of a source
        # that has left the build (or is left out again) survives from an earlier build.
        for jar in [os.path.join(out, "classes.jar")] + [
            os.path.join(out, "libs", j) for j in (os.listdir(os.path.join(out, "libs")) if os.path.isdir(os.path.join(out, "libs")) else [])
            if j.endswith(".jar")
        ]:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes)
        package = None
        manifest = os.path.join(out, "AndroidManifest.xml")
        if os.path.exists(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            package = m.group(1) if m else None
        libs.append((out, package))
    return libs


def run_aapt(libs):
    gen = os.path.join(TARGET, "src-main")
    symbols = os.path.join(TARGET, "r-txt")
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"),
           "-I", FRAMEWORK_RES, "-J", gen, "-F", os.path.join(TARGET, "resources.ap_"),
           "--output-text-symbols", symbols,
           "-S", os.path.join(BASE, "src", "main", "res")]
    for out, _ in libs:
        if os.path.isdir(os.path.join(out, "res")):
            cmd += ["-S", os.path.join(out, "res")]
    assets = os.path.join(BASE, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")
    return gen, os.path.join(symbols, "R.txt")


def write_library_rs(libs, gen, app_symbols):
    app = {}
    with open(app_symbols) as f:
        for line in f:
            parts = line.split(" ", 3)
            if len(parts) == 4:
                app[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    done = {APP_PACKAGE}
    for out, package in libs:
        r_txt = os.path.join(out, "R.txt")
        if not package or package in done or not os.path.exists(r_txt):
            continue
        done.add(package)
        by_type = {}
        with open(r_txt) as f:
            for line in f:
                parts = line.split(" ", 3)
                if len(parts) == 4 and (parts[1], parts[2]) in app:
                    kind, value = app[(parts[1], parts[2])]
                    by_type.setdefault(parts[1], []).append((kind, parts[2], value))
        lines = ["package %s;" % package, "", "public final class R {"]
        for rtype in sorted(by_type):
            lines.append("  public static final class %s {" % rtype)
            for kind, name, value in by_type[rtype]:
                lines.append("    public static %s %s = %s;" % ("final int[]" if kind == "int[]" else "final int", name, value))
            lines.append("  }")
        lines.append("}")
        path = os.path.join(gen, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as f:
            f.write("\n".join(lines) + "\n")


def write_test_config():
    path = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(BASE, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


def jdk_include():
    """The JDK's include directory (jni.h), from JAVA_HOME or the javac on the path."""
    home = os.environ.get("JAVA_HOME")
    if not home or not os.path.isfile(os.path.join(home, "include", "jni.h")):
        javac = shutil.which("javac") or shutil.which("java")
        home = os.path.dirname(os.path.dirname(os.path.realpath(javac)))
    return os.path.join(home, "include")


def build_native():
    """Compiles the stand-in for the app's native libraries (stubs/native, see README) with gcc
    into target/native/libsa.so and libnative-lib.so, the names System.loadLibrary asks for."""
    src = os.path.join(BASE, "stubs", "native", "native_stub.c")
    if not os.path.isfile(src):
        return
    out_dir = os.path.join(TARGET, "native")
    os.makedirs(out_dir, exist_ok=True)
    inc = jdk_include()
    for lib in ("sa", "native-lib"):
        out = os.path.join(out_dir, "lib%s.so" % lib)
        subprocess.check_call(["gcc", "-shared", "-fPIC", "-O2", "-I", inc, "-I", os.path.join(inc, "linux"),
                               "-o", out, src])


def main():
    build_native()
    copy_sources()
    libs = unpack_aars()
    gen, symbols = run_aapt(libs)
    write_library_rs(libs, gen, symbols)
    write_test_config()


if __name__ == "__main__":
    main()

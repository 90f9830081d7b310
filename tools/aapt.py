#!/usr/bin/env python3
"""Makes R (for the app and each library) and the resource package with Debian's aapt (v1).

Run by the build in initialize, after the AARs are copied to target/aar-files: unpacks each to
target/aar/<name> (its classes.jar goes on the class path), rewrites newer AAR resources into
forms that aapt v1 reads and writes R into target/built-src. Also writes the
com/android/tools/test_config.properties that Robolectric reads to find the app's resources.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
# attributes that the API 29 framework lacks
NEW_ATTRS = ("lStar",)


def rewrite(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
    for attr in NEW_ATTRS:
        text = re.sub(r'\s*<attr name="android:%s"\s*/>' % attr, "", text)
        text = re.sub(r'\s*<item name="android:%s">[^<]*</item>' % attr, "", text)
        text = re.sub(r'\s*android:%s="[^"]*"' % attr, "", text)
    return text


def alias_new_attrs(gen):
    """The library code reads a styleable's android:lStar index; the library's own lStar stands for
    it, as the API 29 framework has no android:lStar (the rewrite dropped it)."""
    for folder, _, names in os.walk(gen):
        if "R.java" not in names:
            continue
        path = os.path.join(folder, "R.java")
        with open(path, encoding="utf-8") as f:
            text = f.read()
        for attr in NEW_ATTRS:
            text = re.sub(r"public static final int (\w+)_%s = (\d+);" % attr,
                          lambda m: m.group(0) + " public static final int %s_android_%s = %s;" % (m.group(1), attr, m.group(2)),
                          text)
        with open(path, "w", encoding="utf-8") as f:
            f.write(text)


def copy_res(src, dst):
    macros = {}
    for folder in os.listdir(src):
        if folder.startswith("values"):
            for name in os.listdir(os.path.join(src, folder)):
                with open(os.path.join(src, folder, name), encoding="utf-8") as f:
                    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()))
    for name, value in macros.items():
        while value.startswith("@macro/"):
            value = macros[value[len("@macro/"):]]
        macros[name] = value
    for folder in sorted(os.listdir(src)):
        version = re.search(r"-v(\d+)", folder)
        if version and int(version.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dst, folder, name)
            if name.endswith(".xml"):
                with open(path, encoding="utf-8") as f:
                    text = rewrite(f.read(), macros)
                if folder.startswith("layout"):
                    text = text.replace('"@id/', '"@+id/')
                with open(out, "w", encoding="utf-8") as f:
                    f.write(text)
            else:
                shutil.copy(path, out)


def install_aapt():
    """aapt and the framework resources come from Debian; installs them where they are missing."""
    if shutil.which("aapt") and os.path.exists(FRAMEWORK):
        return
    subprocess.run(["apt-get", "update", "-qq"], check=True)
    subprocess.run(["apt-get", "install", "-y", "-qq", "aapt", "android-framework-res"], check=True)


def main():
    install_aapt()
    res_dirs, packages = [], []
    aar_root = os.path.join(TARGET, "aar")
    files = os.path.join(TARGET, "aar-files")
    for name in os.listdir(files):
        out = os.path.join(aar_root, name[:-len(".aar")])
        if not os.path.exists(os.path.join(out, "classes.jar")):
            with zipfile.ZipFile(os.path.join(files, name)) as z:
                z.extractall(out)
    for aar in sorted(os.listdir(aar_root)):
        res = os.path.join(aar_root, aar, "res")
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        with open(os.path.join(aar_root, aar, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
        out = os.path.join(TARGET, "aar-res", aar)
        shutil.rmtree(out, ignore_errors=True)
        copy_res(res, out)
        res_dirs.append(out)
    gen = os.path.join(TARGET, "built-src")
    apk = os.path.join(TARGET, "app.ap_")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
           "-S", os.path.join(ROOT, "src/main/res")]
    for d in res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", apk, "--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)
    alias_new_attrs(gen)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.app.hero.ui\n"
                % (apk, MANIFEST))


if __name__ == "__main__":
    sys.exit(main())

#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the classes of every AAR on the class path,
rewrites the AARs' res where Debian's aapt v1 can't read it, and runs aapt to make R for the app
and each library package, plus the resource APK and test config that Robolectric loads."""
import glob, os, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'de.MellaNo.ManiDroid'
NEWER_ATTRS = set()


def aars(folder):
    return sorted(glob.glob(os.path.join(T, folder, '*', '*.aar')))


def unpack_classes(aar, dest):
    """The classes of classes.jar and libs/*.jar into dest."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with z.open(name) as jar, zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if entry.endswith('.class') or not (entry.startswith('META-INF/') or entry.endswith('/')):
                            j.extract(entry, dest)


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/([A-Za-z0-9_]+)', out))


def too_new(folder):
    m = re.search(r'-v(\d+)$', folder)
    return m is not None and int(m.group(1)) > 29


def rewrite_values(text, known):
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    # format= on android: attrs, and android: attrs that API 29 lacks
    text = re.sub(r'<attr\b[^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    # a styleable entry for an android: attr that API 29 lacks becomes an own attr of the same
    # field name (ColorStateListItem_android_lStar), which reads as unset, as on API 29
    text = re.sub(r'<attr name="android:([A-Za-z0-9_]+)"\s*/>', lambda m: m.group(0) if m.group(1) in known
                  else (NEWER_ATTRS.add(m.group(1)) or '<attr name="android_%s"/>' % m.group(1)), text)
    text = re.sub(r'\s*<item name="android:([A-Za-z0-9_]+)">[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in known else '', text)

    def dedupe(m):
        seen, lines = set(), []
        for attr in re.finditer(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', m.group(2), re.S):
            name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
            if name not in seen:
                seen.add(name)
                lines.append(attr.group(0))
        return m.group(1) + '\n'.join(lines) + m.group(3)
    text = re.sub(r'(<declare-styleable[^>]*[^/>]>)(.*?)(</declare-styleable>)', dedupe, text, flags=re.S)
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value.strip())
    return text, macros


def rewrite_other(text, known, macros):
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value.strip())
    return text


def copy_res(aar, dest, known):
    """The AAR's res, rewritten for aapt v1, into dest; returns the manifest's package or None."""
    package, macros = None, {}
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if 'AndroidManifest.xml' in names:
            m = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8'))
            package = m and m.group(1)
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        if not res:
            return None
        for n in res:  # values first, to know the macros
            folder = n.split('/')[1]
            if folder.startswith('values') and not too_new(folder) and n.endswith('.xml'):
                macros.update(rewrite_values(z.read(n).decode('utf-8'), known)[1])
        for n in res:
            folder = n.split('/')[1]
            if too_new(folder):
                continue
            target = os.path.join(dest, n)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            data = z.read(n)
            if n.endswith('.xml'):
                text = data.decode('utf-8')
                text = rewrite_values(text, known)[0] if folder.startswith('values') else rewrite_other(text, known, macros)
                data = text.encode('utf-8')
            with open(target, 'wb') as f:
                f.write(data)
    return package


def main():
    stamp = os.path.join(T, 'aars.done')
    main_aars, test_aars = aars('aars'), aars('test-aars')
    listing = '\n'.join(main_aars + test_aars)
    res_root = os.path.join(T, 'aar-res')
    if not os.path.exists(stamp) or open(stamp).read() != listing:
        known = framework_attrs()
        shutil.rmtree(res_root, ignore_errors=True)
        for aar in main_aars:
            unpack_classes(aar, os.path.join(T, 'classes'))
        names = {os.path.basename(a) for a in main_aars}
        for aar in test_aars:
            if os.path.basename(aar) not in names:
                unpack_classes(aar, os.path.join(T, 'test-classes'))
        packages = []
        for aar in main_aars:
            dest = os.path.join(res_root, os.path.basename(aar)[:-4])
            package = copy_res(aar, dest, known)
            if package and os.path.isdir(os.path.join(dest, 'res')):
                packages.append((package, os.path.join(dest, 'res')))
        compat = os.path.join(res_root, 'newer-android-attrs/res/values')
        os.makedirs(compat)
        with open(os.path.join(compat, 'attrs.xml'), 'w') as f:
            f.write('<resources>\n%s</resources>\n' % ''.join(
                '  <attr name="android_%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n'
                % a for a in sorted(NEWER_ATTRS)))
        packages.append(('', os.path.dirname(compat)))
        with open(os.path.join(T, 'aar-packages.txt'), 'w') as f:
            f.write('\n'.join(p + ' ' + r for p, r in packages))
        with open(stamp, 'w') as f:
            f.write(listing)
    packages = [line.split(' ', 1) for line in open(os.path.join(T, 'aar-packages.txt')).read().splitlines()]
    manifest = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
    r_dir = os.path.join(T, 'generated-sources/r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(T, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
           '-J', r_dir, '-F', apk, '-S', os.path.join(ROOT, 'src/main/res')]
    for _, res in packages:
        cmd += ['-S', res]
    extra = sorted({p for p, _ in packages if p and p != APP_PACKAGE})
    cmd += ['--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)
    config = os.path.join(T, 'test-classes/com/android/tools/test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_merged_resources=%s\nandroid_merged_assets=%s\n'
                'android_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, os.path.join(ROOT, 'src/main/res'), os.path.join(ROOT, 'src/main/assets'), apk, APP_PACKAGE))


if __name__ == '__main__':
    main()

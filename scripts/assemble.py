#!/usr/bin/env python3
"""Assemble the Eclipse runtime: fix up two non-bundle jars and write configuration/config.ini.

Usage: assemble.py PLUGINS_DIR [EXTRA_BUNDLE.jar ...]
Generated jars go to PLUGINS_DIR/../generated, the config to PLUGINS_DIR/../configuration.
"""
import os
import re
import sys
import zipfile

MERGED = re.compile(r'^(batik-.*-1\.17|xml-apis-ext-.*|xmlgraphics-commons-.*)\.jar$')
LEFT_OUT = re.compile(r'^(org\.eclipse\.osgi-\d.*|commons-logging-.*|commons-jxpath-.*|animal-sniffer-annotations-.*'
                      r'|osgi\.annotation-.*|org\.eclipse\.equinox\.launcher.*)\.jar$')
START = {'org.apache.felix.scr': '@2:start', 'org.eclipse.equinox.common': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@4:start'}
# jxpath imports that nothing here provides (servlet, beanutils for DynaBeans, JDOM): made optional
OPTIONAL = ('javax.servlet', 'org.apache.commons.beanutils', 'org.jdom')
SIGNATURE = re.compile(r'^META-INF/[^/]+\.(SF|RSA|DSA|EC)$')


def read_manifest(jar):
    """Return the main manifest section as an ordered dict (continuation lines joined)."""
    with zipfile.ZipFile(jar) as z:
        try:
            text = z.read('META-INF/MANIFEST.MF').decode('utf-8')
        except KeyError:
            return {}
    headers, last = {}, None
    for line in text.replace('\r\n', '\n').replace('\r', '\n').split('\n'):
        if not line:
            if headers:
                break  # end of main section
            continue
        if line.startswith(' ') and last:
            headers[last] += line[1:]
        else:
            last, _, value = line.partition(':')
            headers[last] = value[1:] if value.startswith(' ') else value
    return headers


def write_manifest(headers):
    """Manifest bytes with lines of at most 72 bytes; continuation lines start with a space."""
    out = []
    for key, value in headers.items():
        data, limit = f'{key}: {value}'.encode('utf-8'), 72
        while len(data) > limit:
            cut = limit
            while cut and (data[cut] & 0xC0) == 0x80:  # do not split a UTF-8 character
                cut -= 1
            out.append(data[:cut])
            data, limit = b' ' + data[cut:], 72
        out.append(data)
    return b'\r\n'.join(out) + b'\r\n\r\n'


def split_clauses(value):
    """Split a header value at the commas that are not inside quotes."""
    return [c.strip() for c in re.split(r',(?=(?:[^"]*"[^"]*")*[^"]*$)', value) if c.strip()]


def write_jar(path, headers, entries):
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
        z.writestr('META-INF/', b'')
        z.writestr('META-INF/MANIFEST.MF', write_manifest(headers))
        for name, data in entries.items():
            z.writestr(name, data)


def merge_batik(jars, dest):
    entries, packages = {}, set()
    for jar in jars:
        with zipfile.ZipFile(jar) as z:
            for name in z.namelist():
                if name.endswith('/') or name == 'META-INF/MANIFEST.MF' or SIGNATURE.match(name):
                    continue
                data = z.read(name)
                if name.startswith('META-INF/services/') and name in entries:
                    entries[name] += b'\n' + data  # merge service registrations
                elif name not in entries:
                    entries[name] = data
                if name.endswith('.class') and '/' in name:
                    packages.add(name.rsplit('/', 1)[0].replace('/', '.'))
    exports = [p + (';version="1.3.0"' if p.startswith('org.w3c.css.sac') else ';version="1.17.0"')
               for p in sorted(packages)]
    write_jar(dest, {'Manifest-Version': '1.0', 'Bundle-ManifestVersion': '2',
                     'Bundle-SymbolicName': 'org.apache.batik.css', 'Bundle-Version': '1.17.0',
                     'Bundle-Name': 'Batik CSS with xml-apis-ext and xmlgraphics-commons',
                     'Export-Package': ','.join(exports), 'DynamicImport-Package': '*'}, entries)


def fix_jxpath(jar, dest):
    headers = read_manifest(jar)
    headers['Import-Package'] = ','.join(
        c + ';resolution:=optional' if c.startswith(OPTIONAL) and 'resolution:=' not in c else c
        for c in split_clauses(headers['Import-Package']))
    with zipfile.ZipFile(jar) as z:
        entries = {n: z.read(n) for n in z.namelist()
                   if not n.endswith('/') and n != 'META-INF/MANIFEST.MF' and not SIGNATURE.match(n)}
    write_jar(dest, headers, entries)


def main():
    plugins = os.path.abspath(sys.argv[1])
    extras = [os.path.abspath(a) for a in sys.argv[2:]]
    runtime = os.path.dirname(plugins)
    generated = os.path.join(runtime, 'generated')
    config = os.path.join(runtime, 'configuration')
    os.makedirs(generated, exist_ok=True)
    os.makedirs(config, exist_ok=True)

    names = sorted(n for n in os.listdir(plugins) if n.endswith('.jar'))
    batik = os.path.join(generated, 'org.apache.batik.css_1.17.0.jar')
    merge_batik([os.path.join(plugins, n) for n in names if MERGED.match(n)], batik)
    jxpath = [n for n in names if n.startswith('commons-jxpath-')]
    bundles = [batik] + extras
    if jxpath:
        dest = os.path.join(generated, 'org.apache.commons.jxpath_1.3.0.jar')
        fix_jxpath(os.path.join(plugins, jxpath[0]), dest)
        bundles.append(dest)
    for n in names:
        if MERGED.match(n) or LEFT_OUT.match(n):
            continue
        if 'Bundle-SymbolicName' not in read_manifest(os.path.join(plugins, n)):
            print(f'assemble.py: {n} is not a bundle, left out', file=sys.stderr)
            continue
        bundles.append(os.path.join(plugins, n))

    entries = []
    for b in bundles:
        bsn = read_manifest(b).get('Bundle-SymbolicName', '').split(';')[0].strip()
        entries.append(f'reference:file:{b}{START.get(bsn, "")}')
    framework = [n for n in names if re.match(r'^org\.eclipse\.osgi-\d.*\.jar$', n)][0]
    with open(os.path.join(config, 'config.ini'), 'w') as f:
        f.write('osgi.bundles=' + ',\\\n  '.join(entries) + '\n')
        f.write('osgi.bundles.defaultStartLevel=4\n')
        f.write(f'osgi.framework=file:{os.path.join(plugins, framework)}\n')
        f.write('eclipse.application=org.eclipse.ui.ide.workbench\n')
    print(f'assemble.py: {len(entries)} bundles in {os.path.join(config, "config.ini")}')


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""aapt v1 knows the framework of API 29 only. Newer AndroidX resources use later framework attributes
(android:lStar ...). `prepare <res-dir> <known-attrs-file>` drops res/*-vNN folders above 29 and every
android:X that the framework does not know (styleable entries, style items, XML attributes), noting the
dropped styleable entries in <res-dir>/../.dropped. `patch <R.java dir> <aar-root>` then gives each R.java
the styleable index fields of those entries (S_android_X), aliased to the app-namespace twin S_X, so that
library code reading them still links."""
import glob, os, re, shutil, sys

def prepare(res, known_file):
    known = set(open(known_file).read().split())
    for d in glob.glob(f'{res}/*-v*'):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(d)
    dropped = set()
    unknown = lambda x: x not in known
    for f in glob.glob(f'{res}/**/*.xml', recursive=True):
        s = open(f, encoding='utf-8').read(); t = s
        if '/values' in f:
            def styleable(m):
                body = re.sub(r'\s*<attr name="android:([A-Za-z0-9_]+)"\s*/>',
                              lambda a: (dropped.add((m.group(1), a.group(1))) or '') if unknown(a.group(1)) else a.group(0), m.group(2))
                return m.group(1) and f'<declare-styleable name="{m.group(1)}">{body}</declare-styleable>'
            t = re.sub(r'<declare-styleable name="([^"]+)">(.*?)</declare-styleable>', styleable, t, flags=re.S)
            t = re.sub(r'\s*<item name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*</item>', lambda m: '' if unknown(m.group(1)) else m.group(0), t)
        else:
            t = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"', lambda m: '' if unknown(m.group(1)) else m.group(0), t)
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)
    with open(os.path.join(res, '..', '.dropped'), 'w') as o:
        o.write(''.join(f'{s} {x}\n' for s, x in sorted(dropped)))

def patch(rdir, aar_root):
    pairs = set()
    for f in glob.glob(f'{aar_root}/*/.dropped'):
        pairs |= {tuple(l.split()) for l in open(f) if l.strip()}
    for r in glob.glob(f'{rdir}/**/R.java', recursive=True):
        s = open(r).read(); add = []
        for st, x in sorted(pairs):
            if f' {st}_android_{x} ' in s or f' {st}_android_{x}=' in s:
                continue
            m = re.search(rf'public static (?:final )?int {st}_{x}\s*=\s*(\d+);', s)
            if m:
                add.append(f'        public static final int {st}_android_{x} = {m.group(1)};\n')
        if add:
            i = s.index('public static final class styleable')
            i = s.index('{', i) + 1
            open(r, 'w').write(s[:i] + '\n' + ''.join(add) + s[i:])

if __name__ == '__main__':
    {'prepare': prepare, 'patch': patch}[sys.argv[1]](*sys.argv[2:])

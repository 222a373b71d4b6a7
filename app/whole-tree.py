#!/usr/bin/env python3
"""Whole-tree compile for planning (mvn -Pwhole compile): kotlinc then javac over every file of src/main/java
plus stubs/ and the generated R classes (not the files of app/left-out.list); writes target/whole/errors-by-file.txt (error count and first
errors per file) and prints a summary. With --fixpoint it drops failing files and compiles again until the
rest compiles together, and writes that set to target/whole/compiles.txt."""
import collections, fnmatch, glob, os, re, subprocess, sys

top = os.path.abspath(sys.argv[1]); fix = '--fixpoint' in sys.argv
t = f'{top}/app/target'; w = f'{t}/whole'; src = f'{top}/src/main/java'
os.makedirs(w, exist_ok=True)
cp = open(f'{t}/compile-classpath.txt').read().strip()
kc = ':'.join(glob.glob(f'{t}/kotlinc/*.jar'))
parcelize = glob.glob(os.path.expanduser('~/.m2/repository/org/jetbrains/kotlin/kotlin-parcelize-compiler/1.9.22/*.jar'))[0]
extra = [os.path.join(d, f) for base in (f'{top}/stubs', f'{t}/generated-sources/aapt')
         for d, _, fs in os.walk(base) for f in fs if f.endswith(('.kt', '.java'))]
ERR = re.compile(r'^(?:e: )?(?:file://)?(/[^:]+\.(?:kt|java)):(\d+):(?:\d+:)? ?(?:error: )?(.*)$')

def run(files):
    errs = collections.defaultdict(list)
    kt = [f for f in files if f.endswith('.kt')]; jv = [f for f in files if f.endswith('.java')]
    for d in ('kt', 'java'):
        subprocess.run(['rm', '-rf', f'{w}/{d}'])
    open(f'{w}/kt-args', 'w').write('\n'.join(files + extra))
    out = subprocess.run(['java', '-Xmx4g', '-cp', kc, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-no-stdlib', '-no-reflect',
                          '-jvm-target', '17', '-nowarn', '-Xnullability-annotations=@android.annotation:warn', f'-Xplugin={parcelize}', '-cp', cp, '-d', f'{w}/kt', f'@{w}/kt-args'],
                         capture_output=True, text=True)
    log = out.stdout + out.stderr
    open(f'{w}/kotlinc.log', 'w').write(log)
    open(f'{w}/javac-args', 'w').write('\n'.join(jv + [f for f in extra if f.endswith('.java')]))
    out = subprocess.run(['javac', '-J-Xmx3g', '-nowarn', '-Xlint:none', '-proc:none', '-Xmaxerrs', '1000000', '-encoding', 'UTF-8',
                          '-d', f'{w}/java', '-cp', f'{w}/kt:{t}/classes:{cp}', f'@{w}/javac-args'], capture_output=True, text=True)
    open(f'{w}/javac.log', 'w').write(out.stdout + out.stderr)
    log += out.stdout + out.stderr
    for line in log.splitlines():
        m = ERR.match(line)
        if m and ('error' in line or line.startswith('e: ')):
            errs[m.group(1)].append(f'{m.group(2)}: {m.group(3)}')
    return errs

left_out = [l.strip() for l in open(f'{top}/app/left-out.list') if l.strip() and not l.startswith('#')]
files = sorted(os.path.join(d, f) for d, _, fs in os.walk(src) for f in fs if f.endswith(('.kt', '.java'))
               and not any(fnmatch.fnmatch(os.path.relpath(os.path.join(d, f), src), p) for p in left_out))
errs = run(files)
with open(f'{w}/errors-by-file.txt', 'w') as o:
    for f, es in sorted(errs.items(), key=lambda x: -len(x[1])):
        o.write(f'{len(es)}\t{os.path.relpath(f, top)}\n' + ''.join(f'\t\t{e}\n' for e in es[:15]))
bad = {f for f in errs if f.startswith(src)}
print(f'whole tree: {len(files)} files, {len(bad)} with errors, {sum(len(v) for v in errs.values())} errors; see {w}/errors-by-file.txt')
if fix:
    ok = [f for f in files if f not in bad]
    while True:
        errs = run(ok)
        bad = {f for f in errs if f.startswith(src)}
        print(f'fixpoint: {len(ok)} files, {len(bad)} failing')
        if not errs:
            break
        if not bad:
            print('errors outside src/main/java:', list(errs)[:5]); break
        ok = [f for f in ok if f not in bad]
    open(f'{w}/compiles.txt', 'w').write(''.join(os.path.relpath(f, src) + '\n' for f in ok))
    print(f'{len(ok)} files compile together: {w}/compiles.txt')

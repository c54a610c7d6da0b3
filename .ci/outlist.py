#!/usr/bin/env python3
"""Recomputes out-of-build.txt: the first-commit sources that don't compile yet.

Compiles src/main/java (less the Kotlin files while they are out), stubs/ and R with javac, drops
every file that has an error, and repeats until what is left compiles. Needs `mvn generate-sources`
and `mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt` first. Run from the root.
"""
import os, re, subprocess, sys, tempfile

root = 'src/main/java'
srcs = sorted(os.path.join(d, f)[len(root) + 1:] for d, _, fs in os.walk(root) for f in fs if f.endswith('.java'))
kts = sorted(os.path.join(d, f)[len(root) + 1:] for d, _, fs in os.walk(root) for f in fs if f.endswith('.kt'))
extra = [os.path.join(d, f) for base in ('stubs', 'target/generated-sources/r') for d, _, fs in os.walk(base)
         for f in fs if f.endswith('.java')]
# the AARs' own jars, not target/classes: a build leaves the app's classes there, and a file that
# uses an out-of-build class would compile against them
import glob
aar_jars = sorted(glob.glob('target/aars/*/classes.jar') + glob.glob('target/aars/*/libs/*.jar'))
cp = ':'.join(aar_jars + [open('target/cp.txt').read().strip()])
# stays out for good (README): its binary name is the one that aapt's R.styleable takes
KEPT_OUT = {'com/netease/huatian/R$styleable.java'}
out = set(kts) | KEPT_OUT
if '--keep' in sys.argv:  # start from the current list instead of from nothing
    out |= {l.strip() for l in open('out-of-build.txt') if l.strip()}
pat = re.compile(r'^(?:' + re.escape(os.path.abspath(root)) + r'/|' + re.escape(root) + r'/)(\S+?\.java):\d+: error')
while True:
    files = [os.path.join(root, s) for s in srcs if s not in out] + extra
    with tempfile.TemporaryDirectory() as tmp:
        with open(tmp + '/args', 'w') as f:
            f.write('\n'.join(files))
        r = subprocess.run(['javac', '-d', tmp + '/o', '-cp', cp, '-sourcepath', '', '-encoding', 'UTF-8',
                            '-nowarn', '-Xmaxerrs', '1000000', '-proc:none', '-XDshould-stop.ifError=FLOW',
                            '-J-Xmx3g', '@' + tmp + '/args'], capture_output=True, text=True)
    bad = {m.group(1) for l in r.stderr.splitlines() for m in [pat.match(l)] if m}
    other = [l for l in r.stderr.splitlines() if re.match(r'^\S+\.java:\d+: error', l) and not pat.match(l)]
    print(f'{len(files)} files, {len(bad)} with errors, rc={r.returncode}', flush=True)
    if other:
        print('errors outside src/main/java:\n' + '\n'.join(other[:30]))
        sys.exit(1)
    if r.returncode == 0:
        break
    if not bad:
        print(r.stderr[-3000:])
        sys.exit(1)
    out |= bad
with open('out-of-build.txt', 'w') as f:
    f.write(''.join(s + '\n' for s in sorted(out)))
print(f'out of build: {len(out)} of {len(srcs) + len(kts)}')
